/*
 * A checkbox that can tint its box from the current theme: enabled and checked uses the activated
 * control color, and the other states use the on-surface color at lower strengths, each layered
 * over the surface color. The flag comes from the useMaterialThemeColors attribute or from
 * setUseMaterialThemeColors, while a buttonTint attribute is applied directly in the constructor.
 * The theme tint is built lazily on first need and cached, and onAttachedToWindow applies it then
 * if no other tint is set.
 */
package widget.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox
{
    private static final int DEF_STYLE_RES;
    // Combinations of state_enabled (16842910) and state_checked (16842912), in the order of the tint colors
    private static final int[][] ENABLED_CHECKED_STATES;
    /**
     * Null until first built; once built it is reused, so the theme colors are read only once per
     * view.
     */
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(final Context context, final AttributeSet set) {
        // Falls back to the theme's checkboxStyle attribute for defaults.
        this(context, set, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(final Context context, final AttributeSet set, final int defStyleAttr) {
        // The context is wrapped with the Material theme overlay before it reaches the superclass,
        // so getContext() below returns the wrapped one and attributes are read from it.
        super(MaterialThemeOverlay.wrap(context, set, defStyleAttr, MaterialCheckBox.DEF_STYLE_RES), set, defStyleAttr);
        final Context themedContext = this.getContext();
        final TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, set, R.styleable.MaterialCheckBox, defStyleAttr, MaterialCheckBox.DEF_STYLE_RES);
        // Only an explicit buttonTint is applied here; without one the tint stays unset, which
        // leaves room for onAttachedToWindow to apply the theme colors.
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, R.styleable.MaterialCheckBox_buttonTint));
        }
        // Defaults to false; the flag is only stored here and takes effect on attach.
        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeColorsTintList == null) {
            // Colors are resolved from this view's theme, so they reflect the overlay set up in
            // the constructor.
            final int colorActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            final int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            final int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            final int[][] states = MaterialCheckBox.ENABLED_CHECKED_STATES;
            final int[] colors = new int[states.length];
            // Index order must match the rows of ENABLED_CHECKED_STATES: enabled and checked gets
            // colorActivated at full strength, enabled and unchecked gets colorOnSurface at 0.54,
            // and both disabled rows get colorOnSurface at 0.38, each layered over colorSurface.
            colors[0] = MaterialColors.layer(colorSurface, colorActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            this.materialThemeColorsTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies only when the flag is set and no button tint is set; otherwise the current
        // state is left untouched.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the button tint but keeps the cached list for a later true.
     */
    public void setUseMaterialThemeColors(final boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        ColorStateList materialThemeColorsTintList;
        if (useMaterialThemeColors) {
            materialThemeColorsTintList = this.getMaterialThemeColorsTintList();
        }
        else {
            materialThemeColorsTintList = null;
        }
        CompoundButtonCompat.setButtonTintList(this, materialThemeColorsTintList);
    }

    static {
        DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
        // A negative attribute id in a state set means that state must be absent; ColorStateList
        // uses the first row that matches, so the row order and the colors array must stay
        // aligned.
        ENABLED_CHECKED_STATES = new int[][] { { android.R.attr.state_enabled, android.R.attr.state_checked }, { android.R.attr.state_enabled, -android.R.attr.state_checked }, { -android.R.attr.state_enabled, android.R.attr.state_checked }, { -android.R.attr.state_enabled, -android.R.attr.state_checked } };
    }
}

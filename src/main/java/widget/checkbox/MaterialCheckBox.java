package widget.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.s_2;

import color.ThemeColors;
import res.Attr;
import res.Style;
import res.Styleable;
import app.text.AttrHelper;
import theme.ThemeOverlay;

/**
 * Checkbox that can take its button tint from the theme's activated, on-surface and surface colors
 * instead of a fixed tint.
 */
public class MaterialCheckBox extends v_2
{
    private static final int DEF_STYLE_RES;
    // Combinations of state_enabled (16842910) and state_checked (16842912), in the order of the tint colors
    private static final int[][] STATE_COLORS;
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(final Context context, final AttributeSet set) {
        this(context, set, Attr.checkboxStyle);
    }

    public MaterialCheckBox(final Context context, final AttributeSet set, final int defStyleAttr) {
        // The context is wrapped before the superclass runs, and the attributes below are read
        // from getContext() rather than the argument so they resolve against the wrapped theme.
        super(ThemeOverlay.wrap(context, set, defStyleAttr, MaterialCheckBox.DEF_STYLE_RES), set, defStyleAttr);
        final Context themedContext = this.getContext();
        // DEF_STYLE_RES is the fallback style used when neither the layout nor defStyleAttr
        // supplies a value.
        final TypedArray attributes = s_2.h(themedContext, set, Styleable.checkBox, defStyleAttr, MaterialCheckBox.DEF_STYLE_RES);
        if (attributes.hasValue(Styleable.checkBoxButtonTint)) {
            d_2.c(this, AttrHelper.getColorStateList(themedContext, attributes, Styleable.checkBoxButtonTint));
        }
        // Only recorded here; the theme colors are applied on attach, and only then.
        this.useMaterialThemeColors = attributes.getBoolean(Styleable.checkBoxUseMaterialThemeColors, false);
        // Recycled after the last read; the array must not be touched after this.
        attributes.recycle();
    }

    /**
     * Built on first use and cached, so theme colors are resolved once; later theme changes do not
     * reach an existing list.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeColorsTintList == null) {
            final int colorActivated = ThemeColors.getColor(this, Attr.colorActivated);
            final int colorOnSurface = ThemeColors.getColor(this, Attr.colorOnSurface);
            final int colorSurface = ThemeColors.getColor(this, Attr.colorSurface);
            final int[][] states = MaterialCheckBox.STATE_COLORS;
            final int[] colors = new int[states.length];
            // Index order must match the rows of STATE_COLORS: enabled and checked gets
            // colorActivated at full strength, enabled and unchecked gets colorOnSurface at 0.54,
            // and both disabled rows get colorOnSurface at 0.38, each layered over colorSurface.
            colors[0] = ThemeColors.layer(colorSurface, colorActivated, 1.0f);
            colors[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38f);
            this.materialThemeColorsTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies only when the flag is set and d_2.b(this) returns null; otherwise the current
        // state is left untouched.
        if (this.useMaterialThemeColors && d_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false hands null to d_2.c but keeps the cached list for a later true.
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
        d_2.c(this, materialThemeColorsTintList);
    }

    static {
        DEF_STYLE_RES = Style.defaultCheckBox;
        // ColorStateList takes the first row that matches, so row order matters; a negative value
        // means that state must be absent.
        STATE_COLORS = new int[][] { { 16842910, 16842912 }, { 16842910, -16842912 }, { -16842910, 16842912 }, { -16842910, -16842912 } };
    }
}

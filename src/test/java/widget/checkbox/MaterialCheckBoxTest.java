/*
 * Checks the button tint a MaterialCheckBox takes from the app theme: the activated control colour
 * when enabled and checked, and the on-surface colour blended over the surface colour at 54% when
 * enabled and unchecked, and at 38% when disabled, checked or not. The theme colours are read from
 * the same activity, so the expected values follow whatever AppTheme defines.
 */
package widget.checkbox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialCheckBoxTest {
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int CHECKED = android.R.attr.state_checked;

    @Test
    public void takesThemeColoursForItsFourStates() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity activity = controller.get();
        // Set before setup so the attributes read below resolve against AppTheme.
        activity.setTheme(com.evvirel.twmtcast.R.style.AppTheme);
        controller.setup();
        TypedArray theme = activity.obtainStyledAttributes(
                new int[] {R.attr.colorControlActivated, R.attr.colorOnSurface, R.attr.colorSurface});
        int activated = theme.getColor(0, 0);
        int onSurface = theme.getColor(1, 0);
        int surface = theme.getColor(2, 0);
        theme.recycle();

        MaterialCheckBox box = new MaterialCheckBox(activity, null);
        activity.setContentView(box);

        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        assertEquals(activated, tint.getColorForState(new int[] {ENABLED, CHECKED}, 0));
        assertEquals(over(surface, onSurface, 0.54f), tint.getColorForState(new int[] {ENABLED}, 0));
        assertEquals(over(surface, onSurface, 0.38f), tint.getColorForState(new int[] {CHECKED}, 0));
        assertEquals(over(surface, onSurface, 0.38f), tint.getColorForState(new int[0], 0));
    }

    private static int over(int background, int color, float alpha) {
        // 0.54 gives alpha round(137.7) = 138 and 0.38 gives round(96.9) = 97; the tinted colour
        // is then composited over the background.
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(color, Math.round(alpha * 255)), background);
    }
}

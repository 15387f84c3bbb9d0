/*
 * Shows the about dialog in a Robolectric activity and taps its subtitle to check the
 * developer-mode unlock. After six taps the mode is still off and the latest toast is the
 * countdown string formatted with 1. The seventh tap turns the mode on. The dialog is looked up by
 * its fragment tag only after the main looper is idled.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvirel.twmtcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutDialogFragmentTest {
    @Test
    public void sevenTapsOnTheSubtitleTurnOnDeveloperMode() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AboutDialogFragment.show(activity.getSupportFragmentManager());
        // Showing the dialog is a pending fragment transaction; idling runs it, so
        // findFragmentByTag and getDialog return non-null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AboutDialogFragment");
        View subtitle = fragment.getDialog().findViewById(R.id.subtitle);
        for (int i = 0; i < 6; i++) {
            subtitle.performClick();
        }
        assertFalse(AppPreferences.isDeveloperMode(app));
        // A count of 1 after six taps ties the toast text to exactly one tap remaining.
        assertEquals(app.getString(R.string.developer_mode_count_down, 1), ShadowToast.getTextOfLatestToast());
        subtitle.performClick();
        assertTrue(AppPreferences.isDeveloperMode(app));
    }
}

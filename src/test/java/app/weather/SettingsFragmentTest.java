/*
 * Robolectric tests that open SettingsFragment inside a real SettingsActivity and check that each
 * unit summary shows the stored value, or the default when none is stored, and that developer
 * entries appear only in developer mode.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsFragment open() {
        // Each call builds and resumes a new SettingsActivity; the cast fails if anything other
        // than a SettingsFragment sits in R.id.container.
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private CharSequence summary(SettingsFragment fragment, int key) {
        // The key is a string resource id turned into the preference key; a missing preference
        // makes getSummary throw a NullPointerException.
        return fragment.findPreference(app.getString(key)).getSummary();
    }

    @Test
    public void summariesFollowTheStoredUnits() {
        SharedPreferences prefs = AppPreferences.getPrefs(app);
        // commit writes synchronously, so the fragment built next already sees both values; the
        // temperature unit is left unset, so it shows its default, Automatic.
        prefs.edit().putString(app.getString(R.string.pref_distance_unit), "IMPERIAL")
                .putString(app.getString(R.string.pref_wind_speed_unit), "MPS").commit();
        SettingsFragment fragment = open();
        assertEquals("Imperial", summary(fragment, R.string.pref_distance_unit));
        assertEquals("Automatic", summary(fragment, R.string.pref_temperature_unit));
        assertEquals("Metres per second", summary(fragment, R.string.pref_wind_speed_unit));

        // The elevation unit is written after the screen is built, so this checks that a summary
        // follows a later change to the stored value.
        prefs.edit().putString(app.getString(R.string.pref_elevation_unit), "METRIC").commit();
        assertEquals("Metric", summary(fragment, R.string.pref_elevation_unit));
        // Developer-only entries show in developer mode only.
        assertNull(fragment.findPreference(app.getString(R.string.test_ads_pref)));
        AppPreferences.enableDeveloperMode(app);
        // A new screen is opened because the first one was built before developer mode was turned
        // on.
        Preference webViewDebug = open().findPreference(app.getString(R.string.web_view_debug_pref));
        assertNotNull(webViewDebug);
    }
}

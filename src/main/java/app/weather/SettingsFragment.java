/*
 * Shows the app's settings screen from an XML resource, removes three developer-only entries
 * unless developer mode is on, and writes the label of each unit choice into its summary.
 * Summaries are filled once when the screen is built. They are filled again from
 * onSharedPreferenceChanged, which also applies the crash-report and web-view debugging switches.
 * The listener is attached only while the fragment is resumed.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.evvirel.twmtcast.MyApplication;
import com.evvirel.twmtcast.R;

import app.settings.AppPreferences;
import app.settings.UnitSystem;
import app.settings.WindSpeedUnit;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Removes a direct child of the screen. A null lookup result, as when the key is not in the
     * XML, is skipped.
     */
    private void removePreferenceIfPresent(PreferenceScreen screen, Preference preference) {
        if (preference == null) {
            return;
        }
        screen.removePreference(preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so changes are only handled between those two hooks.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // With readAgain false, XML defaults are applied only if defaults have not been applied
        // before, so values the user already stored are kept.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen screen = getPreferenceScreen();
        // Removal happens before the summary loop, so the count below already leaves out the
        // hidden entries.
        if (!AppPreferences.isDeveloperMode(context)) {
            removePreferenceIfPresent(
                    screen, findPreference(getString(R.string.developer_mode_pref)));
            removePreferenceIfPresent(
                    screen, findPreference(getString(R.string.test_ads_pref)));
            removePreferenceIfPresent(
                    screen, findPreference(getString(R.string.web_view_debug_pref)));
        }
        SharedPreferences preferences = screen.getSharedPreferences();
        // Only direct children of the screen are visited here.
        int count = screen.getPreferenceCount();
        for (int i = 0; i < count; ++i) {
            Preference preference = screen.getPreference(i);
            updatePreferenceSummary(context, preferences, preference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context = getContext();
        PreferenceGroup preferenceGroup = getPreferenceScreen();
        // Without a context or a screen there is nothing to update, so the change is ignored.
        if (context == null || preferenceGroup == null) {
            return;
        }
        // A key with no matching preference, such as a developer entry removed in
        // onCreatePreferences, gives null and gets no summary update.
        Preference preference = preferenceGroup.findPreference(key);
        if (preference != null) {
            updatePreferenceSummary(context, sharedPreferences, preference);
        }
        if (getString(R.string.crash_report_pref).equals(key)) {
            // Crash reporting is started when the stored setting reads as enabled after this
            // change.
            if (AppPreferences.isCrashReportEnabled(context)) {
                MyApplication.enableCrashReporting();
            }
        }
        if (getString(R.string.web_view_debug_pref).equals(key)) {
            // The call is static, so the stored value applies to every WebView in the process
            // right away.
            WebView.setWebContentsDebuggingEnabled(AppPreferences.isWebViewDebug(context));
        }
    }

    private void updatePreferenceSummary(Context context, SharedPreferences preferences, Preference
            preference) {
        String key = preference.getKey();
        String summary = null;
        // The elevation, distance and temperature keys share the UnitSystem enum. A stored string
        // must be an enum constant name or valueOf throws IllegalArgumentException. A missing
        // value falls back to the preset string resource.
        if (key.equals(getString(R.string.pref_elevation_unit)) ||
                key.equals(getString(R.string.pref_distance_unit)) ||
                key.equals(getString(R.string.pref_temperature_unit))) {
            UnitSystem unit = UnitSystem.valueOf(preferences.getString(
                    key,
                    getString(R.string.pref_unit_system_preset)));
            summary = AppPreferences.getUnitSystemLabel(context, unit);
        } else if (key.equals(getString(R.string.pref_wind_speed_unit))) {
            WindSpeedUnit unit = WindSpeedUnit.valueOf(preferences.getString(
                    key,
                    getString(R.string.pref_wind_speed_unit_preset)));
            summary = AppPreferences.getWindSpeedUnitLabel(context, unit);
        }
        // Any other key leaves summary null, so the preference keeps the summary it already has.
        if (summary != null) {
            preference.setSummary(summary);
        }
    }

}

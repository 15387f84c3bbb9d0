/*
 * Static accessors over the app's default SharedPreferences, covering unit choices, boolean
 * feature flags and saved map state. The unit getters read an enum name, default to the
 * locale-based unit system, and turn AUTO into that same default. The flags fall back to preset
 * boolean resources. The last location and the map center are stored as Base64 text of their
 * marshalled Parcel bytes through encodeParcelable and read back through decodeParcelable. Each
 * saver and getter pair must share the same key and the matching creator.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.evvirel.twmtcast.R;

import java.util.Locale;

public class AppPreferences {
    public static void enableDeveloperMode(Context context) {
        // apply() writes in the background, so the call returns before the value reaches disk.
        getPrefs(context).edit().putBoolean(context.getString(R.string.developer_mode_pref), true).apply();
    }

    /**
     * Returns null for a null string. Any exception, such as bad Base64 or a failed unparcel, is
     * logged and also gives null, so callers only have to handle null.
     */
    private static <T extends Parcelable> T decodeParcelable(Parcelable.Creator<T> creator, String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(str, Base64.DEFAULT);
            if (decoded == null) {
                return null;
            }
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(decoded, 0, decoded.length);
                // unmarshall leaves the position at the end of the data, so it is reset before the
                // creator reads.
                parcel.setDataPosition(0);
                return creator.createFromParcel(parcel);
            } finally {
                // Recycling in finally returns the parcel to the pool even when createFromParcel
                // throws.
                parcel.recycle();
            }
        } catch (Exception e) {
            Log.e("Prefs", "Failed to decode.", e);
            return null;
        }
    }

    public static UnitSystem getDistanceUnit(Context context) {
        // A stored string that is not a UnitSystem name makes valueOf throw, because nothing here
        // catches it.
        return resolveUnit(UnitSystem.valueOf(getPrefs(context).getString(context.getString(R.string.pref_distance_unit), getDefaultUnitSystem().name())));
    }

    public static UnitSystem getElevationUnit(Context context) {
        return resolveUnit(UnitSystem.valueOf(getPrefs(context).getString(context.getString(R.string.pref_elevation_unit), getDefaultUnitSystem().name())));
    }

    public static Location getLastLocation(Context context) {
        return decodeParcelable(Location.CREATOR, getPrefs(context).getString("last_location", null));
    }

    public static LatLng getMapCenter(Context context) {
        return decodeParcelable(LatLng.CREATOR, getPrefs(context).getString("map_center", null));
    }

    public static SharedPreferences getPrefs(Context context) {
        // The application context is used, so callers holding different contexts share one
        // preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static UnitSystem getTemperatureUnit(Context context) {
        return resolveUnit(UnitSystem.valueOf(getPrefs(context).getString(context.getString(R.string.pref_temperature_unit), getDefaultUnitSystem().name())));
    }

    private static UnitSystem resolveUnit(UnitSystem unitSystem) {
        // AUTO is never returned to callers; it is replaced with the locale default.
        return unitSystem == UnitSystem.AUTO ? getDefaultUnitSystem() : unitSystem;
    }

    public static UnitSystem getDefaultUnitSystem() {
        // The country of the default locale decides the unit system. For example, "US" gives
        // IMPERIAL and "DE" gives METRIC.
        String country = Locale.getDefault().getCountry();

        switch (country) {
            case "LR":
            case "MM":
            case "US":
                return UnitSystem.IMPERIAL;
            default:
                return UnitSystem.METRIC;
        }
    }

    public static String getUnitSystemLabel(Context context, UnitSystem unitSystem) {
        String[] entries = context.getResources().getStringArray(R.array.pref_unit_system_entries);
        String[] entryValues = context.getResources().getStringArray(R.array.pref_unit_system_entry_values);
        // The entries and entry-value arrays are matched by index, so they must stay parallel. The
        // method returns null when no value matches the enum name.
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(unitSystem.name())) {
                return entries[i];
            }
        }
        return null;
    }

    public static WindSpeedUnit getWindSpeedUnit(Context context) {
        return WindSpeedUnit.valueOf(getPrefs(context).getString(context.getString(R.string.pref_wind_speed_unit), context.getString(R.string.pref_wind_speed_unit_preset)));
    }

    public static String getWindSpeedUnitLabel(Context context, WindSpeedUnit windSpeedUnit) {
        String[] entries = context.getResources().getStringArray(R.array.pref_wind_speed_unit_entries);
        String[] entryValues = context.getResources().getStringArray(R.array.pref_wind_speed_unit_entry_values);
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(windSpeedUnit.name())) {
                return entries[i];
            }
        }
        return null;
    }

    public static float getZoomLevel(Context context) {
        // A zoom of 12.0 applies until saveMapCenter has stored one.
        return getPrefs(context).getFloat("zoom_level", 12.0f);
    }

    public static boolean shouldShowAds(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.show_ads_pref), context.getResources().getBoolean(R.bool.show_ads_preset));
    }

    public static boolean isCrashReportEnabled(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.crash_report_pref), context.getResources().getBoolean(R.bool.crash_report_preset));
    }

    public static boolean isDeveloperMode(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.developer_mode_pref), context.getResources().getBoolean(R.bool.developer_mode_preset));
    }

    public static boolean shouldShowInterstitialAds(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.show_interstitial_ads_pref), context.getResources().getBoolean(R.bool.show_interstitial_ads_preset));
    }

    public static boolean isTestAds(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.test_ads_pref), context.getResources().getBoolean(R.bool.test_ads_preset));
    }

    public static boolean isWebViewDebug(Context context) {
        return getPrefs(context).getBoolean(context.getString(R.string.web_view_debug_pref), context.getResources().getBoolean(R.bool.web_view_debug_preset));
    }

    public static void saveLastLocation(Context context, Location location) {
        getPrefs(context).edit().putString("last_location", encodeParcelable(location)).apply();
    }

    public static void saveMapCenter(Context context, LatLng latLng, float zoomLevel) {
        // The center and the zoom go into one edit, so they are applied together.
        getPrefs(context).edit().putString("map_center", encodeParcelable(latLng)).putFloat("zoom_level", zoomLevel).apply();
    }

    private static <T extends Parcelable> String encodeParcelable(T parcelable) {
        // A null result passed to putString removes the key, so a later read of it gives null.
        if (parcelable == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
        } finally {
            parcel.recycle();
        }
    }
}

/*
 * Checks AppPreferences in Robolectric's SharedPreferences. While no unit choice is stored, or the
 * stored choice is AUTO, the unit getters follow the default locale, and a stored constant
 * overrides the locale. The label getters turn enum constants into display strings. The last
 * location, the map centre and the zoom are saved and read back, and damaged or null location data
 * reads as null.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;

import com.evvirel.twmtcast.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {
    /**
     * Captured when the test instance is built, before any test changes it, so that restoreLocale
     * can put the JVM-wide default back for later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void unitsFollowTheLocaleUntilAChoiceIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        // With nothing stored, the US locale gives imperial and the Taiwan locale gives metric.
        assertEquals(UnitSystem.IMPERIAL, AppPreferences.getDistanceUnit(app));
        Locale.setDefault(Locale.TAIWAN);
        assertEquals(UnitSystem.METRIC, AppPreferences.getTemperatureUnit(app));

        // The keys come from the same string resources the getters read. apply() updates the
        // in-memory preferences at once, so the reads that follow already see the new values.
        AppPreferences.getPrefs(app).edit()
                .putString(app.getString(R.string.pref_elevation_unit), "AUTO")
                .putString(app.getString(R.string.pref_distance_unit), "IMPERIAL").apply();
        // AUTO defers to the locale, which is still Taiwan, so elevation is metric. The stored
        // IMPERIAL overrides the locale for distance.
        assertEquals(UnitSystem.METRIC, AppPreferences.getElevationUnit(app));
        assertEquals(UnitSystem.IMPERIAL, AppPreferences.getDistanceUnit(app));
        assertEquals("Imperial", AppPreferences.getUnitSystemLabel(app, UnitSystem.IMPERIAL));
        // The preset wind unit names a constant that has a label.
        WindSpeedUnit wind = AppPreferences.getWindSpeedUnit(app);
        assertEquals("Beaufort scale", AppPreferences.getWindSpeedUnitLabel(app, wind));
    }

    @Test
    public void locationAndMapCenterRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location("gps");
        location.setLatitude(23.47);
        location.setLongitude(120.96);
        AppPreferences.saveLastLocation(app, location);
        // A delta of 0 requires the longitude to come back exactly, with no precision lost on the
        // way through storage.
        assertEquals(120.96, AppPreferences.getLastLocation(app).getLongitude(), 0);
        AppPreferences.saveMapCenter(app, new LatLng(24.38, 121.23), 9.5f);
        assertEquals(24.38, AppPreferences.getMapCenter(app).latitude, 0);
        // The zoom is stored alongside the centre and read back exactly.
        assertEquals(9.5f, AppPreferences.getZoomLevel(app), 0);

        // Damaged data reads as nothing saved.
        AppPreferences.getPrefs(app).edit().putString("last_location", "not base64!").apply();
        // The test overwrites last_location, and getLastLocation then returns null, so that is the
        // key the location is read from. A value it cannot decode gives null and no exception.
        assertNull(AppPreferences.getLastLocation(app));
        // Saving null is accepted and reads back as null.
        AppPreferences.saveLastLocation(app, null);
        assertNull(AppPreferences.getLastLocation(app));
    }
}

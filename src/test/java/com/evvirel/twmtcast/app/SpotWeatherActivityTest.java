/*
 * Runs SpotWeatherActivity with fine-location permission granted and records every
 * location-acquired local broadcast, to check how the last known GPS fix is used. One test seeds
 * the shadow LocationManager with a fix and expects it to be broadcast and saved. Another swaps in
 * a shadow whose lookup throws and expects the location saved earlier in AppPreferences to be
 * broadcast instead. A third checks that a drawer item starts exactly one activity.
 */
package com.evvirel.twmtcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvirel.twmtcast.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotWeatherActivityTest {
    /** A device whose location provider fails the lookup. */
    @Implements(LocationManager.class)
    public static class FailingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            // SecurityException is the type Android throws for a location call without permission,
            // so this mimics a refused lookup.
            throw new SecurityException("no location");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<Location> broadcast = new ArrayList<>();

    @Before
    public void setUp() {
        // Granted first so the activity's permission check passes and it goes on to look the
        // location up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra("com.ubiris.dija.EXTRA_LOCATION"));
            }
        }, new IntentFilter("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED"));
    }

    /**
     * Builds a GPS fix with its time set to now rather than left at zero.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void start() {
        // setup runs create, start and resume; idling the main looper afterwards delivers posted
        // work and the local broadcasts.
        Robolectric.buildActivity(SpotWeatherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lookupBroadcastsAndKeepsTheDeviceLocation() {
        ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(24.15, 121.28));
        start();
        // The start and the first page both look the location up.
        assertFalse(broadcast.isEmpty());
        // Only the first broadcast is checked, because more than one lookup may broadcast.
        assertEquals(24.15, broadcast.get(0).getLatitude(), 1e-9);
        // The looked-up fix is also stored, and can be read back through
        // AppPreferences.getLastLocation.
        assertEquals(121.28, AppPreferences.getLastLocation(app).getLongitude(), 1e-9);
    }

    @Test
    @Config(shadows = FailingLocationManager.class)
    public void failedLookupFallsBackToTheCachedLocation() {
        // The provider must be enabled so the activity attempts the lookup that the shadow makes
        // fail.
        shadowOf(app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Saved before start so there is a cached fix to fall back on when getLastKnownLocation
        // throws.
        AppPreferences.saveLastLocation(app, location(23.97, 121.19));
        start();
        assertFalse(broadcast.isEmpty());
        assertEquals(23.97, broadcast.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void drawerInstallItemOpensTheStoreOnce() {
        SpotWeatherActivity activity = Robolectric.buildActivity(SpotWeatherActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_install_twdcompass, 0);
        // The first started activity's data must end with "id=" followed by the package ID from
        // resources.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .endsWith("id=" + app.getString(R.string.twdcompass_package)));
        // A second call returns null, which shows the tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Loads WeatherService once against a short-lived WeatherApiServer so its data is kept. It then
 * opens MapChooserActivity with two filter labels and checks which markers are shown and what
 * result a tapped marker returns. The server is stopped before the activity starts, so the map is
 * built only from what the load left behind. Markers are read from the map handed to getMapAsync
 * after the main looper has been idled.
 */
package com.evvirel.twmtcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evvirel.twmtcast.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.util.AwaitCallback;
import model.Destination;
import weather.WeatherService;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapChooserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void marksThePointsWithAllFilterLabelsAndReturnsTheTappedOne() throws Exception {
        WeatherApiServer api = WeatherApiServer.start(WeatherApiServer.DATA);
        try {
            // commit writes synchronously, so the URL is in place before WeatherService.load runs
            // on the next lines.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(WeatherService.PREF_API_URL, api.getUrl()).commit();
            AwaitCallback<WeatherService> loaded = new AwaitCallback<>();
            WeatherService.load(app, loaded);
            // Blocks until the load callback fires; the finally block stops the server even when
            // the load fails.
            loaded.result();
        } finally {
            api.stop();
        }

        // Two labels go in as a String array extra, one from resources and one literal; the
        // expected IDs below are the points marked for this pair.
        Intent intent = new Intent(app, MapChooserActivity.class).putExtra(MapChooserActivity.EXTRA_FILTER,
                new String[]{app.getString(R.string.weather_filter_hundred_peak), "Permit area"});
        MapChooserActivity activity = Robolectric.buildActivity(MapChooserActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();

        List<Marker> markers = map[0].getMarkers();
        // TreeSet sorts the IDs, so the string comparison does not depend on the order in which
        // markers were added.
        Set<String> ids = new TreeSet<>();
        for (Marker marker : markers) {
            ids.add(((Destination) marker.getTag()).getId());
        }
        assertEquals("[D026, D035, D057, D082]", ids.toString());

        // Any marker would do; the third is taken, and its Destination tag is later compared with
        // the returned extra.
        Marker tapped = markers.get(2);
        // The tap must be reported as handled; after it the activity is finishing with RESULT_OK
        // and carries the tapped point's ID in EXTRA_POINT.
        assertTrue(map[0].click(tapped));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(((Destination) tapped.getTag()).getId(),
                shadow.getResultIntent().getStringExtra(MapChooserActivity.EXTRA_POINT));
    }
}

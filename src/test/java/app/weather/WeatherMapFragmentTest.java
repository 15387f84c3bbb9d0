/*
 * Robolectric tests for WeatherMapFragment that use native graphics so that marker bitmaps can be
 * compared pixel by pixel. Each test starts its own weather API server and points WeatherService
 * at it through PREF_API_URL, and tearDown stops it. The first test checks markers, their icons, a
 * redraw in a newly chosen unit and the weather screen that opens on a tap; the second checks a
 * point requested before the map exists and a refresh answered after the page is gone. await() and
 * markerIcon() are the shared tools: one runs the main looper until a condition holds, the other
 * draws the icon that a marker is expected to carry.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.SpotWeatherActivity;
import com.evvirel.twmtcast.app.WeatherActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.ui.IconGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.settings.WeatherFavorites;
import app.util.AwaitCallback;
import app.util.WidgetHelper;
import model.Destination;
import model.WeatherSnapshot;
import model.WeatherStation;
import weather.WeatherService;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherMapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test once it picks its data, and stopped in tearDown.
     */
    private WeatherApiServer api;

    @After
    public void tearDown() {
        api.stop();
    }

    /** Runs the main looper, where the stand-in server's answers arrive, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Returns silently after 10 seconds even if the condition never held, so the assertions
        // that follow report the failure; it idles without sleeping between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The icon of a point's marker as the map should draw it: name, native name, icon, temperature. */
    private Bitmap markerIcon(Destination point, WeatherStation weather, String temperature) {
        View view = LayoutInflater.from(app).inflate(R.layout.weather_marker_native_name, null, false);
        Calendar calendar = Calendar.getInstance();
        // The timestamp is in seconds; multiplying by 1000L makes the product a long, so 3,000,000
        // seconds gives 3,000,000,000 ms rather than overflowing int's 2,147,483,647.
        calendar.setTimeInMillis(weather.getTimestamp() * 1000L);
        ((ImageView) view.findViewById(R.id.amu_icon)).setImageDrawable(
                new WidgetHelper(app).getWeatherIcon(weather.getWeatherCode(), calendar));
        ((TextView) view.findViewById(R.id.native_name)).setText(point.getNativeName());
        ((TextView) view.findViewById(R.id.temp)).setText(temperature);
        IconGenerator generator = new IconGenerator(app);
        generator.setContentView(view);
        // The name is passed as makeIcon's text and the inflated view as its content, so any
        // change to how the map draws markers has to be mirrored here for sameAs to match.
        return generator.makeIcon(point.getName());
    }

    @Test
    public void addsAMarkerPerVisiblePointWithItsPreviewTemperatureAndFetchesATappedOne() throws IOException {
        api = WeatherApiServer.start(WeatherApiServer.DATA);
        // The metric unit is stored before the service loads, so the first markers show °C.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(WeatherService.PREF_API_URL, api.getUrl())
                .putString(app.getString(R.string.pref_temperature_unit), "METRIC").commit();
        AwaitCallback<WeatherService> loaded = new AwaitCallback<>();
        WeatherService.load(app, loaded);
        AwaitCallback<WeatherSnapshot> preview = new AwaitCallback<>();
        // The preview is fetched from the same server the map uses, so its first station is
        // expected to match the first marker.
        loaded.result().requestPreview(preview);
        WeatherStation weather = preview.result().getStations(0);

        SpotWeatherActivity activity = Robolectric.buildActivity(SpotWeatherActivity.class).setup().get();
        // Single-element arrays let the lambdas store results, since locals captured by a lambda
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        WeatherMapFragment[] mapPage = new WeatherMapFragment[1];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherMapFragment) {
                mapPage[0] = (WeatherMapFragment) fragment;
                mapPage[0].getMapAsync(ready -> map[0] = ready);
            }
        }
        await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // The default filter shows the 12 mountains, the first of them with the preview's first
        // station.
        List<Marker> markers = map[0].getMarkers();
        assertEquals(12, markers.size());
        Destination point = (Destination) markers.get(0).getTag();
        assertEquals(weather.getStationId(), point.getId());
        // Rounded to whole degrees, e.g. 12.6 becomes "13°C".
        String temperature = Math.round(weather.getTemperature()) + "°C";
        assertTrue(markerIcon(point, weather, temperature).sameAs(map[0].getMarkerIcons().get(0)));

        // After a refresh the markers are drawn anew, here in the newly chosen unit.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_temperature_unit), "IMPERIAL").commit();
        // The toast count is taken before the refresh, so a higher count marks that the refresh
        // has finished.
        int toasts = ShadowToast.shownToastCount();
        mapPage[0].onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        await(() -> ShadowToast.shownToastCount() > toasts);
        markers = map[0].getMarkers();
        // Converted as t × 9 / 5 + 32 and rounded, e.g. 10 becomes 50 and so "50°F".
        String fahrenheit = Math.round(weather.getTemperature() * 9 / 5 + 32) + "°F";
        assertTrue(markerIcon(point, weather, fahrenheit).sameAs(map[0].getMarkerIcons().get(0)));

        // A tap fetches the point's weather and opens it.
        assertTrue(map[0].click(markers.get(0)));
        Intent[] started = new Intent[1];
        // Each check takes the next started intent out of the queue, so intents without EXTRA_ID
        // are passed over until the weather screen's intent arrives.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].hasExtra(WeatherActivity.EXTRA_ID));
        assertEquals(point.getId(), started[0].getStringExtra(WeatherActivity.EXTRA_ID));
    }

    @Test
    public void showsAPointAskedForBeforeTheMapIsReadyAndDropsARefreshAnsweredAfterThePageIsGone() throws IOException {
        // Pine Saddle (D027) under Cloudgate Peak's name: its marker must still show its own weather.
        Path data = Files.createTempFile("points", ".txt");
        // Every occurrence of the exact text "|D027|Pine Saddle|" in a temporary copy of the data
        // is renamed, and the server is started on that copy.
        Files.write(data, new String(Files.readAllBytes(WeatherApiServer.DATA.toPath()), StandardCharsets.UTF_8)
                .replace("|D027|Pine Saddle|", "|D027|Cloudgate Peak|").getBytes(StandardCharsets.UTF_8));
        api = WeatherApiServer.start(data.toFile());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(WeatherService.PREF_API_URL, api.getUrl()).commit();
        AwaitCallback.loadService(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_spot_weather);
        // The page is added with the default filters, so mountains are shown and scenic spots are
        // hidden; no map exists yet at this point.
        WeatherMapFragment page = WeatherMapFragment.newInstance(WeatherFavorites.getDefaultFilters(app));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commitNow();

        // A scenic spot, which the mountains filter hides, gets its own marker.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.ubiris.dija.BROADCAST_SHOW_ON_MAP")
                .putExtra("com.ubiris.dija.EXTRA_ID", "E014"));
        GoogleMap[] map = new GoogleMap[1];
        page.getMapAsync(ready -> map[0] = ready);
        // 13 markers are the 12 mountains plus E014, which is added last, at index 12.
        await(() -> map[0] != null && map[0].getMarkers().size() == 13);
        List<Marker> markers = map[0].getMarkers();
        assertEquals("E014", ((Destination) markers.get(12).getTag()).getId());
        assertEquals("D027", ((Destination) markers.get(1).getTag()).getId());
        assertFalse(map[0].getMarkerIcons().get(0).sameAs(map[0].getMarkerIcons().get(1)));

        // A refresh answered after the page is gone is dropped; RestfulClient logs what a
        // callback throws as an error.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The refresh request is let through first; only then is the page removed, and idling
        // afterwards delivers the answer to a page that is no longer attached.
        AwaitCallback.awaitPosted();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.type == Log.ERROR));
    }
}

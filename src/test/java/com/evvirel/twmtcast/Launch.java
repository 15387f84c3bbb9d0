/*
 * Boots the app with MyApplicationTest.App on a phone-sized xhdpi configuration, gives it a GPS
 * fix, and then walks through the spot weather pager, settings, the about dialog and history.
 * Between steps settle() runs the main looper for about a second, so server answers can arrive,
 * and write() measures, lays out and draws a window into a PNG file. open() finds the intent that
 * the spot weather activity sent for a given screen and starts that screen, so earlier starts,
 * such as the weather screen opened by the marker tap, are skipped.
 */
package com.evvirel.twmtcast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evvirel.twmtcast.app.HistoryActivity;
import com.evvirel.twmtcast.app.SettingsActivity;
import com.evvirel.twmtcast.app.SpotWeatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.weather.WeatherMapFragment;

/**
 * The README's start command (mvn -B test -Dtest=Launch): boots the app in Robolectric against the
 * weather-server stand-in, with a device location, and writes a PNG of each screen it opens to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplicationTest.App.class, qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * The path is relative to the working directory; run() creates it before anything is written,
     * or FileOutputStream would fail.
     */
    private final File screens = new File("target/screens");

    @After
    public void tearDown() {
        // The server is held in a static field of MyApplicationTest.App and is stopped after the
        // run.
        MyApplicationTest.App.api.stop();
    }

    /** Runs the main looper for a while, so that the answers of the stand-in server arrive. */
    private static void settle() throws InterruptedException {
        // A fixed 100 rounds of 10 ms, at least a second of waiting with no condition to end it
        // early.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Draws a window's views; a screen fills the display, a dialog takes what it needs. */
    private void write(String name, View root, boolean screen) throws IOException {
        // EXACTLY forces a screen to the full display; AT_MOST lets a dialog measure to its
        // content, up to the display. At xhdpi (2 px per dp), 411 × 731 dp gives at most 822 ×
        // 1462 px.
        int mode = screen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        int width = View.MeasureSpec.makeMeasureSpec(
                root.getResources().getDisplayMetrics().widthPixels, mode);
        int height = View.MeasureSpec.makeMeasureSpec(
                root.getResources().getDisplayMetrics().heightPixels, mode);
        root.measure(width, height);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The bitmap takes the size set by layout(), so measure and layout have to run before it
        // is created.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(screens, name + ".png"));
    }

    /** Starts the screen that the activity asked for last, past those it asked for before. */
    private Activity open(Class<? extends Activity> type, SpotWeatherActivity from) {
        Intent intent;
        do {
            // Each call takes the next intent out of the queue; the wanted activity must have been
            // started, otherwise the loop reaches a null intent and throws.
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The fine location permission, an enabled GPS provider and a last known fix with 4000 m
        // accuracy are set before the activity starts, and settle() lets the app act on them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(24.12);
        location.setLongitude(121.25);
        location.setAccuracy(4000);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        settle();

        SpotWeatherActivity activity = Robolectric.buildActivity(SpotWeatherActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        String[] pages = {"1-map", "2-realtime", "3-favorites", "4-saved"};
        for (int i = 0; i < pages.length; i++) {
            // false switches page without animation, so the page is in place after one settle().
            pager.setCurrentItem(i, false);
            settle();
            write(pages[i], activity.getWindow().getDecorView(), true);
            // A tap on the map's first marker fetches its weather, which the history then lists.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // The map is tapped only on the first pass, after its screen has been written, so
                // the map image shows no opened point.
                if (i == 0 && fragment instanceof WeatherMapFragment) {
                    ((WeatherMapFragment) fragment).getMapAsync(map -> map.click(map.getMarkers().get(0)));
                    settle();
                }
            }
        }

        shadowOf(activity).clickMenuItem(R.id.settings);
        // The marker tap has already started a weather screen, so open() has to skip that intent
        // to reach SettingsActivity.
        write("5-settings", open(SettingsActivity.class, activity)
                .getWindow().getDecorView(), true);

        shadowOf(activity).clickMenuItem(R.id.about);
        settle();
        // The about dialog is found by its fragment tag and drawn with screen set to false, so
        // only its own window size is used.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AboutDialogFragment");
        write("6-about", about.getDialog().getWindow().getDecorView(), false);

        shadowOf(activity).clickMenuItem(R.id.history);
        // History is started from the activity's menu and then settled, so it can load the weather
        // that the marker tap fetched.
        Activity history = open(HistoryActivity.class, activity);
        settle();
        write("7-history", history.getWindow().getDecorView(), true);
    }
}

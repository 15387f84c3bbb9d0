/*
 * Renders WeatherActivity for point D026 from a forecast fetched once in setUp from a local
 * WeatherApiServer and encoded with WeatherService.encodeWeather. The temperature unit is set to
 * IMPERIAL and the wind speed unit to MPS. Tests walk the three ViewPager pages, collect every
 * TextView's text, and compare it with values computed from the same WeatherResponse; one test
 * also writes a PNG of each page. Others check the landscape spinner, the save and favourite menu
 * actions with their broadcasts and stored state, and the warning that closes the screen when the
 * mountain metadata is missing.
 */
package com.evvirel.twmtcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.evvirel.twmtcast.MyApplication;
import com.evvirel.twmtcast.R;

import org.junit.After;
import org.junit.Before;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.AppPreferences;
import app.settings.WeatherFavorites;
import app.util.AwaitCallback;
import app.weather.WeatherForecastFragment;
import app.weather.WeatherPer3HoursFragment;
import app.weather.WeatherSummaryFragment;
import data.store.WeatherForecastStore;
import model.CurrentConditions;
import model.ForecastDay;
import model.WeatherResponse;
import weather.WeatherService;
import weatherserver.WeatherApiServer;

/**
 * xhdpi scales by 2, so the 360x640 dp screen is 720x1280 pixels, the size layout and show use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherActivityTest {
    /**
     * Actions the activity broadcasts locally; the save test records each one with its EXTRA_ID.
     */
    private static final String ADDED = "com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED";
    private static final String REMOVED = "com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED";
    private static final String SAVED = "com.ubiris.dija.BROADCAST_WEATHER_SAVED";
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;
    /**
     * The encoded forecast passed in EXTRA_DATA; after a save, the forecast store must hold
     * exactly this value.
     */
    private String data;
    /**
     * The decoded response that expected texts are computed from, so the assertions follow
     * whatever the server returns.
     */
    private WeatherResponse weather;

    @Before
    public void setUp() throws IOException {
        api = WeatherApiServer.start(WeatherApiServer.DATA);
        // commit writes synchronously, so the service load and the activity both see these
        // preferences.
        AppPreferences.getPrefs(app).edit().putString(WeatherService.PREF_API_URL, api.getUrl())
                .putString(app.getString(R.string.pref_temperature_unit), "IMPERIAL")
                .putString(app.getString(R.string.pref_wind_speed_unit), "MPS").commit();
        AwaitCallback<WeatherService> service = new AwaitCallback<>();
        WeatherService.load(app, service);
        AwaitCallback<WeatherResponse> response = new AwaitCallback<>();
        // Blocks on each callback in turn: first the service load, then the D026 request.
        service.result().requestWeather("D026", response);
        weather = response.result();
        data = WeatherService.encodeWeather(weather);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private WeatherActivity start() {
        Intent intent = new Intent(app, WeatherActivity.class)
                .putExtra(WeatherActivity.EXTRA_ID, "D026")
                .putExtra(WeatherActivity.EXTRA_NAME, "Cloudgate Peak")
                .putExtra(WeatherActivity.EXTRA_DATA, data);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Measures and lays out the decor view at exactly 720x1280 pixels, with looper idles before
     * and after to settle posted work.
     */
    private static void layout(WeatherActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(WeatherActivity activity, int page, String png) throws IOException {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(page, false);
        // The page is switched without smooth scrolling, so it is current at once; the decor is
        // then drawn into a 720x1280 ARGB bitmap and written as target/screens/<png>.png.
        layout(activity);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + png + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Gathers texts from every attached fragment of the page type; the assertions only test
     * containment, so the order does not matter.
     */
    private static List<String> texts(WeatherActivity activity, Class<? extends Fragment> page) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                collect(fragment.getView(), texts);
            }
        }
        return texts;
    }

    /**
     * TextView subclasses such as buttons are collected too; ViewGroups are walked recursively,
     * and any other view is skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Worked example: 21.4 °C gives 21.4 × 9 / 5 + 32 = 70.52, rounded to "71".
     */
    private static String fahrenheit(float celsius) {
        return String.valueOf(Math.round(celsius * 9 / 5 + 32));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theThreePagesShowTheForecastInTheChosenUnits() throws IOException {
        WeatherActivity activity = start();
        assertEquals("Cloudgate Peak", activity.getSupportActionBar().getTitle());
        // The subtitle is not in the intent's extras, so it comes from data the activity looks up
        // for D026.
        assertEquals("雲門山 also known as North Cloudgate", activity.getSupportActionBar().getSubtitle());

        show(activity, 0, "weather");
        CurrentConditions current = weather.getCurrent();
        List<String> summary = texts(activity, WeatherSummaryFragment.class);
        // On the summary page "°F" is a separate text from the number, while the other pages
        // append it.
        assertTrue(summary.containsAll(Arrays.asList(fahrenheit(current.getTemperature()), "°F",
                fahrenheit(current.getFeel()), current.getHumidity() + "%", current.getPrecip() + "%")));

        show(activity, 1, "weather_per3hours");
        ForecastDay period = weather.getForecast().getEntry(0).getWeather();
        List<String> per3Hours = texts(activity, WeatherPer3HoursFragment.class);
        // "6.5", "SW" and the two percentages are literals expected from the server's first period
        // rather than read from period.
        assertTrue(per3Hours.containsAll(Arrays.asList(fahrenheit(period.getLowTemp()) + "°F",
                "6.5", "SW", "82%", "30%", app.getString(R.string.weather_wind_speed))));

        show(activity, 2, "weather_daily");
        // The daily forecast's first half-day entry.
        ForecastDay halfDay = weather.getDailyForecast().getEntry(0).getWeather();
        List<String> daily = texts(activity, WeatherForecastFragment.class);
        assertTrue(daily.containsAll(Arrays.asList(fahrenheit(halfDay.getHighTemp()) + "°F",
                fahrenheit(halfDay.getLowFeel()) + "°F", app.getString(R.string.weather_day_time),
                app.getString(R.string.weather_night_time))));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeepsTheSpinnerAndPagesInStep() {
        // Landscape mode uses a Spinner with three items kept in step with the pager.
        WeatherActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinner);
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(3, spinner.getCount());
        pager.setCurrentItem(2);
        // Moving only the pager moves the spinner's selection to the same index.
        assertEquals(2, spinner.getSelectedItemPosition());
        layout(activity);
        // Daily rows: a header per date, then one row per half day.
        List<String> daily = texts(activity, WeatherForecastFragment.class);
        assertTrue(daily.contains(app.getString(R.string.weather_day_time)));
        assertTrue(daily.contains(fahrenheit(weather.getDailyForecast().getEntry(0).getWeather().getHighTemp()) + "°F"));
    }

    @Test
    public void saveAndFavouriteChangeTheStoreThePreferencesAndTheMenu() {
        WeatherActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ADDED);
        filter.addAction(REMOVED);
        filter.addAction(SAVED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getStringExtra("com.ubiris.dija.EXTRA_ID"));
            }
        }, filter);
        // Save starts enabled for a forecast that has not been stored, and turns disabled once it
        // is stored.
        assertTrue(menu.findItem(R.id.save).isEnabled());
        // onOptionsItemSelected is called directly instead of clicking the toolbar; the idle then
        // lets posted work and broadcasts finish.
        activity.onOptionsItemSelected(menu.findItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();
        WeatherForecastStore store = new WeatherForecastStore(app);
        // hasForecast checks the stored data for D026 against the encoded value, not just the ID.
        assertTrue(store.hasForecast("D026", data));
        store.close();
        assertFalse(menu.findItem(R.id.save).isEnabled());

        // The favourite item toggles: the first press adds D026 and retitles the item to remove,
        // and the second press reverses both.
        activity.onOptionsItemSelected(menu.findItem(R.id.favorite));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WeatherFavorites.getFavorites(app).contains("D026"));
        assertEquals(app.getString(R.string.weather_remove_favorite), menu.findItem(R.id.favorite).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.favorite));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WeatherFavorites.getFavorites(app).contains("D026"));
        assertEquals(app.getString(R.string.weather_add_favorite), menu.findItem(R.id.favorite).getTitle().toString());
        // The saved list is told of the save, as the favourites are of each toggle.
        assertEquals(Arrays.asList(SAVED + " null", ADDED + " D026", REMOVED + " D026"), broadcasts);
    }

    @Test
    public void withoutMetadataAWarningClosesTheScreen() {
        // Removes the stored mountain metadata for the current region, under its preference key,
        // before the activity starts.
        AppPreferences.getPrefs(app).edit()
                .remove("weather_metadata_" + MyApplication.getRegionCode() + "_MOUNTAIN").commit();
        WeatherActivity activity = start();
        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WarningDialogFragment");
        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the warning found by its tag makes the activity finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives TripActivity against a local WeatherApiServer with WeatherService already loaded, writing
 * trips through TripDataHelper and checking both the screen and the stored rows. Each test inserts
 * a Trip and opens the activity with that trip as a parcelable extra. The checkpoint and forecast
 * pages are found by scanning the fragment manager, and dialogs by their fragment tag after idling
 * the main looper. The tests cover editing checkpoints, refusing a new checkpoint when no weather
 * points exist, and the forecast page's loading, refresh, image sharing, teardown and offline
 * reload from the cache.
 */
package com.evvirel.twmtcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.graphics.BitmapFactory;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

import app.dialog.DatePickerDialogFragment;
import app.util.AwaitCallback;
import app.weather.TripCheckpointFragment;
import app.weather.TripForecastFragment;
import data.store.TripDataHelper;
import model.Checkpoint;
import model.Metadata;
import model.TargetType;
import model.Trip;
import weather.WeatherCache;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;
    private TripDataHelper store;
    /**
     * Kept so the forecast test can pause, stop and destroy the same activity it opened.
     */
    private ActivityController<TripActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is started before the service is loaded, and is stopped in tearDown only
        // after the store is closed.
        api = AwaitCallback.startServer(app);
        AwaitCallback.loadService(app);
        store = new TripDataHelper(app);
    }

    @After
    public void tearDown() {
        store.close();
        api.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The trip is stored before the activity opens, so the screen and the later store.getTrip
     * reads work on the same row, looked up by the trip's ID.
     */
    private TripActivity open(Trip trip) {
        store.insertTrip(trip);
        Intent intent = new Intent(app, TripActivity.class).putExtra(TripActivity.EXTRA_TRIP_KEY, trip);
        controller = Robolectric.buildActivity(TripActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns the root view of the first attached fragment of the given type. Throws
     * AssertionError naming the type when the pager has not created that page.
     */
    private static View page(TripActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Idles first because showing a DialogFragment commits its transaction asynchronously; the
     * cast fails if the tagged dialog is not an android.app.AlertDialog.
     */
    private static AlertDialog dialog(TripActivity activity, String tag) {
        idle();
        return (AlertDialog) ((androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Idles so the list has bound the row. findViewHolderForAdapterPosition returns null for a row
     * that is not laid out, which would throw here.
     */
    private static String row(RecyclerView list, int position, int id) {
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void checkpointsAreAddedEditedAndDeletedAndTheListFollows() {
        // Trip months are one-based, so this trip starts on 1 May 2030, with one checkpoint on day
        // 1 at hour 8 at point D027.
        Trip trip = new Trip("Hike", 2030, 5, 1);
        trip.getCheckpoints().add(new Checkpoint("D027", 1, 8));
        TripActivity activity = open(trip);
        RecyclerView list = page(activity, TripCheckpointFragment.class).findViewById(R.id.list);

        // Added: the day after the last checkpoint, at its hour and point.
        activity.findViewById(R.id.fab).performClick();
        // The positive button saves what the editor proposed without any field being touched.
        dialog(activity, "EditCheckPointDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the new checkpoint, day 1 plus one.
        assertEquals("Day 2", row(list, 1, R.id.day_number));

        // Edited: an hour on, a day back, then a picked date and a point chosen on the map.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog editor = dialog(activity, "EditCheckPointDialogFragment");
        editor.findViewById(R.id.plus_hour).performClick();
        // Worked example: the checkpoint starts as day 2 at 08:00; plus_hour makes it 09:00,
        // minus_day makes it day 1, and the date picked below then sets the day again.
        editor.findViewById(R.id.minus_day).performClick();
        editor.findViewById(R.id.choose_on_map).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The map button starts MapChooserActivity for a result; receiveResult then delivers
        // RESULT_OK with point D087, as a tap there would.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MapChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(MapChooserActivity.EXTRA_POINT, "D087"));
        // onDateSet is called directly with Calendar.MAY, which is zero-based; 4 May against a 1
        // May start is day 4, counting the start as day 1.
        editor.findViewById(R.id.pick_date).performClick();
        idle();
        ((DatePickerDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DatePickerDialogFragment")).onDateSet(null, 2030, Calendar.MAY, 4);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Read back from the store rather than the screen, so both what is saved and what the list
        // shows are checked.
        Checkpoint edited = store.getTrip(trip.getId()).getCheckpoint(1);
        assertEquals("D087", edited.getPointId());
        assertEquals(4, edited.getDay());
        assertEquals(9, edited.getHour());
        assertEquals("Day 4", row(list, 1, R.id.day_number));
        // Hour 9 is shown zero-padded.
        assertEquals("09:00", row(list, 1, R.id.time));

        // Deleted from the editor.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The neutral button deletes the first checkpoint, which leaves the D087 checkpoint alone
        // at index 0.
        dialog(activity, "EditCheckPointDialogFragment").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("D087", store.getTrip(trip.getId()).getCheckpoint(0).getPointId());
    }

    @Test
    public void withoutWeatherPointsANewCheckpointIsNotSaved() {
        // Writes an empty Metadata for every TargetType into this region's WeatherCache before the
        // activity opens, so no weather points are available to it.
        WeatherCache cache = new WeatherCache(app, MyApplication.getRegionCode());
        for (TargetType type : TargetType.values()) {
            cache.putMetadata(type, Metadata.newBuilder().setType(type).build());
        }
        Trip trip = new Trip("Hike", 2030, 5, 1);
        TripActivity activity = open(trip);
        activity.findViewById(R.id.fab).performClick();
        // With no point to fill in, pressing the positive button must not write a checkpoint.
        dialog(activity, "EditCheckPointDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(store.getTrip(trip.getId()).getCheckpoints().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forecastShowsTheStandInsValuesReloadsFromTheCacheAndSharesAnImage() throws Exception {
        Calendar now = Calendar.getInstance();
        // Dated today: Calendar months are zero-based, so one is added. Both checkpoints use the
        // current hour, on days 1 and 2.
        Trip trip = new Trip("Day out", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        trip.getCheckpoints().add(new Checkpoint("D026", 1, now.get(Calendar.HOUR_OF_DAY)));
        trip.getCheckpoints().add(new Checkpoint("D029", 2, now.get(Calendar.HOUR_OF_DAY)));
        TripActivity activity = open(trip);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The forecast page is index 1; selecting it makes the pager create that fragment.
        RecyclerView list = page(activity, TripForecastFragment.class).findViewById(R.id.list);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the fetched forecast is cached in the store, idling the
        // looper each pass so results posted back get handled.
        while (store.getCachedForecast(trip) == null) {
            assertTrue("no forecast", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        // Card 0 belongs to the first checkpoint, D026.
        assertEquals("Cloudgate Peak", ((Toolbar) card.findViewById(R.id.toolbar)).getTitle());
        // The stand-in's humidity and rain chance of that point, in the row after the day header.
        View row = ((TableLayout) card.findViewById(R.id.table)).getChildAt(1);
        assertEquals("82%", ((TextView) row.findViewById(R.id.humid)).getText().toString());
        assertEquals("30%", ((TextView) row.findViewById(R.id.precip)).getText().toString());
        // An update of another trip leaves this one in place.
        Trip other = new Trip("Other", 2030, 5, 1);
        other.getCheckpoints().add(new Checkpoint("D027", 1, 8));
        store.insertTrip(other);
        // sendBroadcastSync delivers on this thread before returning, so the check right after
        // sees its effect without idling.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.ubiris.dija.BROADCAST_TRIP_UPDATED")
                .putExtra("com.ubiris.dija.EXTRA_TRIP", other));
        // The no-data card staying hidden shows the displayed forecast was kept after another
        // trip's update.
        assertEquals(View.GONE, page(activity, TripForecastFragment.class).findViewById(R.id.no_data_card).getVisibility());

        // The refresh ends with a toast, so the loop waits up to 10 seconds for any toast to
        // appear and then checks its text.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null) {
            assertTrue("no refresh", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
        assertEquals(app.getString(R.string.forecast_refreshed), ShadowToast.getTextOfLatestToast());

        // Shared as a PNG of the cards.
        shadowOf(activity).clickMenuItem(R.id.send_image);
        // The started activity is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // The image is written to images/share.png under the cache directory. Decoding it to a
        // positive height needs the native graphics mode set on this test.
        try (InputStream in = new FileInputStream(new File(app.getCacheDir(), "images/share.png"))) {
            assertTrue(BitmapFactory.decodeStream(in).getHeight() > 0);
        }

        // A refresh answered after the screen is gone is dropped.
        idle();
        // The refresh is started and AwaitCallback.awaitPosted is waited on before the activity is
        // torn down, so the answer arrives after destroy. No ERROR-level entry may appear in
        // ShadowLog.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        AwaitCallback.awaitPosted();
        controller.pause().stop().destroy();
        idle();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.type == Log.ERROR));

        // Offline, a new screen shows the cached forecast.
        api.stop();
        // With the server stopped, a new activity built from the old intent can fill its forecast
        // page only from the cache.
        activity = Robolectric.buildActivity(TripActivity.class, activity.getIntent()).setup().get();
        View forecast = page(activity, TripForecastFragment.class);
        assertEquals(2, ((RecyclerView) forecast.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.GONE, forecast.findViewById(R.id.no_data_card).getVisibility());
    }
}

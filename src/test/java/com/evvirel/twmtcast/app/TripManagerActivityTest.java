/*
 * Exercises TripManagerActivity and its hand-off to TripActivity against a local WeatherApiServer,
 * with WeatherService loaded and a TripDataHelper for seeding and reading trips. It covers the
 * sample-trip prompt on an empty store, the trip editor and its date picker surviving recreation,
 * edits made from TripActivity, and the all-trips list picking up a trip announced by local
 * broadcast. Started activities are read from the shadow and matched by the Trip ID in their
 * parcelable extra.
 */
package com.evvirel.twmtcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import java.util.Calendar;
import java.util.List;

import app.dialog.DatePickerDialogFragment;
import app.util.AwaitCallback;
import data.store.TripDataHelper;
import model.Checkpoint;
import model.Trip;
import ui.AllTripsFragment;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;
    private TripDataHelper store;

    @Before
    public void setUp() throws Exception {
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
     * Idles first so a dialog whose show was just committed is in the fragment manager; returns
     * null when no fragment has the tag.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every trip built here is dated March 2020 and has one checkpoint at D026 on day 1 at hour 8.
     */
    private static Trip pastTrip(String name, int day) {
        Trip trip = new Trip(name, 2020, 3, day);
        trip.getCheckpoints().add(new Checkpoint("D026", 1, 8));
        return trip;
    }

    @Test
    public void offersSampleTripsWhenThereAreNoneAndStoresThemOnOk() {
        // With an empty store, the activity shows the sample-trip prompt under the tag
        // PromptDialogFragment, an appcompat AlertDialog.
        TripManagerActivity activity = Robolectric.buildActivity(TripManagerActivity.class).setup().get();
        androidx.appcompat.app.AlertDialog prompt =
                (androidx.appcompat.app.AlertDialog) dialog(activity, "PromptDialogFragment").getDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<Trip> trips = store.getAllTrips();
        // Accepting stores two trips, read back in the order getAllTrips returns them: the
        // backcountry sample with 13 checkpoints, then the weekend sample.
        assertEquals(2, trips.size());
        assertEquals(app.getString(R.string.sample_trip_backcountry), trips.get(0).getName());
        assertEquals(13, trips.get(0).getCheckpoints().size());
        Trip weekend = trips.get(1);
        assertEquals(app.getString(R.string.sample_trip_weekend), weekend.getName());
        // The weekend trip starts today, so it is the current one, and the button opens it.
        activity.findViewById(R.id.fab).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The ID in the started intent must match the stored weekend trip.
        assertEquals(weekend.getId(), ((Trip) opened.getParcelableExtra(TripActivity.EXTRA_TRIP_KEY)).getId());
    }

    @Test
    public void editorCreatesATripThatOpensInTripActivityAndEditsItsNameAndDate() {
        store.insertTrip(pastTrip("Old walk", 1));
        ActivityController<TripManagerActivity> controller = Robolectric.buildActivity(TripManagerActivity.class).setup();
        TripManagerActivity manager = controller.get();
        // No current trip: the button opens the editor for a new trip.
        manager.findViewById(R.id.fab).performClick();
        // The editor is a platform AlertDialog held by the TripEditor fragment; the name is typed
        // before the date picker opens.
        AlertDialog editor = (AlertDialog) dialog(manager, "TripEditor").getDialog();
        ((EditText) editor.findViewById(R.id.name)).setText("Ridge walk");
        // The date picker stays a picker when the screen is recreated.
        editor.findViewById(R.id.date).performClick();
        // Called only for its idle, so the picker is showing before the activity is recreated.
        dialog(manager, "DatePickerDialogFragment");
        // recreate destroys and rebuilds the activity; fragments are restored, so the picker and
        // the editor are looked up again in the new manager.
        manager = controller.recreate().get();
        DatePickerDialogFragment picker = (DatePickerDialogFragment) dialog(manager, "DatePickerDialogFragment");
        // The restored fragment must still build a DatePickerDialog.
        assertTrue(picker.getDialog() instanceof DatePickerDialog);
        // Calendar.JANUARY is 0, while the Trip compared below takes 1 for the same month.
        picker.onDateSet(null, 2032, Calendar.JANUARY, 5);
        editor = (AlertDialog) dialog(manager, "TripEditor").getDialog();
        // Saving a new trip starts TripActivity with it; the ID in that intent is used to read the
        // stored row.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(manager).getNextStartedActivity();
        Trip created = store.getTrip(((Trip) opened.getParcelableExtra(TripActivity.EXTRA_TRIP_KEY)).getId());
        assertEquals("Ridge walk", created.getName());
        // Dates are compared through a Trip built from the same parts, so the test does not depend
        // on what getDate returns.
        assertEquals(new Trip(null, 2032, 1, 5).getDate(), created.getDate());

        // The intent TripManagerActivity started is reused as is to open the trip.
        TripActivity activity = Robolectric.buildActivity(TripActivity.class, opened).setup().get();
        shadowOf(activity).clickMenuItem(R.id.edit);
        editor = (AlertDialog) dialog(activity, "TripEditor").getDialog();
        ((EditText) editor.findViewById(R.id.name)).setText("Ridge walk II");
        editor.findViewById(R.id.date).performClick();
        ((DatePickerDialogFragment) dialog(activity, "DatePickerDialogFragment")).onDateSet(null, 2031, Calendar.JUNE, 2);
        // The second picked date is 2 June 2031, which the Trip below builds with month 6.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Trip edited = store.getTrip(created.getId());
        assertEquals("Ridge walk II", edited.getName());
        assertEquals(new Trip(null, 2031, 6, 2).getDate(), edited.getDate());
        // The activity title follows the edited name.
        assertEquals("Ridge walk II", activity.getTitle().toString());
    }

    @Test
    public void allTripsListsTripsNewestFirstAndOpensOne() {
        store.insertTrip(pastTrip("First", 1));
        // The two trips differ only in their day, 1 and 9 March 2020.
        store.insertTrip(pastTrip("Second", 9));
        TripManagerActivity activity = Robolectric.buildActivity(TripManagerActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The all-trips page is index 1; the loop below keeps the list from its AllTripsFragment.
        idle();
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllTripsFragment) {
                list = fragment.getView().findViewById(R.id.list);
            }
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // A trip stored elsewhere shows up with its broadcast.
        Trip third = pastTrip("Third", 20);
        store.insertTrip(third);
        // The trip is stored first, then announced with sendBroadcast, which queues delivery, so
        // the idle that follows is what delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.ubiris.dija.BROADCAST_TRIP_CREATED")
                .putExtra("com.ubiris.dija.EXTRA_TRIP", third));
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // "Third", dated 20 March, is the newest, so it heads the list.
        assertEquals("Third", ((TextView) first.findViewById(R.id.name)).getText().toString());
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(third.getId(), ((Trip) opened.getParcelableExtra(TripActivity.EXTRA_TRIP_KEY)).getId());
    }
}

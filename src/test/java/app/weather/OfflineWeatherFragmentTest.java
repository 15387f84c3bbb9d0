/*
 * UI tests for the offline weather list pages in Robolectric. setUp starts the server, loads the
 * weather service, saves a last location and stores one saved record and three history records.
 * The history test opens HistoryActivity and deletes a selected row through delete mode and a
 * confirm prompt, then searches. The saved-page test hosts an OfflineWeatherFragment directly,
 * opens a forecast and deletes from a row menu. The main looper is idled after each step so that
 * list updates run before the assertions.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.HistoryActivity;
import com.evvirel.twmtcast.app.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.AppPreferences;
import app.util.AwaitCallback;
import data.store.WeatherForecastStore;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineWeatherFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;

    @Before
    public void setUp() throws Exception {
        // loadService waits for the server's metadata before setup goes on.
        api = AwaitCallback.startServer(app);
        AwaitCallback.loadService(app);
        Location here = new Location("test");
        here.setLatitude(24.10);
        here.setLongitude(121.26);
        // Gives the lists a current position. The history test expects a row's distance view to be
        // visible.
        AppPreferences.saveLastLocation(app, here);

        // Saved forecasts are type 1, history records type 2; the newest is listed first.
        WeatherForecastStore store = new WeatherForecastStore(app);
        // Records are written oldest first. E014 is saved last, so it heads the history list,
        // followed by D028 and then D026.
        store.saveLocationRecord("D026", "Cloudgate Peak", "雲門山", "North Cloudgate", "saved D026");
        store.saveForecastRecord("D026", "Cloudgate Peak", "雲門山", "North Cloudgate", "seen D026");
        store.saveForecastRecord("D028", "Stone Drum Peak", "石鼓山", "Drum Top", "seen D028");
        store.saveForecastRecord("E014", "Highland Tea Farm", "高原茶園", "Tea Terraces", "seen E014");
        // Closes this store handle before the screens open.
        store.close();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including list updates and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Only finds rows that are laid out, so callers idle first; for a row that is not bound
        // this returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void historyListsSearchesAndDeletesTheSelectedRows() {
        AppCompatActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // Three history records; the type-1 saved D026 is not counted here.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Highland Tea Farm", name(list, 0));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.distance).getVisibility());

        // Delete mode: a tap selects a row, and the prompt's OK deletes the selection.
        shadowOf(activity).clickMenuItem(R.id.delete);
        idle();
        // Row 1 is D028, the second newest, so that is the record selected for deletion.
        row(list, 1).performClick();
        // The action-mode delete opens a PromptDialogFragment and does not delete at once.
        activity.findViewById(androidx.appcompat.R.id.action_mode_bar).findViewById(R.id.delete).performClick();
        idle();
        AlertDialog prompt = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PromptDialogFragment")).getDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // With D028 gone, the list is E014 then D026, so row 1 is now Cloudgate Peak.
        assertEquals("Cloudgate Peak", name(list, 1));

        // A submitted search matches the name, the native name or the aka.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // "north cloud" matches D026's aka "North Cloudgate" regardless of case; E014 does not
        // match.
        search.setQuery("north cloud", true);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("drum", true);
        idle();
        // "drum" would match D028, but that record was deleted, so the list is empty and the
        // warning shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warning).getVisibility());
    }

    @Test
    public void savedListOpensAForecastAndDeletesFromTheRowMenu() {
        // A bare activity with the history layout hosts the fragment directly, so the test
        // controls the fragment's lifecycle.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_history);
        // A save told of before the page has its view is shown once it has one.
        OfflineWeatherFragment saved = OfflineWeatherFragment.newInstance(1);
        // Capping the fragment at CREATED leaves it without a view. sendBroadcastSync delivers to
        // registered receivers before it returns, so the save notice arrives while there is no
        // view.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, saved)
                .setMaxLifecycle(saved, Lifecycle.State.CREATED).commitNow();
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.ubiris.dija.BROADCAST_WEATHER_SAVED"));
        // Raising the cap to RESUMED creates the view, and the list must then show the record
        // announced earlier.
        activity.getSupportFragmentManager().beginTransaction()
                .setMaxLifecycle(saved, Lifecycle.State.RESUMED).commitNow();
        idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // Only the one type-1 record, D026, belongs on the saved page.
        assertEquals(1, list.getAdapter().getItemCount());

        // A tap starts WeatherActivity with the record's id and its stored data string as extras.
        row(list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D026", intent.getStringExtra(WeatherActivity.EXTRA_ID));
        assertEquals("saved D026", intent.getStringExtra(WeatherActivity.EXTRA_DATA));

        ((Toolbar) row(list, 0).findViewById(R.id.menu)).getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty saved list shows the no-saved text in the warning.
        assertEquals(app.getString(R.string.weather_no_saved),
                ((TextView) activity.findViewById(R.id.warning_text)).getText().toString());
    }
}

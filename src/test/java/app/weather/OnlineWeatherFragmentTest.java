/*
 * Robolectric tests that drive OnlineWeatherFragment through its real views against a local
 * weather API server. setUp starts that server, loads the service, stores a last location and
 * builds a bare AppCompatActivity from the history layout with a floating button added, because
 * the fragment looks up the toolbar and the button in its host. show() attaches each page in a
 * container of its own and runs the main looper, so lists are filled before any assertion. The
 * tests then search, filter, favourite, swipe and tap, and read back the saved state through
 * WeatherFavorites, using reflection where the fragment offers no public hook.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evvirel.twmtcast.R;
import com.evvirel.twmtcast.app.WeatherActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import app.dialog.FilterDialogFragment;
import app.settings.AppPreferences;
import app.settings.WeatherFavorites;
import app.util.AwaitCallback;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineWeatherFragmentTest {
    /**
     * The same Application is handed to the preference helpers, so the tests read back exactly the
     * store the fragment writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started before the service is loaded and is stopped in tearDown, so
        // each test gets its own.
        api = AwaitCallback.startServer(app);
        AwaitCallback.loadService(app);
        // Beside Stone Drum Peak (D028); Pine Saddle (D027) is the next nearest.
        Location here = new Location("test");
        here.setLatitude(24.10);
        here.setLongitude(121.26);
        // The distance order asserted in the first test is measured from this stored point.
        AppPreferences.saveLastLocation(app, here);

        // The spot-weather screen's parts that the lists use: toolbar, floating button.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The layout supplies R.id.toolbar and R.id.container; making the toolbar the support
        // action bar is what lets the fragments' option menus appear in it, where the search view
        // is later found.
        activity.setContentView(R.layout.activity_history);
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        // The button is added as a sibling of the container with the id R.id.fab, so
        // activity.findViewById(R.id.fab) reaches it; clicking it opens the filter dialog.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.container).getParent();
        FloatingActionButton fab = new FloatingActionButton(activity);
        fab.setId(R.id.fab);
        root.addView(fab);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Each call makes a new FrameLayout with a generated id, so two pages can sit in
     * R.id.container at once; the fixed 400-pixel height lets the list lay out some rows, since
     * findViewHolderForAdapterPosition only finds rows that are laid out.
     */
    private RecyclerView show(OnlineWeatherFragment fragment) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        ((ViewGroup) activity.findViewById(R.id.container)).addView(container,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        idle();
        return fragment.getView().findViewById(R.id.list);
    }

    /**
     * Runs only what is queued on the main looper now; answers that arrive later from the server
     * need the idle-and-sleep loops used below.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws a NullPointerException when the row at that position is not laid out, because the
     * holder lookup then returns null.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsPointsByDistanceSearchesFiltersAndKeepsFavorites() throws Exception {
        // The filtered page, given an empty tag list, lists all 16 points; the favourites page
        // starts empty because nothing has been saved yet.
        RecyclerView list = show(OnlineWeatherFragment.newFilteredInstance(Collections.emptyList()));
        // As on a pager, only the page in front adds its menu.
        OnlineWeatherFragment favoritesPage = OnlineWeatherFragment.newInstance();
        favoritesPage.setMenuVisibility(false);
        RecyclerView favorites = show(favoritesPage);
        // Rows are ordered by distance from the saved location, so the two nearest points fill
        // rows 0 and 1.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Stone Drum Peak", text(list, 0, R.id.name).getText().toString());
        assertEquals("Pine Saddle", text(list, 1, R.id.name).getText().toString());
        assertEquals(View.VISIBLE, text(list, 0, R.id.distance).getVisibility());
        assertEquals("Junior hundred peaks, Class 3 tri-points, Day hike, Central Range",
                text(list, 0, R.id.tags).getText().toString());
        assertEquals(0, favorites.getAdapter().getItemCount());

        // A submitted search matches the name, the aka or the native name.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // Passing true submits the query rather than only typing it, and "drum" leaves one row.
        search.setQuery("drum", true);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // The filter dialog saves and applies the checked tags, and clears the search.
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The dialog fragment is found by the tag "FilterDialogFragment"; its AlertDialog exposes
        // both the checkboxes and the buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FilterDialogFragment")).getDialog();
        dialog.findViewById(R.id.scenic_spots).performClick();
        assertFalse(dialog.findViewById(R.id.hundred_peak).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Set.equals compares contents only, so the saved set must hold exactly the one checked
        // tag and nothing else.
        assertEquals(Collections.singleton("Scenic spots"), WeatherFavorites.getFilters(app));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Highland Tea Farm", text(list, 0, R.id.name).getText().toString());

        // The heart adds a favourite; the favourites page follows and the set is saved.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        idle();
        assertEquals(Collections.singleton("E014"), WeatherFavorites.getFavorites(app));
        assertEquals(1, favorites.getAdapter().getItemCount());

        // A swipe removes it from the saved set; undo puts it back.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(favorites.getItemDecorationAt(1));
        swipe.onSwiped(favorites.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertTrue(WeatherFavorites.getFavorites(app).isEmpty());
        // The snackbar's action button is found through the activity, so the snackbar has to be
        // shown inside this activity's view tree.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(1, favorites.getAdapter().getItemCount());
        assertEquals(Collections.singleton("E014"), WeatherFavorites.getFavorites(app));

        // A tap fetches the point's weather and opens the weather screen.
        favorites.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The weather fetch answers asynchronously, so the loop idles and sleeps for up to 10
        // seconds until an activity start is recorded; peek leaves the intent in the queue for the
        // assertion that follows.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        assertEquals("E014", shadowOf(activity).getNextStartedActivity().getStringExtra(WeatherActivity.EXTRA_ID));
    }

    @Test
    public void filterDialogKeepsTheGivenTagsThroughARecreation() {
        // recreate() destroys and rebuilds the activity, so the dialog's checkboxes can only come
        // back from saved instance state.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // A special peak beside both hundred-peak lists, as the dialog lets a user check them.
        String[] tags = {"Five peaks", "Hundred peaks", "Junior hundred peaks", "Mountains"};
        FilterDialogFragment.show(controller.get(), tags);
        idle();
        controller.recreate();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("FilterDialogFragment")).getDialog();
        assertTrue(((CompoundButton) dialog.findViewById(R.id.five_peaks)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // TreeSet is used just to build a set of the four tags; set equality does not depend on
        // order or on the set's class.
        assertEquals(new TreeSet<>(Arrays.asList(tags)), WeatherFavorites.getFilters(app));
    }

    @Test
    public void aMetadataRefreshThatEndsAfterThePageIsGoneIsDropped() throws Exception {
        // The field's object is taken before the refresh, and the loop waits until a different
        // object is stored, which shows the answer was handled after the page was removed.
        OnlineWeatherFragment page = OnlineWeatherFragment.newFilteredInstance(Collections.emptyList());
        show(page);
        Field metadata = OnlineWeatherFragment.class.getDeclaredField("metadata");
        metadata.setAccessible(true);
        Object shown = metadata.get(page);
        page.onRefresh();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        long end = System.currentTimeMillis() + 10000;
        // The loop fails with "no metadata" once 10 seconds pass without a new object.
        while (metadata.get(page) == shown) {
            assertTrue("no metadata", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
        // RestfulClient logs what a callback throws as an error.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.type == Log.ERROR));
    }
}

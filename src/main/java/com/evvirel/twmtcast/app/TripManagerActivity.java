/*
 * Hosts the trip screens: a two-page pager with a current-trip forecast page and an all-trips
 * page, shown as tabs in portrait or as a toolbar spinner in landscape, plus a navigation drawer
 * and a floating button. Stored trips come from TripDataHelper. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, re-reads the current trip and refreshes
 * the button icon whenever trips are created, updated or deleted, or get a new forecast.
 * selectedPage is set by the pager listener and decides the button icon, what a button tap does,
 * and whether the forecast time is shown. With no stored trips but with weather points loaded, a
 * prompt offers to insert two sample trips, and each inserted trip is announced by broadcast.
 */
package com.evvirel.twmtcast.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evvirel.twmtcast.R;

import app.adapter.ToolbarSpinnerAdapter;
import app.dialog.AboutDialogFragment;
import app.dialog.PromptDialogFragment;
import app.dialog.TripEditor;
import model.Checkpoint;
import model.Trip;
import data.store.TripDataHelper;
import ui.AllTripsFragment;
import app.weather.NavigationDrawerManager;
import app.weather.TripForecastFragment;
import weather.WeatherService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripManagerActivity extends AppCompatActivity implements PromptDialogFragment.PromptResultListener {

    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private NavigationDrawerManager navigationHelper;
    /**
     * Index of the page in view: 0 for the current-trip forecast and 1 for all trips. It starts at
     * 0 and changes only in the pager's page listener.
     */
    private int selectedPage;
    private FloatingActionButton fab;
    /**
     * Formats the forecast time in the default locale's time style, used when the forecast is from
     * today.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance();
    /**
     * Restored in onCreate and may be null when no weather data is available, so each use here
     * checks for null first.
     */
    private WeatherService weatherService;
    private TripDataHelper tripStore;
    private LocalBroadcastManager broadcastManager;
    /**
     * The trip the store reports as current, or null. It is read in onCreate and again on every
     * received trip broadcast, and it picks the button icon and action on page 0.
     */
    private Trip currentTrip;
    /**
     * Stays null until a forecast-update broadcast for the current trip carries a positive time,
     * so no update time is shown before then.
     */
    private Date lastForecastTime;

    /**
     * Handles the four actions registered in onCreate. Each action first re-reads the current
     * trip, because any of them may have changed it.
     */
    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentTrip = tripStore.getCurrentTrip();
            updateFabIcon();
            if ("com.ubiris.dija.BROADCAST_TRIP_CREATED".equals(intent.getAction())) {
                Trip trip = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                // A newly created trip with no checkpoints opens straight in TripActivity so it
                // can be filled in. The sample trips already have checkpoints, so they are not
                // opened.
                if (trip.getCheckpoints().isEmpty()) {
                    // Empty trip created.
                    Intent tripIntent = new Intent(context, TripActivity.class);
                    tripIntent.putExtra(TripActivity.EXTRA_TRIP_KEY, trip);
                    startActivity(tripIntent);
                }
            } else if ("com.ubiris.dija.BROADCAST_TRIP_FORECAST_UPDATED".equals(intent.getAction())) {
                // Forecast updates are only noted for the current trip, matched by id. A missing
                // time extra reads as the default 0 and is ignored, like any non-positive time.
                if (currentTrip != null) {
                    Trip trip = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                    if (trip.getId() == currentTrip.getId()) {
                        long timeInMillis = intent.getLongExtra("com.ubiris.dija.EXTRA_TIME", 0);
                        if (timeInMillis > 0) {
                            lastForecastTime = new Date(timeInMillis);
                            showLastUpdated();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResult(int requestCode, int resultCode) {
        // Request code 1000 belongs to the sample-trip prompt raised in onCreate, and only its OK
        // result inserts the two trips. Each trip is stored before it is broadcast as created, so
        // tripReceiver's re-read of the current trip sees it.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Trip[] trips = new Trip[]{createWeekendTrip(), createBackcountryTrip()};
            for (Trip trip : trips) {
                tripStore.insertTrip(trip);
                Intent intent = new Intent("com.ubiris.dija.BROADCAST_TRIP_CREATED");
                intent.putExtra("com.ubiris.dija.EXTRA_TRIP", trip);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Supplies the two fixed pages. Titles and fragments use the same positions 0 and 1 that
     * selectedPage holds.
     */
    public class TripPagerAdapter extends FragmentPagerAdapter {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Collects the page titles in position order, for example [highlight_trip text, all_trip
         * text], for the landscape spinner.
         */
        private List<String> getTitles() {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                titles.add(String.valueOf(getPageTitle(i)));
            }
            return titles;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.highlight_trip);
                case 1:
                    return getString(R.string.all_trip);
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TripForecastFragment.newCurrentInstance();
                case 1:
                    return AllTripsFragment.newInstance();
                default:
                    return null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These helpers are created before any listener or receiver that uses them is set up.
        weatherService = WeatherService.restore(this);
        tripStore = new TripDataHelper(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setContentView(R.layout.activity_trip_manager);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state once it is
        // attached.
        drawerToggle.syncState();

        navigationHelper = new NavigationDrawerManager(this);
        navigationHelper.init(R.id.nav_view, R.id.drawer_layout);

        // Create the adapter that will return a fragment for each of the two sections of the activity.
        final TripPagerAdapter pagerAdapter = new TripPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter (and its tabs in portrait, or spinner in landscape).
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // Each page change updates selectedPage, then the button icon, and then shows the forecast
        // time if page 0 is now in view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                updateFabIcon();
                showLastUpdated();
            }
        });

        final Spinner spinner = findViewById(R.id.spinner);
        TabLayout tabLayout = findViewById(R.id.tabs);

        // Any orientation other than landscape uses tabs bound to the pager. Landscape clears the
        // title, hides the tabs and lists the page titles in the toolbar spinner.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setTitle(R.string.trip_weather);
            spinner.setVisibility(View.GONE);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            setTitle(null);
            tabLayout.setVisibility(View.GONE);

            // Add pages' titles to the spinner.
            ToolbarSpinnerAdapter spinnerAdapter = new ToolbarSpinnerAdapter(this, pagerAdapter.getTitles());
            spinner.setAdapter(spinnerAdapter);

            // Keep the spinner and the ViewPager in sync.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    viewPager.setCurrentItem(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The spinner moves the pager, and this listener moves the spinner when the pager is
            // swiped, so both always show the same page.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageSelected(int position) {
                    spinner.setSelection(position);
                }
            });
        }

        // Floating action button opens the trip editor.
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onFabClick);

        // The prompt appears only when there are no stored trips and weather points are loaded.
        // Its answer returns through onResult with request code 1000.
        if (tripStore.countTrips() <= 0) {
            if (weatherService != null && weatherService.getPoints().size() > 0) {
                // No trips stored yet, and weather data is available.
                PromptDialogFragment.newBuilder(this).setMessage(R.string.sample_trip_prompt)
                        .requestResult(1000).setPositiveButton(android.R.string.ok, Activity.RESULT_OK)
                        .setNegativeButton(android.R.string.cancel, Activity.RESULT_CANCELED).show();
            }
        }

        // The current trip is read before the receiver is registered, so the button icon is
        // correct from the start.
        currentTrip = tripStore.getCurrentTrip();
        updateFabIcon();
        // Updated and deleted trips only refresh currentTrip and the icon. Created and
        // forecast-updated trips get further handling in the receiver.
        IntentFilter tripFilter = new IntentFilter();
        tripFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_CREATED");
        tripFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
        tripFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_DELETED");
        tripFilter.addAction("com.ubiris.dija.BROADCAST_TRIP_FORECAST_UPDATED");
        broadcastManager.registerReceiver(tripReceiver, tripFilter);
    }

    /**
     * Sample trip dated today. Calendar months are 0-based, so one is added: in March, MONTH is 2
     * and the trip gets month 3. Checkpoints are added in the order listed.
     */
    private Trip createWeekendTrip() {
        Calendar today = Calendar.getInstance();
        Trip trip = new Trip(getString(R.string.sample_trip_weekend),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        trip.getCheckpoints().add(new Checkpoint("D027", 1, 8));
        trip.getCheckpoints().add(new Checkpoint("D029", 1, 12));
        trip.getCheckpoints().add(new Checkpoint("D028", 1, 15));
        trip.getCheckpoints().add(new Checkpoint("D087", 2, 12));
        return trip;
    }

    private Trip createBackcountryTrip() {
        Calendar day3 = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over the month and year, so 30 December plus three days
        // gives 2 January of the next year.
        day3.add(Calendar.DAY_OF_YEAR, 3);
        Trip trip = new Trip(getString(R.string.sample_trip_backcountry),
                day3.get(Calendar.YEAR), day3.get(Calendar.MONTH) + 1, day3.get(Calendar.DAY_OF_MONTH));
        trip.getCheckpoints().add(new Checkpoint("E013", 1, 8));
        trip.getCheckpoints().add(new Checkpoint("E014", 1, 12));
        trip.getCheckpoints().add(new Checkpoint("D081", 1, 15));
        trip.getCheckpoints().add(new Checkpoint("E014", 1, 16));
        trip.getCheckpoints().add(new Checkpoint("D035", 2, 10));
        trip.getCheckpoints().add(new Checkpoint("D057", 2, 15));
        trip.getCheckpoints().add(new Checkpoint("D060", 2, 16));
        trip.getCheckpoints().add(new Checkpoint("D080", 3, 8));
        trip.getCheckpoints().add(new Checkpoint("D082", 3, 10));
        trip.getCheckpoints().add(new Checkpoint("D026", 3, 14));
        trip.getCheckpoints().add(new Checkpoint("E014", 4, 6));
        trip.getCheckpoints().add(new Checkpoint("D083", 4, 11));
        trip.getCheckpoints().add(new Checkpoint("E013", 4, 14));
        return trip;
    }

    /**
     * Page 0 shows an edit icon when a current trip exists and an add icon otherwise, and page 1
     * always shows add. Any other page index leaves the icon as it was.
     */
    private void updateFabIcon() {
        switch (selectedPage) {
            case 0:
                if (currentTrip != null) {
                    fab.setImageResource(R.drawable.ic_edit_white_48dp);
                } else {
                    fab.setImageResource(R.drawable.ic_add_white_48dp);
                }
                break;
            case 1:
                fab.setImageResource(R.drawable.ic_add_white_48dp);
        }
    }

    private void onFabClick(View v) {
        openTripEditor();
    }

    private void openTripEditor() {
        // Without weather points no trip can be edited, so a snackbar says why and nothing opens.
        if (weatherService == null || weatherService.getPoints().isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), R.string.weather_no_metadata_message, Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }

        // On page 0 with a current trip, TripActivity opens on that trip. With no current trip,
        // case 0 falls through to case 1 and the editor dialog opens to create one, which matches
        // the add icon.
        switch (selectedPage) {
            case 0:
                if (currentTrip != null) {
                    Intent intent = new Intent(this, TripActivity.class);
                    intent.putExtra(TripActivity.EXTRA_TRIP_KEY, currentTrip);
                    startActivity(intent);
                    break;
                }
            case 1:
                TripEditor.show(getSupportFragmentManager());
        }
    }

    private void showLastUpdated() {
        // Show last updated date.
        if (lastForecastTime != null && selectedPage == 0) {
            String updateMessage;
            if (DateUtils.isToday(lastForecastTime.getTime())) {
                updateMessage = getString(R.string.data_time, timeFormat.format(lastForecastTime));
            } else {
                updateMessage = getString(R.string.data_time, DateUtils.getRelativeTimeSpanString(
                        lastForecastTime.getTime(), System.currentTimeMillis(), 0,
                        DateUtils.FORMAT_ABBREV_ALL)
                );
            }
            Snackbar.make(findViewById(android.R.id.content), updateMessage, Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trip_manager, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver before closing the store it reads from, so no trip broadcast
        // reaches a closed store.
        broadcastManager.unregisterReceiver(tripReceiver);
        tripStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes this activity instead of opening another screen.
                finish();
                return true;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.about:
                AboutDialogFragment.show(getSupportFragmentManager());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The drawer manager refreshes its menu each time the options menu is prepared.
        navigationHelper.updateMenu();
        return super.onPrepareOptionsMenu(menu);
    }
}

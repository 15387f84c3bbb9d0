/*
 * Shows one trip on a two-page ViewPager, itinerary and forecast, with tabs in portrait and a
 * toolbar spinner in landscape. The trip comes from the launching intent on a fresh start and from
 * saved state after recreation. It is replaced only when a trip-updated local broadcast carries
 * the same id, which also refreshes the title. A forecast-updated broadcast records when the data
 * was produced, and a snackbar reports that time while the forecast page is shown. Broadcasts are
 * received only between onStart and onStop.
 */
package com.evvirel.twmtcast.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ToolbarSpinnerAdapter;
import app.dialog.TripEditor;
import app.weather.TripCheckpointFragment;
import app.weather.TripForecastFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evvirel.twmtcast.R;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import model.Trip;

public class TripActivity extends AppCompatActivity
{
    /**
     * Serves as both the launch intent extra and the saved-state key, so both paths read the trip
     * the same way.
     */
    public static final String EXTRA_TRIP_KEY = TripActivity.class.getName()+".EXTRA_TRIP";

    private ViewPager viewPager;
    private Toolbar toolbar;
    private LocalBroadcastManager broadcaster;
    private Trip trip;
    /**
     * Null until a forecast-updated broadcast for this trip carries a positive time.
     */
    private Date forecastTime;
    private DateFormat timeFormat = DateFormat.getTimeInstance();
    private DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Tracks the selected page for showDataTimeSnackbar; page 1 is the forecast page.
     */
    private int currentPage = 0;

    private void updateTitle()
    {
        setTitle(trip.getName());
        // trip.getDate() is read as epoch milliseconds, and the subtitle combines that date,
        // formatted for the default locale, with the trip's day count.
        toolbar.setSubtitle(getString(R.string.trip_subtitle, dateFormat.format(new Date(trip.getDate())), trip.getDays()));
    }

    private void enableHomeUp()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called both when forecast data arrives and when a page is selected. The time therefore
     * appears on arrival if the forecast page is showing, or later when the user switches to it. A
     * time from today shows as a clock time, and an older one as an abbreviated span relative to
     * now.
     */
    private void showDataTimeSnackbar()
    {
        if (forecastTime == null || currentPage != 1)
        {
            return;
        }
        String text = null;
        if (DateUtils.isToday(forecastTime.getTime()))
        {
            text = getString(R.string.data_time, timeFormat.format(forecastTime));
        }
        else
        {
            text = getString(R.string.data_time, DateUtils.getRelativeTimeSpanString(forecastTime.getTime(), System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL));
        }
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private BroadcastReceiver updateReceiver =  new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ubiris.dija.BROADCAST_TRIP_UPDATED".equals(action))
            {
                Trip tmp = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                // Broadcasts about other trips are ignored by comparing ids.
                if (tmp.getId() == trip.getId())
                {
                    trip = tmp;
                    updateTitle();
                }
            }
            else if ("com.ubiris.dija.BROADCAST_TRIP_FORECAST_UPDATED".equals(action))
            {
                Trip tmp = intent.getParcelableExtra("com.ubiris.dija.EXTRA_TRIP");
                if (tmp.getId() == trip.getId())
                {
                    // A missing extra reads as 0 and is skipped, as is any non-positive time.
                    long time = intent.getLongExtra("com.ubiris.dija.EXTRA_TIME", 0);
                    if (time > 0)
                    {
                        forecastTime = new Date(time);
                        showDataTimeSnackbar();
                    }
                }
            }
        }
    };

    public class TripPagerAdapter extends FragmentPagerAdapter
    {
        public TripPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Positions must match the titles in getPageTitle. The landscape spinner labels are built
         * from getPageTitle(0) and getPageTitle(1).
         */
        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return TripCheckpointFragment.newInstance(trip);
                case 1:
                    return TripForecastFragment.newTripInstance(trip);
            }
            return null;
        }

        @Override
        public int getCount()
        {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.itinerary);
                case 1:
                    return getString(R.string.trip_forecast);
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcaster = LocalBroadcastManager.getInstance(this);

        setContentView(R.layout.activity_trip);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUp();

        TripPagerAdapter pagerAdapter = new TripPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The first of up to three page listeners. It records the page before calling
        // showDataTimeSnackbar, which depends on currentPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
                showDataTimeSnackbar();
            }
        });

        // In landscape, adds a spinner built from the adapter's two titles and a second listener
        // that keeps the spinner in step when pages are swiped.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }
        else
        {
            final Spinner spinner = findViewById(R.id.spinner);
            spinner.setAdapter(new ToolbarSpinnerAdapter(
                    TripActivity.this,
                    java.util.Arrays.asList(pagerAdapter.getPageTitle(0).toString(),
                            pagerAdapter.getPageTitle(1).toString())));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    viewPager.setCurrentItem(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    spinner.setSelection(position);
                }
            });
        }

        // Must run before updateTitle and before any page selection, because both read trip.
        if (savedInstanceState == null)
        {
            trip = getIntent().getParcelableExtra(EXTRA_TRIP_KEY);
        }
        else
        {
            trip = savedInstanceState.getParcelable(EXTRA_TRIP_KEY);
        }
        updateTitle();

        FloatingActionButton fab = findViewById(R.id.fab);
        // Page 0 shows the fab, and page 1 hides it only when the trip has more than one
        // checkpoint. For example, with a single checkpoint the fab stays visible after moving to
        // the forecast page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                if (i == 0)
                {
                    fab.show();
                }
                else if (i == 1 && trip.getCheckpoints().size() > 1)
                {
                    fab.hide();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up navigation behaves the same as Back.
                onBackPressed();
                return true;
            case R.id.edit:
                // trip is replaced only in updateReceiver, so this screen shows an edit only once
                // a trip-updated broadcast arrives.
                TripEditor.show(getSupportFragmentManager(), trip);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the current trip, including any update received by broadcast, so recreation does
        // not fall back to the launch extra.
        outState.putParcelable(EXTRA_TRIP_KEY, trip);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ubiris.dija.BROADCAST_TRIP_UPDATED");
        filter.addAction("com.ubiris.dija.BROADCAST_TRIP_FORECAST_UPDATED");
        // While the activity is stopped no updates are heard, so a forecast time sent during that
        // period is missed.
        broadcaster.registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        broadcaster.unregisterReceiver(updateReceiver);
    }
}

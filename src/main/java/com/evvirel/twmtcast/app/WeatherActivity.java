/*
 * Shows the weather for one location passed in by intent. The id selects a destination from the
 * restored WeatherService to set the title and subtitle, and the extra data string goes to each of
 * three pages: summary, per-3-hours and daily. The pages appear as tabs in portrait or in a
 * toolbar spinner in landscape. The menu saves the location's forecast through
 * WeatherForecastStore and toggles the id in the stored favorites set. After a change it sends a
 * local broadcast and rebuilds the menu, so onPrepareOptionsMenu can refresh the icons. onStart
 * shows a warning dialog when there is no weather data or the extra data fails to decode.
 */
package com.evvirel.twmtcast.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evvirel.twmtcast.R;

import app.adapter.ToolbarSpinnerAdapter;
import app.dialog.WarningDialogFragment;
import model.Destination;
import app.settings.WeatherFavorites;
import data.store.WeatherForecastStore;
import app.weather.WeatherForecastFragment;
import app.weather.WeatherPer3HoursFragment;
import app.weather.WeatherSummaryFragment;
import app.util.WidgetHelper;
import weather.WeatherService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WeatherActivity extends AppCompatActivity {
    /**
     * The keys are prefixed with this class's name, so they stay separate from other screens'
     * extras.
     */
    public static final String EXTRA_ID = WeatherActivity.class.getName() + ".EXTRA_ID";
    public static final String EXTRA_NAME = WeatherActivity.class.getName() + ".EXTRA_NAME";
    public static final String EXTRA_DATA = WeatherActivity.class.getName() + ".EXTRA_DATA";

    /**
     * Read from the intent in onCreate and null if the extra is absent. It is the key for the
     * point lookup, the save and the favorites set.
     */
    private String weatherId;
    private String weatherName;
    /**
     * These names are filled only when the destination is found, and they are passed as they are,
     * nulls included, to saveLocationRecord.
     */
    private String nativeName;
    private String alsoKnownAs;
    private String extraData;
    private WeatherService weatherService;
    private WeatherForecastStore forecastStore;
    private WidgetHelper menuHelper;
    private LocalBroadcastManager broadcastManager;

    /**
     * This helper and enableHomeUp do nothing when no support action bar is set.
     */
    private void setSubtitleText(CharSequence text) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(text);
        }
    }

    private void enableHomeUp() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Three fixed pages. Positions 0 to 2 give both the titles and the fragments, and every
     * fragment gets the same extraData.
     */
    public class WeatherPagerAdapter extends FragmentPagerAdapter {

        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<String> getTitles() {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                titles.add(String.valueOf(getPageTitle(i)));
            }
            return titles;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.weather_summary);
                case 1:
                    return getString(R.string.weather_per3hours);
                case 2:
                    return getString(R.string.weather_daily);
                default:
                    return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Only the summary page also gets the destination name, which is null if the
                    // destination was not found.
                    return WeatherSummaryFragment.newInstance(weatherName, extraData);
                case 1:
                    return WeatherPer3HoursFragment.newInstance(extraData);
                case 2:
                    return WeatherForecastFragment.newInstance(extraData);
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set a Toolbar to replace the ActionBar, before the subtitle is set on it.
        setContentView(R.layout.activity_weather);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        weatherService = WeatherService.restore(this);
        // Missing extras leave weatherId and extraData null, and those nulls are passed on to the
        // pages, the store and the favorites set.
        weatherId = getIntent().getStringExtra(EXTRA_ID);
        extraData = getIntent().getStringExtra(EXTRA_DATA);
        // With no restored weather data, or an id it does not know, the title, native name and alias
        // lookups are skipped and those fields stay null.
        Destination destination = weatherService != null ? weatherService.getPoint(weatherId) : null;
        if (destination != null) {
            weatherName = destination.getName();
            setTitle(weatherName);
            nativeName = destination.getNativeName();
            alsoKnownAs = destination.getAlias();
            if (nativeName != null) {
                if (alsoKnownAs == null) {
                    setSubtitleText(nativeName);
                } else {
                    // Native name "A" with alias "B" gives "A " followed by the weather_target_aka
                    // text formatted with "B".
                    setSubtitleText(nativeName + " " + getString(R.string.weather_target_aka, alsoKnownAs));
                }
            } else if (alsoKnownAs != null) {
                setSubtitleText(alsoKnownAs);
            }
        }

        enableHomeUp();
        menuHelper = new WidgetHelper(this);
        // The menu callbacks use menuHelper and forecastStore, so both are created here before the
        // options menu is built.
        forecastStore = new WeatherForecastStore(this);

        // Create the adapter that will return a fragment for each of the three primary sections of the activity.
        final WeatherPagerAdapter pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter (and its tabs in portrait, or spinner in landscape).
        final ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // Portrait gets tabs and landscape gets the spinner, but unlike the trip screen the title
        // is left as it is in both cases.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            final Spinner spinner = findViewById(R.id.spinner);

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
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Moves the spinner when the pager is swiped, matching the spinner listener that moves
            // the pager.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
                @Override
                public void onPageSelected(int position) {
                    spinner.setSelection(position);
                }
            });
        }

        // The name extra sets the final title and replaces the destination name set above. A
        // missing extra sets the title to null.
        setTitle(getIntent().getStringExtra(EXTRA_NAME));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the store opened in onCreate.
        forecastStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts like the back button and returns to the screen below this one.
                onBackPressed();
                return true;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.save:
                // The save is confirmed, told to the saved list and the menu rebuilt only when it
                // succeeds. The rebuild lets onPrepareOptionsMenu disable the save item.
                if (forecastStore.saveLocationRecord(weatherId, weatherName, nativeName, alsoKnownAs, extraData)) {
                    Log.d("Weather", "Weather forecast saved: " + weatherId);
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.weather_saved, weatherName), Snackbar.LENGTH_LONG)
                            .show();
                    broadcastManager.sendBroadcast(new Intent("com.ubiris.dija.BROADCAST_WEATHER_SAVED"));
                    invalidateOptionsMenu();
                }
                return true;
            case R.id.favorite:
                // The favorites set is read, changed and written back as a whole, and the
                // broadcast names the id and whether it was added or removed. For example, with
                // favorites {a, b}, tapping on b saves {a} and sends the removed action.
                Set<String> favorites = WeatherFavorites.getFavorites(this);
                Intent broadcast;
                if (favorites.contains(weatherId)) {
                    favorites.remove(weatherId);
                    broadcast = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_REMOVED");
                } else {
                    favorites.add(weatherId);
                    broadcast = new Intent("com.ubiris.dija.BROADCAST_WEATHER_FAVORITE_ADDED");
                }
                WeatherFavorites.saveFavorites(this, favorites);
                broadcast.putExtra("com.ubiris.dija.EXTRA_ID", weatherId);
                broadcastManager.sendBroadcast(broadcast);
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenu = menu.findItem(R.id.save);
        // The last argument is true only while no forecast is stored yet for this id and extra
        // data.
        boolean saved = forecastStore.hasForecast(weatherId, extraData);
        menuHelper.setMenuIcon(saveMenu, R.drawable.ic_save_white_24dp, !saved);

        MenuItem favMenu = menu.findItem(R.id.favorite);
        Set<String> favorites = WeatherFavorites.getFavorites(this);
        // The favorite item's icon and title name the action a tap would take: remove if the id is
        // already a favorite, and add otherwise.
        if (favorites.contains(weatherId)) {
            favMenu.setIcon(R.drawable.ic_favorite_white_24dp);
            favMenu.setTitle(R.string.weather_remove_favorite);
        } else {
            favMenu.setIcon(R.drawable.ic_favorite_border_white_24dp);
            favMenu.setTitle(R.string.weather_add_favorite);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no restored weather data, a warning is shown and decoding is skipped. Otherwise
        // extraData is decoded only to check that it decodes, and the menu is rebuilt. Any
        // exception shows a warning dialog with its message and the exception.
        try {
            if (weatherService == null) {
                WarningDialogFragment.show(this, null, getString(R.string.weather_no_metadata_message), null, true);
            } else {
                WeatherService.decodeWeather(extraData);
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            Log.e("Weather", "Failed to decode weather: " + extraData, e);
            WarningDialogFragment.show(this, getString(R.string.weather_decode_error_title), e.getMessage(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Hosts the spot-weather screen: a four-page ViewPager (map, realtime, favorites, offline)
 * switched by tabs in portrait or by a toolbar spinner in landscape, plus a navigation drawer and
 * banner and interstitial ads. A location is looked up through the fused provider after permission
 * and settings checks, saved, and sent to the pages as a local broadcast; a cached location stands
 * in when the lookup fails. One receiver serves two registrations: system locale and connectivity
 * broadcasts from onCreate to onDestroy, and the local show-on-map broadcast from onStart to
 * onStop. Ads are rebuilt through reloadAds whenever wifi state or the ad preferences change,
 * because the chosen ad unit depends on both.
 */
package com.evvirel.twmtcast.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ToolbarSpinnerAdapter;
import app.dialog.AboutDialogFragment;
import app.settings.AppPreferences;
import app.settings.WeatherFavorites;
import app.util.NetworkUtils;
import app.weather.NavigationDrawerManager;
import app.weather.OfflineWeatherFragment;
import app.weather.OnlineWeatherFragment;
import app.weather.WeatherMapFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.evvirel.twmtcast.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpotWeatherActivity extends AppCompatActivity
{
    /**
     * Request codes must stay distinct, because onActivityResult routes on REQUEST_GPS_SETTING and
     * REQUEST_INTERSTITIAL and onRequestPermissionsResult routes on REQUEST_PERMISSIONS_LOCATION.
     */
    private static final int REQUEST_GPS_SETTING = 4;
    private static final int REQUEST_PERMISSIONS_LOCATION = 1;
    private static final int REQUEST_INTERSTITIAL = 5;

    private LocalBroadcastManager broadcaster;
    private FusedLocationProviderClient locationClient;
    private Spinner spinner;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private NavigationDrawerManager navigationHelper;
    /**
     * Built once in onCreate and reused for every banner, so loadBannerAd must not run before
     * onCreate has set it.
     */
    private LinearLayout.LayoutParams adLayoutParams;
    /**
     * Null until a load succeeds; a failed load or reloadAds sets it back to null, and onStart
     * shows it only when it is non-null.
     */
    private InterstitialAd interstitialAd;
    private SharedPreferences preferences;
    private AdView adView;
    /**
     * Counts results returned under REQUEST_INTERSTITIAL. onStart shows the interstitial once the
     * count reaches 3 and then resets it to 0; for example, after three such results the next
     * onStart shows the ad and the count starts again.
     */
    private int adShowCount = 0;
    /**
     * Cached wifi state. The receiver compares the old and new values so it reloads ads only on a
     * real change, and both load methods use it to choose the wifi or production ad unit.
     */
    private boolean wifiConnected;

    /**
     * Delivers the location only to receivers registered with LocalBroadcastManager in this
     * process; it does not go to other apps.
     */
    private void broadcastLocation(Location location)
    {
        Log.d("Main", "Broadcasting location: "+ location);
        Intent intent = new Intent("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED");
        intent.putExtra("com.ubiris.dija.EXTRA_LOCATION", location);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Works in stages. Without fine or coarse permission it prompts only when requestPermission is
     * set, then stops; the permission result re-enters with prompting off, so a refusal cannot
     * loop. With permission, checkSettings starts an asynchronous settings check that runs
     * alongside the last-location lookup, not before it. A non-null result is saved and broadcast,
     * and a failed lookup falls back to the cached one. Listeners are tied to this activity, so
     * the Task API drops them when it stops.
     */
    private void requestLocation(boolean requestPermission, boolean checkSettings)
    {
        // Either permission is enough; the method stops only when both are missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            if (requestPermission)
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSIONS_LOCATION);
            }
            return;
        }
        // See if GPS setting if available
        if (checkSettings)
        {
            Log.d("Main", "Checking location setting...");
            // Only the failure path is handled, since a passing check needs no action. The lookup
            // below goes ahead whatever this check returns.
            LocationServices.getSettingsClient(this)
                    .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(LocationRequest.create()).build())
                    .addOnFailureListener(SpotWeatherActivity.this, SpotWeatherActivity.this::onLocationSettingsFailed);
        }
        // Permission has already been granted
        Log.d("Main", "Getting last location...");
        locationClient.getLastLocation()
                .addOnSuccessListener(SpotWeatherActivity.this, SpotWeatherActivity.this::onLastLocation)
                .addOnFailureListener(SpotWeatherActivity.this, SpotWeatherActivity.this::useCachedLocation);
    }

    /**
     * Only exceptions of type ResolvableApiException are acted on; anything else is dropped. A
     * result under REQUEST_GPS_SETTING retries the lookup on RESULT_OK, with no permission prompt
     * and no settings check.
     */
    private void onLocationSettingsFailed(Exception e)
    {
        // GPS is disabled, request user to enable it.
        if (e instanceof ResolvableApiException)
        {
            try
            {
                ResolvableApiException exception = (ResolvableApiException) e;
                // Shows the system dialog that asks the user to turn location on; the answer comes
                // back through onActivityResult.
                exception.startResolutionForResult(SpotWeatherActivity.this, REQUEST_GPS_SETTING);
            }
            catch (IntentSender.SendIntentException ex)
            {
                // Ignore.
            }
        }
    }

    /**
     * A null last location, for example when the device has no recent fix, is dropped without
     * using the cached value; only a failed task reaches useCachedLocation.
     */
    private void onLastLocation(Location location)
    {
        if (location == null)
        {
            return;
        }
        // Saved before broadcasting so that a later failed lookup can replay it through
        // useCachedLocation.
        AppPreferences.saveLastLocation(SpotWeatherActivity.this, location);
        broadcastLocation(location);
    }

    /**
     * Replays the location saved by onLastLocation; if none was ever saved, nothing is broadcast.
     */
    private void useCachedLocation(Exception e)
    {
        Log.d("Main", "Failed to get last location; using cached location...");
        Location location = AppPreferences.getLastLocation(SpotWeatherActivity.this);
        if (location != null)
        {
            broadcastLocation(location);
        }
    }

    /**
     * Shared by two registrations: the system one from onCreate for locale and connectivity, and
     * the local one from onStart for show-on-map, so each action arrives through only one path.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action))
            {
                // The filters are copied into an ArrayList so they can travel as an intent extra,
                // and they are sent again on every locale change.
                ArrayList<String> filters = new ArrayList<>(WeatherFavorites.getFilters(context));
                Intent i = new Intent("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
                i.putExtra("com.ubiris.dija.EXTRA_FILTER", filters);
                broadcaster.sendBroadcast(i);
            }
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                boolean previous = wifiConnected;
                wifiConnected = NetworkUtils.isWifiConnected(context);
                // Reloading only on a change stops every connectivity broadcast from rebuilding
                // the banner. For example, moving from wifi to mobile data switches the ad unit
                // from the wifi one to the production one.
                if (previous != wifiConnected)
                {
                    reloadAds();
                }
            }
            else if ("com.ubiris.dija.BROADCAST_SHOW_ON_MAP".equals(action))
            {
                // Page 0 is the map; selecting it fires the pager listener, which pins the toolbar
                // and starts location tracking.
                viewPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Kept in a field because SharedPreferences does not hold registered listeners strongly, and a
     * listener created inline could be garbage-collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (prefs, key) -> onPreferenceChanged(prefs, key);

    private void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Only the two ad preferences trigger a rebuild; changes to any other key are ignored.
        if (getString(R.string.show_ads_pref).equals(key) ||
            getString(R.string.test_ads_pref).equals(key))
        {
            reloadAds();
        }
    }

    /**
     * Creates a new AdView on each call and appends it to the content layout. Callers must
     * therefore remove any earlier banner first, as reloadAds does, or check that adView is null,
     * as onStart does.
     */
    private void loadBannerAd()
    {
        adView = new AdView(this);
        adView.setAdListener(
                new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error)
                    {
                        Log.e("Ads", error.toString());
                        Toast.makeText(SpotWeatherActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        adView.setAdSize(AdSize.SMART_BANNER);
        String adUnitId = null;
        // Test ads take priority over the network; otherwise wifi selects a different ad unit from
        // mobile data.
        if (AppPreferences.isTestAds(this))
        {
            adUnitId = getString(R.string.ads_id_landing_bottom_banner_test);
        }
        else
        {
            adUnitId = (wifiConnected) ? getString(R.string.ads_id_landing_bottom_banner_wifi) : getString(R.string.ads_id_landing_bottom_banner_prod);
        }
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        LinearLayout  layout = findViewById(R.id.content);
        layout.addView(adView, adLayoutParams);
    }

    private void loadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = null;
        if (AppPreferences.isTestAds(this))
        {
            adUnitId = getString(R.string.ads_id_interstitial_after_forecast_test);
        }
        else
        {
            adUnitId = (wifiConnected) ? getString(R.string.ads_id_interstitial_after_forecast_wifi) : getString(R.string.ads_id_interstitial_after_forecast_prod);
        }
        // Loading is asynchronous, so interstitialAd stays null until onAdLoaded runs.
        InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                Log.d("Ads", adError.toString());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAdLoaded)
            {
                interstitialAd = interstitialAdLoaded;
                Log.i("Ads", "Interstitial ad loaded");
            }
        });
    }

    /**
     * Removes both ads and rebuilds them from the current preferences and wifi state. With ads
     * turned off, it only removes the banner and drops the interstitial. The interstitial is
     * loaded only when ads are on and interstitials are also enabled.
     */
    private void reloadAds()
    {
        Log.d("Main", "Reloading ads.");

        if (adView != null)
        {
            removeBannerAd();
        }
        interstitialAd = null;

        if (AppPreferences.shouldShowAds(this))
        {
            loadBannerAd();
            if (AppPreferences.shouldShowInterstitialAds(this))
            {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Setting adView to null tells onStart and reloadAds that a new banner is needed.
     */
    private void removeBannerAd()
    {
        LinearLayout layout = findViewById(R.id.content);
        layout.removeView(adView);
        adView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_GPS_SETTING:
                if (resultCode == RESULT_OK)
                {
                    // Location is now turned on, so the lookup runs again without prompting or
                    // checking settings.
                    requestLocation(false, false);
                }
                break;
            case REQUEST_INTERSTITIAL:
                adShowCount++;
                break;
            default:
                // Any other request code goes to the superclass, so results for requests that
                // fragments started still reach them.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Drawer first
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both clients are set here, before any later lifecycle callback can call requestLocation
        // or broadcastLocation.
        broadcaster = LocalBroadcastManager.getInstance(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        setContentView(R.layout.activity_spot_weather);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationHelper = new NavigationDrawerManager(this);
        navigationHelper.init(R.id.nav_view, R.id.drawer_layout);
        SpotPagerAdapter pagerAdapter = new SpotPagerAdapter(getSupportFragmentManager());
        // Keeps the spinner, the fab, toolbar scrolling and location tracking in step with the
        // selected page. Pages 0 and 1 show the fab. The map page pins the toolbar and starts
        // tracking. Any other page lets the toolbar scroll away, stops tracking, and requests a
        // one-off location when leaving the map or landing on page 1. For example, moving from
        // page 0 to 2 requests one, 3 to 1 requests one, and 2 to 3 does not.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            // Starts at 0, so the first selection of any non-map page also counts as leaving the
            // map.
            int previousPosition;

            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // In portrait the spinner is hidden, but it is still kept in step with the pager.
                spinner.setSelection(position);
                if (position == 0 || position == 1)
                {
                    fab.show();
                }
                else
                {
                    fab.hide();
                }
                // Request location when return from map
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                if (position == 0)
                {
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
                    broadcaster.sendBroadcast(new Intent("com.ubiris.dija.BROADCAST_START_TRACK_LOCATION"));
                }
                else
                {
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    broadcaster.sendBroadcast(new Intent("com.ubiris.dija.BROADCAST_STOP_TRACK_LOCATION"));
                    if (previousPosition == 0 || position == 1)
                    {
                        requestLocation(false, false);
                    }
                }

                previousPosition = position;
            }
        };
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        spinner = findViewById(R.id.spinner);
        // Landscape replaces the tabs with a toolbar spinner, and its four labels must follow the
        // adapter's page order.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            setTitle(R.string.spot_weather);

            spinner.setVisibility(View.GONE);
        }
        else
        {
            setTitle(null);

            spinner.setAdapter(new ToolbarSpinnerAdapter(
                    SpotWeatherActivity.this,
                    Arrays.asList(getString(R.string.nav_weather_map),
                            getString(R.string.nav_realtime_weather),
                            getString(R.string.nav_favorite_weather),
                            getString(R.string.nav_offline_weather))));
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
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            tabLayout.setupWithViewPager(viewPager);
        }
        else
        {
            tabLayout.setVisibility(View.GONE);
        }

        // The fab and spinner must be assigned before setCurrentItem below, because the page
        // listener uses both.
        fab = findViewById(R.id.fab);

        // A fresh start opens on page 1. A restored activity keeps the pager's saved page, and
        // onRestoreInstanceState syncs the spinner to it.
        if (savedInstanceState == null)
        {
            viewPager.setCurrentItem(1);
        }

        adLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.gravity = Gravity.CENTER;

        preferences = AppPreferences.getPrefs(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        // Read before the first ad load in onStart, so the right ad unit is chosen from the start.
        wifiConnected = NetworkUtils.isWifiConnected(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with the system rather than LocalBroadcastManager because these actions come
        // from the platform; the registration lasts until onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spot_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the two registrations made in onCreate; the local show-on-map registration is
        // removed separately in onStop.
        unregisterReceiver(receiver);
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.history)
        {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.about)
        {
            AboutDialogFragment.show(getSupportFragmentManager());
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        navigationHelper.updateMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_PERMISSIONS_LOCATION:
                // Runs whatever the user chose. After a denial, requestLocation returns early
                // without prompting again; after a grant, it goes on to the settings check and the
                // lookup.
                requestLocation(false, true);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.w("Main", "Congi: "+viewPager.getCurrentItem());
        // Runs after the pager has regained its saved page, so the landscape spinner shows the
        // same page.
        spinner.setSelection(viewPager.getCurrentItem());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Prompts for permission and checks settings on every start, so returning to the screen
        // refreshes the location.
        requestLocation(true, true);

        if (AppPreferences.shouldShowAds(this))
        {
            if (adView == null)
            {
                loadBannerAd();
            }

            if (AppPreferences.shouldShowInterstitialAds(this))
            {
                // An interstitial is shown only when one is loaded and the counter has reached 3,
                // and the next one starts loading straight after it is shown. If none is loaded, a
                // load starts here and showing waits for a later start.
                if (interstitialAd != null)
                {
                    if (adShowCount >= 3)
                    {
                        interstitialAd.show(this);
                        adShowCount = 0;
                        loadInterstitialAd();
                    }
                }
                else
                {
                    loadInterstitialAd();
                }
            }
        }
        else
        {
            // With ads turned off, reloadAds removes any leftover banner and drops the
            // interstitial without loading new ones.
            if (!AppPreferences.shouldShowAds(this))
            {
                reloadAds();
            }
        }
        // Show-on-map requests are heard only while the activity is started; onStop removes this
        // registration.
        broadcaster.registerReceiver(receiver, new IntentFilter("com.ubiris.dija.BROADCAST_SHOW_ON_MAP"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        broadcaster.unregisterReceiver(receiver);
    }

    /**
     * A FragmentPagerAdapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SpotPagerAdapter extends FragmentPagerAdapter
    {
        public SpotPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Positions 0 to 3 must match the titles in getPageTitle, the spinner order and the count
         * in getCount. Any other position yields null.
         */
        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    // Pages 0 and 1 receive the favorites filters as they stand when the fragment
                    // is created. FragmentPagerAdapter calls getItem only when no fragment exists
                    // yet for that position, so later filter changes do not rebuild these
                    // fragments here.
                    return WeatherMapFragment.newInstance(WeatherFavorites.getFilters(SpotWeatherActivity.this));
                case 1:
                    return OnlineWeatherFragment.newFilteredInstance(WeatherFavorites.getFilters(SpotWeatherActivity.this));
                case 2:
                    return OnlineWeatherFragment.newInstance();
                case 3:
                    return OfflineWeatherFragment.newInstance(1);
            }
            return null;
        }

        @Override
        public int getCount()
        {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // These titles feed the portrait tabs and must line up with getItem and with the
            // landscape spinner labels.
            switch (position)
            {
                case 0:
                    return getString(R.string.nav_weather_map);
                case 1:
                    return getString(R.string.nav_realtime_weather);
                case 2:
                    return getString(R.string.nav_favorite_weather);
                case 3:
                    return getString(R.string.nav_offline_weather);
            }
            return null;
        }
    }
}

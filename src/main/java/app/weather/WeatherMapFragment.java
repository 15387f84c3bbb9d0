/*
 * Shows points of interest as weather markers on a Google map, each rendered from an inflated
 * layout with a condition icon and temperature, and reacts to local broadcasts and the options
 * menu. onAttach prepares the broadcast manager, icon loader, icon generator and marker views that
 * onCreate and the drawing code need. onCreate copies the filter from the arguments, loads the
 * points and registers the receiver. loadPois fills pois, poisById and poiTags, then
 * refreshWeather fetches a preview, fills weatherById and either redraws the markers or requests
 * the map. Once the map arrives, onMapReady restores the saved camera and draws the markers.
 * Broadcasts can change the filter, selection and tracking state before or after the map exists,
 * so each path checks map for null.
 */
package app.weather;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evvirel.twmtcast.R;

import app.settings.AppPreferences;
import app.dialog.GetWeatherDialogFragment;
import app.util.BlankCheck;
import app.util.FilterLabels;
import app.util.ResultCallback;
import app.util.WidgetHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import model.Destination;
import forecast.WeatherFormatter;

import weather.WeatherService;

import model.WeatherSnapshot;
import model.WeatherStation;

public class WeatherMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Renders whichever marker layout refreshMarkers last set as its content view into a bitmap;
     * created in onAttach.
     */
    private IconGenerator markerFactory;
    /**
     * Marker layout without a native-name row, inflated once in onAttach and reused, so
     * refreshMarkers rewrites its views for every POI before rendering.
     */
    private View weatherMarkerView;
    /**
     * Marker layout with a native-name row, reused the same way as weatherMarkerView.
     */
    private View weatherMarkerNameView;
    /**
     * Last requested tracking state, kept so onMapReady can apply a request that arrived while map
     * was still null.
     */
    private boolean trackingEnabled;
    /**
     * Extra marker added by showSelectedPoi for a selected POI that the filter hides; null when no
     * such marker was added.
     */
    private Marker selectedMarker;
    private String selectedPoiId;
    /**
     * Null until onMapReady runs; methods that touch the map check for this first.
     */
    private GoogleMap map;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only when WeatherService.restore returns non-null, so refreshWeather does nothing before
     * that.
     */
    private WeatherService weatherRepository;
    private WidgetHelper iconLoader;
    /**
     * True while a preview request is pending; refreshWeather ignores calls in that time, menu
     * refreshes included.
     */
    private boolean loading = false;
    /**
     * Filled from preview stations keyed by station id, but refreshMarkers looks entries up by POI
     * id, so a marker shows weather only when the two ids are equal.
     */
    private Map<String, WeatherStation> weatherById = new TreeMap<>();
    /**
     * Keyed by POI id. The first rendering for a POI is reused until a new preview arrives, which
     * empties the cache.
     */
    private Map<String, BitmapDescriptor> iconCache = new TreeMap<>();
    /**
     * Empty means no filtering; otherwise a POI is drawn only when FilterLabels.containsAll
     * accepts its labels.
     */
    private Set<String> filterIds = new TreeSet<>();
    private List<Destination> pois = new ArrayList<>();
    /**
     * Filter labels per POI id, computed once in loadPois so each redraw only compares them.
     */
    private Map<String, List<String>> poiTags = new TreeMap<>();
    private Map<String, Destination> poisById = new TreeMap<>();
    /**
     * Ids of POIs drawn by the last refreshMarkers; showSelectedPoi reads it to decide whether a
     * selected POI needs its own marker.
     */
    private Set<String> visiblePoiIds = new TreeSet<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A metadata broadcast may carry a new filter; without one the current filter is kept,
            // and the POIs and weather are reloaded either way.
            if ("com.ubiris.dija.BROADCAST_WEATHER_METADATA".equals(intent.getAction())) {
                ArrayList<String> ids = intent.getStringArrayListExtra("com.ubiris.dija.EXTRA_FILTER");
                if (ids != null) {
                    filterIds.clear();
                    filterIds.addAll(ids);
                }
                loadPois();
            } else if ("com.ubiris.dija.BROADCAST_WEATHER_FILTER_APPLIED".equals(intent.getAction())) {
                filterIds.clear();
                // A filter change only redraws from the POIs and weather already held; nothing is
                // fetched.
                filterIds.addAll(intent.getStringArrayListExtra("com.ubiris.dija.EXTRA_FILTER"));
                refreshMarkers();
            } else if ("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED".equals(intent.getAction())) {
                // The camera moves to a fix only when no center was saved by onDestroy, so the
                // position the user last left the map at wins over the device location.
                if (map != null && AppPreferences.getMapCenter(context) == null) {
                    Location location = intent.getParcelableExtra("com.ubiris.dija.EXTRA_LOCATION");
                    Log.d("WeatherMap", "Moving map to acquired location: " + location);
                    LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                    // Derive a zoom level from the radius of the location accuracy circle
                    double circleRadius = map.addCircle(new CircleOptions()
                            .center(center)
                            .radius(location.getAccuracy())
                            .visible(false)).getRadius();
                    // Each doubling of the radius lowers the zoom by one: 500 m gives scale 1 and
                    // zoom 16, 1000 m gives 15, 16000 m gives 11. The cast truncates and the cap
                    // of 12 applies, so 1000 m ends at 12. An accuracy of 0 gives an infinite
                    // zoom, which the cap turns into 12.
                    double scale = circleRadius / 500;
                    double zoomLevel = 16 - Math.log(scale) / Math.log(2);
                    int maxZoom = 12;
                    int appropriateZoomLevel = Math.min(maxZoom, (int) zoomLevel);
                    moveCamera(center, appropriateZoomLevel);
                }
            } else if ("com.ubiris.dija.BROADCAST_SHOW_ON_MAP".equals(intent.getAction())) {
                // A previous selection's extra marker is removed before the new id is stored; if
                // the map is not ready, showSelectedPoi does nothing now and onMapReady shows the
                // selection later without animation.
                clearSelection();
                selectedPoiId = intent.getStringExtra("com.ubiris.dija.EXTRA_ID");
                showSelectedPoi(true);
            } else if ("com.ubiris.dija.BROADCAST_START_TRACK_LOCATION".equals(intent.getAction())) {
                setTrackingEnabled(context, true);
            } else if ("com.ubiris.dija.BROADCAST_STOP_TRACK_LOCATION".equals(intent.getAction())) {
                setTrackingEnabled(context, false);
            }
        }
    };

    /**
     * Rebuilds the POI list and both lookups from a restored service, then fetches weather; if
     * restore returns null, the existing data stays and no request is made.
     */
    private void loadPois() {
        WeatherService weatherService = WeatherService.restore(getContext());
        if (weatherService != null) {
            weatherRepository = weatherService;
            FragmentActivity activity = getActivity();
            pois.clear();
            poisById.clear();
            poiTags.clear();
            for (Destination poi : weatherRepository.getPoints()) {
                pois.add(poi);
                poisById.put(poi.getId(), poi);
                poiTags.put(poi.getId(), FilterLabels.getFilterLabels(activity, poi));
            }
            refreshWeather(false);
        }
    }

    /**
     * Removes only the extra selection marker, if any, and forgets the selected id; markers drawn
     * by refreshMarkers stay.
     */
    private void clearSelection() {
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        selectedPoiId = null;
    }

    // Renders the prepared marker view into an icon, cached per POI id
    private BitmapDescriptor getMarkerIcon(String id, String name) {
        BitmapDescriptor iconDescriptor = iconCache.get(id);
        if (iconDescriptor == null) {
            iconDescriptor = BitmapDescriptorFactory.fromBitmap(markerFactory.makeIcon(name));
            iconCache.put(id, iconDescriptor);
        }
        return iconDescriptor;
    }

    /**
     * The filter ids travel in the arguments bundle under "filter", so onCreate can read them
     * again whenever the fragment is recreated with its arguments.
     */
    public static WeatherMapFragment newInstance(Collection<String> filterIds) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("filter", new ArrayList<>(filterIds));
        WeatherMapFragment fragment = new WeatherMapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are those set by newInstance; onAttach has already run by now, so
        // broadcastManager and the marker views exist for the calls below.
        filterIds.clear();
        filterIds.addAll(getArguments().getStringArrayList("filter"));
        loadPois();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
        filter.addAction("com.ubiris.dija.BROADCAST_WEATHER_FILTER_APPLIED");
        filter.addAction("com.ubiris.dija.BROADCAST_LOCATION_ACQUIRED");
        filter.addAction("com.ubiris.dija.BROADCAST_SHOW_ON_MAP");
        filter.addAction("com.ubiris.dija.BROADCAST_START_TRACK_LOCATION");
        filter.addAction("com.ubiris.dija.BROADCAST_STOP_TRACK_LOCATION");
        // This registration is undone in onDestroy; the two must stay paired.
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_weather_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is not called and the refresh item does not
        // appear.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            // The stored center is later read by onMapReady and by the location broadcast check.
            AppPreferences.saveMapCenter(getContext(), map.getCameraPosition().target, map.getCameraPosition().zoom);
        }
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Passing true marks a user request, so a successful result also shows a toast
                // with the data time.
                refreshWeather(true);
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean processed = false;
        FragmentActivity activity = getActivity();
        Destination poi = (Destination) marker.getTag();
        if (activity != null && poi != null) {
            GetWeatherDialogFragment.show(activity, poi.getId(), poi.getName());
            processed = true;
        }
        return processed;
    }

    private void refreshMarkers() {
        // map being null means onMapReady will call this once the map arrives.
        if (map == null || pois == null) {
            return;
        }
        Context context = getContext();
        WeatherFormatter formatter = new WeatherFormatter(context);
        Calendar calendar = Calendar.getInstance();
        // clear removes every marker, including any selection marker, before the filtered set is
        // drawn again.
        map.clear();
        visiblePoiIds.clear();
        for (Destination poi : pois) {
            if (!filterIds.isEmpty() && !FilterLabels.containsAll(filterIds, poiTags.get(poi.getId()))) {
                continue;
            }
            visiblePoiIds.add(poi.getId());
            LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
            String name = poi.getName();
            String nativeName = poi.getNativeName();
            ImageView icon;
            TextView tempView;
            // POIs with a native name use the taller layout and get that name written into it; the
            // chosen shared view is what getMarkerIcon renders.
            if (!BlankCheck.isBlank(nativeName)) {
                markerFactory.setContentView(weatherMarkerNameView);
                icon = weatherMarkerNameView.findViewById(R.id.amu_icon);
                tempView = weatherMarkerNameView.findViewById(R.id.temp);
                ((TextView) weatherMarkerNameView.findViewById(R.id.native_name)).setText(nativeName);
            } else {
                markerFactory.setContentView(weatherMarkerView);
                icon = weatherMarkerView.findViewById(R.id.amu_icon);
                tempView = weatherMarkerView.findViewById(R.id.temp);
            }
            WeatherStation weather = weatherById.get(poi.getId());
            String displayTemp;
            if (weather != null) {
                // Timestamps are in seconds; the long literal keeps the conversion to milliseconds
                // in long arithmetic, and the calendar passes the observation time to
                // getWeatherIcon.
                calendar.setTimeInMillis(weather.getTimestamp() * 1000L);
                icon.setImageDrawable(iconLoader.getWeatherIcon(weather.getWeatherCode(), calendar));
                if (weather.hasTemperature()) {
                    displayTemp = formatter.formatTemperature(weather.getTemperature());
                } else {
                    displayTemp = getString(R.string.missing_value);
                }
            } else {
                // No station matches this POI, so it gets a help icon and the missing-value text.
                icon.setImageResource(R.drawable.ic_help_outline_black_24dp);
                displayTemp = getString(R.string.missing_value);
            }
            tempView.setText(displayTemp);
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(getMarkerIcon(poi.getId(), name)));
            marker.hideInfoWindow();
            // The tag lets onMarkerClick find the POI's id and name for the weather dialog.
            marker.setTag(poi);
        }
        map.setOnMarkerClickListener(this);
    }

    private void refreshWeather(final boolean userRequest) {
        // Skipped until loadPois has set a repository, and while a request is still pending.
        if (weatherRepository == null || loading) {
            return;
        }
        loading = true;
        weatherRepository.requestPreview(new ResultCallback<WeatherSnapshot>() {

            @Override
            public void onError(Throwable throwable) {
                // Clearing the flag on failure allows the next refresh to try again.
                loading = false;
                Log.e("WeatherMap", "Failed to get weather preview.", throwable);
            }

            @Override
            public void onSuccess(WeatherSnapshot preview) {
                // Cleared before the context check, so a result that arrives after detach does not
                // block later requests.
                loading = false;
                // After onDetach there is no context for the toast or the markers.
                if (getContext() == null) {
                    return;
                }
                if (userRequest) {
                    // Shown only for menu refreshes; the time is the preview's own, formatted in
                    // the default date and time style.
                    Date date = new Date(preview.getTime() * 1000L);
                    Toast.makeText(getContext(), getString(R.string.data_time, DateFormat.getDateTimeInstance().format(date)), Toast.LENGTH_LONG).show();
                }
                // Both maps are replaced as a whole, so stations missing from this preview lose
                // their weather on the next redraw.
                weatherById.clear();
                iconCache.clear();
                for (WeatherStation weather : preview.getStationsList()) {
                    weatherById.put(weather.getStationId(), weather);
                }
                // Without a map yet, markers are drawn later by onMapReady, which calls
                // refreshMarkers once the map arrives.
                if (map == null) {
                    getMapAsync(WeatherMapFragment.this);
                } else {
                    refreshMarkers();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A callback after detach leaves map unset, so no state is touched.
        Context context = getContext();
        if (context == null) {
            return;
        }
        this.map = map;
        map.getUiSettings().setZoomControlsEnabled(true);
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        // xdpi divided by 160 gives the scale; at 320 dpi the bottom padding is the button height
        // plus 20 px, which keeps the map controls clear of the floating button.
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        this.map.setPadding(0, 0, 0, fab.getHeight() + Math.round(density * 10));
        // On a first run no center is saved, so moveCamera returns and the map keeps its default
        // view until a location broadcast arrives.
        moveCamera(AppPreferences.getMapCenter(context), AppPreferences.getZoomLevel(context));
        // Applies a tracking request that arrived before the map was ready. Tracking off is the
        // map's default, and applying it would clear a selection that arrived before the map.
        if (trackingEnabled) {
            setTrackingEnabled(context, true);
        }
        // Markers are drawn first, so visiblePoiIds is current when showSelectedPoi checks the
        // pending selection.
        refreshMarkers();
        showSelectedPoi(false);
    }

    /**
     * Stores the flag even without a map. The my-location layer is switched only when fine or
     * coarse location permission is granted, because the Maps API requires one of them for that
     * call.
     */
    private void setTrackingEnabled(Context context, boolean enabled) {
        trackingEnabled = enabled;
        if (map != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
             || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(enabled);
            }
        }
        if (!enabled) {
            // Turning tracking off also drops any selection and its extra marker.
            clearSelection();
        }
    }

    /**
     * Returns the selected POI's position, or null when there is no map, no selection, or an
     * unknown id. A visible POI already has a marker, so only a filtered-out one gets a default
     * pin, drawn above the others by its z index.
     */
    private LatLng showSelectedPoi(boolean animated) {
        LatLng latLng = null;
        if (map != null && selectedPoiId != null) {
            Destination poi = poisById.get(selectedPoiId);
            if (poi == null) {
                Log.d("WeatherMap", "POI not found: " + selectedPoiId);
                return null;
            }
            latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
            if (!visiblePoiIds.contains(selectedPoiId)) {
                Log.d("WeatherMap", "Creating marker for POI: " + poi.getName());
                selectedMarker = map.addMarker(new MarkerOptions()
                        .zIndex(1.0F)
                        .position(latLng)
                );
                // Tagged like the regular markers, so clicking it opens the same weather dialog.
                selectedMarker.setTag(poi);
            } else {
                Log.d("WeatherMap", "POI already visible: " + poi.getName());
            }
            if (animated) {
                CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
                map.animateCamera(update);
            }
        }
        return latLng;
    }

    private void moveCamera(LatLng center, float zoomLevel) {
        // A null center, as when no position was saved, leaves the camera where it is; both
        // callers reach this only with map set.
        if (center == null) {
            return;
        }
        Log.d("WeatherMap", "Moving map with zoom level: " + zoomLevel);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoomLevel);
        map.moveCamera(update);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Everything created here is used later by onCreate and the map callbacks. The marker
        // views are inflated without a parent because IconGenerator takes them as content views to
        // render.
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);
        this.iconLoader = new WidgetHelper(activity);
        this.markerFactory = new IconGenerator(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        weatherMarkerView = inflater.inflate(R.layout.weather_marker, null, false);
        weatherMarkerNameView = inflater.inflate(R.layout.weather_marker_native_name, null, false);
    }
}

/*
 * Lets the user pick a check point on a map and returns its id as the activity result. onCreate
 * restores the weather service and copies its points into destinations, keeping only those
 * matching any filter labels passed in the intent. It then prepares the icon generator and two
 * marker layouts and requests the map. onMapReady adds one labelled marker per destination,
 * tagging each with its Destination. It centers on an optional passed-in location and turns on the
 * my-location layer if a location permission is granted. A marker tap reads the tag back and
 * finishes with RESULT_OK.
 */
package com.evvirel.twmtcast.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvirel.twmtcast.R;

import app.util.BlankCheck;
import app.util.FilterLabels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.google.maps.android.ui.IconGenerator;

import model.Destination;

import weather.WeatherService;

public class MapChooserActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Intent extra keys are prefixed with the class name. EXTRA_LOCATION is read as a Parcelable
     * Location and EXTRA_FILTER as a String array. EXTRA_POINT carries the chosen destination's id
     * in the result.
     */
    public static final String EXTRA_LOCATION = MapChooserActivity.class.getName() + ".EXTRA_LOCATION";
    public static final String EXTRA_FILTER = MapChooserActivity.class.getName() + ".EXTRA_FILTER";
    public static final String EXTRA_POINT = MapChooserActivity.class.getName() + ".EXTRA_POINT";

    private WeatherService weatherService;
    private IconGenerator markerFactory;
    /**
     * This list is filled in onCreate before the map is requested, and it is read only in
     * onMapReady.
     */
    private List<Destination> destinations = new ArrayList<>();
    private View markerView;
    private View nativeNameMarkerView;

    // Marker icon cache
    private Map<String, BitmapDescriptor> markerIcons = new TreeMap<>();

    /**
     * The cache key is the label text alone. The first icon built for a name, from whatever
     * content view and native name markerFactory held then, is reused for every later destination
     * with that name. A null label makes the TreeMap throw.
     */
    private BitmapDescriptor getMarkerIcon(String label) {
        BitmapDescriptor icon = markerIcons.get(label);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(markerFactory.makeIcon(label));
            markerIcons.put(label, icon);
        }
        return icon;
    }


    //ActionBar
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    //Markers
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag set in onMapReady() is a Destination. Its id is returned as the result, and true
        // consumes the click.
        Destination destination = (Destination) marker.getTag();
        Intent result = new Intent();
        // This cast assumes every marker was added in onMapReady, where each one receives a
        // Destination tag.
        result.putExtra(EXTRA_POINT, destination.getId());
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    //Map
    @Override
    public void onMapReady(GoogleMap map) {
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMapType(3);
        for (Destination destination : destinations) {
            LatLng location = new LatLng(destination.getLatitude(), destination.getLongitude());
            String name = destination.getName();
            String nativeName = destination.getNativeName();
            // The native-name layout is used only when BlankCheck reports the native name as
            // non-blank. Otherwise the plain layout is used.
            if (!BlankCheck.isBlank(nativeName)) {
                markerFactory.setContentView(nativeNameMarkerView);
                // The text is set on the shared view before getMarkerIcon renders it, because the
                // view is reused for every destination.
                TextView nativeNameLabel = nativeNameMarkerView.findViewById(R.id.native_name);
                nativeNameLabel.setText(nativeName);
            } else {
                markerFactory.setContentView(markerView);
            }
            MarkerOptions options = new MarkerOptions().position(location).icon(getMarkerIcon(name));
            Marker marker = map.addMarker(options);
            marker.hideInfoWindow();
            // onMarkerClick() casts this tag back to Destination.
            marker.setTag(destination);
        }
        map.setOnMarkerClickListener(this);
        // Without this extra the camera keeps the map's initial position. Otherwise it centers on
        // the location at zoom 13.
        Location location = getIntent().getParcelableExtra(EXTRA_LOCATION);
        if (location != null) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13.0f));
        }

        // Either fine or coarse permission is enough. No permission is requested here, so without
        // a grant the my-location layer stays off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.activity_map_chooser);
        setupActionBar();

        weatherService = WeatherService.restore(this);
        String[] strings = getIntent().getStringArrayExtra(EXTRA_FILTER);
        // A missing extra becomes an empty array, and an empty filter keeps every point.
        if (strings == null) {
            strings = new String[0];
        }
        // The TreeSet drops duplicate labels.
        Set<String> filter = new TreeSet<>(Arrays.asList(strings));
        List<Destination> points  = weatherService.getPoints();
        for (Destination point: points) {
            List<String> labels = FilterLabels.getFilterLabels(this, point);
            // With a non-empty filter, a point is kept only when FilterLabels.containsAll accepts
            // its labels.
            if (!filter.isEmpty() && !FilterLabels.containsAll(filter, labels)) {
                continue;
            }
            destinations.add(point);
        }
        markerFactory = new IconGenerator(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both views are inflated with no parent and are never attached to a layout. They serve
        // only as content that the icon generator renders into bitmaps.
        markerView = inflater.inflate(R.layout.chooser_marker, null, false);
        nativeNameMarkerView = inflater.inflate(R.layout.chooser_marker_native_name, null, false);

        setTitle(R.string.choose_check_point);

        // destinations, markerFactory and both views must be ready before this, because
        // onMapReady() reads them.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
                // This is the up arrow enabled in setupActionBar. It acts as back and consumes the
                // event.
                onBackPressed();
                return true;
            }
        }
        // Other menu item
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Stand-in for the Google Maps SDK's GoogleMap (the SDK is not served and no map is drawn): its
 * renderer keeps markers and circles in memory as the project's MarkerStub and CircleStub, and
 * holds the camera, the location layer flag and the marker-click listener.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import app.maps.delegate.CircleDelegate;
import app.maps.delegate.CircleStub;
import app.maps.delegate.MarkerDelegate;
import app.maps.delegate.MarkerStub;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<MarkerRenderer> markers = new ArrayList<>();
    private final List<CircleRenderer> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private int nextMarkerId;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        MarkerRenderer marker = new MarkerRenderer(options);
        markers.add(marker);
        return new Marker(MarkerStub.asInterface(marker));
    }

    public Circle addCircle(CircleOptions options) {
        CircleRenderer circle = new CircleRenderer(options);
        circles.add(circle);
        return new Circle(CircleStub.asInterface(circle));
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
    }

    // Nothing is drawn, so the camera arrives at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The placeholder draws no tiles, so every map type looks the same.
    public void setMapType(int type) {
    }

    /**
     * Only stores the flag; the real map needs a location permission, throws SecurityException
     * without one, and draws the user's position.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // The placeholder draws no map, so padding moves nothing.
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * The renderer's markers in the order they were added (the stand-in's view of what it draws).
     */
    public List<Marker> getMarkers() {
        List<Marker> result = new ArrayList<>();
        for (MarkerRenderer marker : markers) {
            result.add(new Marker(MarkerStub.asInterface(marker)));
        }
        return result;
    }

    /**
     * The bitmaps the renderer draws for its markers, in the order of getMarkers (null where a
     * marker has no icon).
     */
    public List<Bitmap> getMarkerIcons() {
        List<Bitmap> result = new ArrayList<>();
        for (MarkerRenderer marker : markers) {
            BitmapDescriptor icon = marker.options.getIcon();
            result.add(icon == null ? null : (Bitmap) ObjectWrapper.unwrap(icon.getRemoteObject()));
        }
        return result;
    }

    /**
     * A tap on a marker, the renderer's input: the listener gets it as on a device.
     */
    public boolean click(Marker marker) {
        // A false answer triggers nothing here, whereas the real map then moves the camera to the
        // marker and opens its info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    private final class MarkerRenderer extends MarkerStub {
        private final MarkerOptions options;
        private final int id = nextMarkerId++;
        private IObjectWrapper tag = ObjectWrapper.wrap(null);

        MarkerRenderer(MarkerOptions options) {
            this.options = options;
        }

        @Override
        public void remove() {
            markers.remove(this);
        }

        @Override
        public boolean isSameMarker(MarkerDelegate other) {
            return other != null && other.asBinder() == this;
        }

        @Override
        public void setTag(IObjectWrapper tag) {
            this.tag = tag;
        }

        @Override
        public IObjectWrapper getTag() {
            return tag;
        }

        @Override
        public int getId() {
            return id;
        }

        // No info window is drawn.
        @Override
        public void hideInfoWindow() {
        }
    }

    private static final class CircleRenderer extends CircleStub {
        private final LatLng center;
        private final double radius;

        CircleRenderer(CircleOptions options) {
            this.center = options.getCenter();
            this.radius = options.getRadius();
        }

        @Override
        public double getRadius() {
            return radius;
        }

        /**
         * Always black, which is the real default stroke color; the stub's CircleOptions offers no
         * stroke color to change it.
         */
        @Override
        public int getStrokeColor() {
            return Color.BLACK;
        }

        // True when the other circle of this map lies wholly inside this one.
        @Override
        public boolean containsCircle(CircleDelegate other) {
            if (!(other instanceof CircleRenderer)) {
                return false;
            }
            CircleRenderer circle = (CircleRenderer) other;
            float[] distance = new float[1];
            Location.distanceBetween(center.latitude, center.longitude,
                    circle.center.latitude, circle.center.longitude, distance);
            return distance[0] + circle.radius <= radius;
        }
    }
}

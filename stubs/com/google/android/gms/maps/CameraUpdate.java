/*
 * Stand-in for the Google Maps SDK's CameraUpdate (the SDK is not served): a new target, with a
 * zoom level or NaN to keep the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

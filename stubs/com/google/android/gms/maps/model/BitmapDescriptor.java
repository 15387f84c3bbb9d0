/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (the SDK is not served): the renderer's
 * handle of a marker image.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptor {
    private final IObjectWrapper remoteObject;

    public BitmapDescriptor(IObjectWrapper remoteObject) {
        this.remoteObject = remoteObject;
    }

    public IObjectWrapper getRemoteObject() {
        return remoteObject;
    }
}

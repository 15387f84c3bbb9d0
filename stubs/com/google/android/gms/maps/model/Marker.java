/*
 * Stand-in for the Google Maps SDK's Marker (the SDK is not served): a handle that calls the
 * renderer's marker through the project's MarkerDelegate.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

import app.maps.delegate.MarkerDelegate;

public final class Marker {
    private final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public Object getTag() {
        try {
            return ObjectWrapper.unwrap(delegate.getTag());
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setTag(Object tag) {
        try {
            delegate.setTag(ObjectWrapper.wrap(tag));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove() {
        try {
            delegate.remove();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public void hideInfoWindow() {
        try {
            delegate.hideInfoWindow();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}

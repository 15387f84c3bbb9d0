/*
 * Stand-in for the Google Maps SDK's Circle (the SDK is not served): a handle that calls the
 * renderer's circle through the project's CircleDelegate.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import app.maps.delegate.CircleDelegate;

public final class Circle {
    private final CircleDelegate delegate;

    public Circle(CircleDelegate delegate) {
        this.delegate = delegate;
    }

    public double getRadius() {
        try {
            return delegate.getRadius();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the SDK is not served): it calls the
 * renderer's factory, a project BitmapDescriptorFactoryStub that keeps the bitmap in memory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import app.maps.delegate.BitmapDescriptorFactoryDelegate;
import app.maps.delegate.BitmapDescriptorFactoryStub;

public final class BitmapDescriptorFactory {
    private static final BitmapDescriptorFactoryDelegate DELEGATE =
            BitmapDescriptorFactoryStub.asInterface(new BitmapDescriptorFactoryStub() {
                @Override
                public IObjectWrapper fromBitmap(Bitmap bitmap) {
                    return ObjectWrapper.wrap(bitmap);
                }
            });

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before any map exists; the real factory must first be initialized by the Maps SDK.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        try {
            return new BitmapDescriptor(DELEGATE.fromBitmap(image));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}

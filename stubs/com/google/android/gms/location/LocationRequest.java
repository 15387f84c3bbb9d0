/*
 * Stand-in for Play services location's LocationRequest (not served): a request with the default
 * settings.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}

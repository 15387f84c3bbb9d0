/*
 * Stand-in for the Google Maps SDK's UiSettings (the SDK is not served): the placeholder map draws
 * no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}

/*
 * Stand-in for Google Mobile Ads' MobileAds (the ads service is not served and not rebuilt): it
 * keeps the settings it is given and reports itself ready.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;
    private static float appVolume = 1.0f;

    private MobileAds() {
    }

    /**
     * Calls the listener at once with a single READY entry; the real SDK answers later, once per
     * adapter.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statusMap = Collections.singletonMap(
                MobileAds.class.getName(), () -> AdapterStatus.State.READY);
        listener.onInitializationComplete(() -> statusMap);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}

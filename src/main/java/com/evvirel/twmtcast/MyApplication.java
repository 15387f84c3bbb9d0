/*
 * Sets up process-wide services when the app starts. It installs the test device list from
 * resources into the mobile ads SDK, initializes the SDK with a callback that logs each adapter's
 * state, and sets the ad volume. It then applies the stored crash-reporting and WebView-debugging
 * preferences. When a network is connected, it starts an asynchronous weather load that announces
 * success with a local broadcast.
 */
package com.evvirel.twmtcast;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import app.settings.AppPreferences;
import app.util.NetworkUtils;
import app.util.ResultCallback;

import weather.WeatherService;

public class MyApplication extends MultiDexApplication {
    /**
     * Only switches collection on. onCreate calls this when the preference is set, and nothing
     * here switches it back off.
     */
    public static void enableCrashReporting() { FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true); }

    /**
     * Any language starting with "zh" gives "TW" whatever the country, so zh_CN also yields "TW".
     * Every other language, including an empty one, gives "EN".
     */
    public static String getRegionCode() {
        String regionCode;
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.getLanguage().startsWith("zh")) {
            regionCode = "TW";
        } else {
            regionCode = "EN";
        }
        return regionCode;
    }

    /**
     * Writes one warning line per adapter with its initialization state. An empty map logs
     * nothing.
     */
    private static void logInitResults(InitializationStatus status) {
        Map<String, AdapterStatus> map = status.getAdapterStatusMap();
        for (Map.Entry<String, AdapterStatus> entry : map.entrySet()) {
            Log.w("Ads", "Initialization result: " + entry.getKey() + " => " + entry.getValue().getInitializationState());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The test device ids come from the test_devices string array resource and are set before
        // initialize() is called.
        RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(getResources().getStringArray(R.array.test_devices))).build();
        MobileAds.setRequestConfiguration(config);
        MobileAds.initialize(this, status -> MyApplication.logInitResults(status));
        // The SDK takes app volume on a 0 to 1 scale, so 0.5F is half volume.
        MobileAds.setAppVolume(0.5F);

        if (AppPreferences.isCrashReportEnabled(this)) {
            enableCrashReporting();
        }
        // This runs on every start, so the stored value, true or false, applies to all WebViews in
        // the process.
        WebView.setWebContentsDebuggingEnabled(AppPreferences.isWebViewDebug(this));
        // Skipped when offline. Errors are dropped so startup is not blocked. Success sends the
        // weather-metadata intent through LocalBroadcastManager.
        if (NetworkUtils.isNetworkConnected(this)) {
            WeatherService.load(this, new ResultCallback<WeatherService>() {
                @Override
                public void onSuccess(WeatherService result) {
                    // The intent carries no extras, so receivers learn only that the load
                    // succeeded. The loaded result is not read here.
                    Intent intent = new Intent("com.ubiris.dija.BROADCAST_WEATHER_METADATA");
                    LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(MyApplication.this);
                    broadcastHelper.sendBroadcast(intent);
                }

                @Override
                public void onError(Throwable error) {}
            });
        }
    }
}

/*
 * Stand-in for Google Mobile Ads' AdListener (not served): the banner's events, all no-ops until
 * overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The only callback here; the library's AdListener also has onAdLoaded, onAdClosed and more.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}

/*
 * Stand-in for Google Mobile Ads' AdView (the ads service is not served and not rebuilt): a plain
 * grey placeholder of the banner's size; loading fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFD0D0D0);
    }

    public void setAdSize(AdSize adSize) {
        // Can be set again here; the library's AdView throws IllegalStateException if the size is
        // set a second time.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // Can be replaced here; the library's AdView allows the ad unit ID to be set only once.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        // Kept but never called, since loadAd does nothing; the library reports load failures to
        // this listener's onAdFailedToLoad.
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.getWidth() * density);
        setMeasuredDimension(width, Math.round(adSize.getHeight() * density));
    }
}

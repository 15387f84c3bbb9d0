// Stand-in for the Google Mobile Ads internals (not served): what an ad overlay is opened with,
// as AdOverlayDelegate reads it.
package com.google.android.gms.ads.internal.overlay;

import com.google.android.gms.internal.ads.mf1;

import adclient.OverlayCallbacks;
import app.overlay.OverlayListener;

public class AdOverlayInfoParcel {
    /** What the overlay launches. */
    public LaunchIntentInfo f;
    public OverlayCallbacks g;
    public OverlayListener h;
    /** Told when the launch leaves the app. */
    public LeaveAppListener n;
    /** Told when the overlay opens. */
    public mf1 D;
}

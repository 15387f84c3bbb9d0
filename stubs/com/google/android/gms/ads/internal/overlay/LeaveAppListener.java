// Stand-in for the Google Mobile Ads internals (not served): hears that an ad took the user out
// of the app.
package com.google.android.gms.ads.internal.overlay;

public interface LeaveAppListener {
    void onLeaveApplication();
}

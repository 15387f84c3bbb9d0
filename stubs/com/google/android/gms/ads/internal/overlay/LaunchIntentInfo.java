// Stand-in for the Google Mobile Ads internals (not served): the activity an ad overlay starts.
package com.google.android.gms.ads.internal.overlay;

import android.content.Intent;
import android.os.Bundle;

public class LaunchIntentInfo {
    public Intent intent;
    /** Start options for the intent, or null. */
    public Bundle options;
}

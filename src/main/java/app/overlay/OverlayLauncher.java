/*
 * Starts an ad overlay's target activity and tells the listener only when the start succeeds.
 */
package app.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;

import com.google.android.gms.ads.internal.overlay.LaunchIntentInfo;
import com.google.android.gms.ads.internal.overlay.LeaveAppListener;

/**
 * Starts the activity that an ad overlay describes.
 */
final class OverlayLauncher {
    private OverlayLauncher() {
    }

    /**
     * Returns false when there is no intent or no activity takes it. The listener hears only of a
     * launch that happened.
     */
    static boolean launch(Activity activity, LaunchIntentInfo info, LeaveAppListener listener, Bundle options) {
        if (info.intent == null) {
            return false;
        }
        try {
            // Options are handed to startActivity unchanged; an activity that cannot be resolved
            // ends in the false branch below.
            activity.startActivity(info.intent, options);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        if (listener != null) {
            listener.onLeaveApplication();
        }
        // True only after startActivity returned and the listener, if any, was told.
        return true;
    }
}

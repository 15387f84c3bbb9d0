/*
 * Drives AdOverlayDelegate inside a Robolectric activity with an AdOverlayInfoParcel holding three
 * things: a LaunchIntentInfo with the intent, a lambda that logs "left", and an OverlayListener
 * that logs each callback. One test checks the started intent, the finishing state and the exact
 * order of log entries over a series of delegate calls. The other test expects the activity to
 * finish at once when the intent is null.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.LaunchIntentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdOverlayDelegateTest {
    /**
     * Shared by the lambda and the listener, so a single string records the order of every
     * callback across all the delegate calls.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * A set-up activity that the delegate can start intents from and finish. Its shadow records
     * what was started.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AdOverlayInfoParcel overlay(Intent intent) {
        AdOverlayInfoParcel info = new AdOverlayInfoParcel();
        info.f = new LaunchIntentInfo();
        info.f.intent = intent;
        // Logs "left", so the log shows where this callback falls relative to the listener
        // callbacks.
        info.n = () -> log.append("left ");
        info.h = new OverlayListener() {
            @Override
            public void onOpened() {
                log.append("opened ");
            }

            @Override
            public void onResumed() {
                log.append("resumed ");
            }

            @Override
            public void onPaused() {
                log.append("paused ");
            }

            @Override
            public void onBackPressed() {
                log.append("back ");
            }

            @Override
            public void onStatus(int status) {
                // Appends the status number, so the log shows which code arrived, for example
                // "status4".
                log.append("status").append(status).append(' ');
            }
        };
        return info;
    }

    @Test
    public void relaysLifecycleToListenerOnce() {
        // The URI only has to parse. Robolectric records the started intent without resolving a
        // handler for it.
        Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.example/landing"));
        AdOverlayDelegate delegate = new AdOverlayDelegate(activity, overlay(landing));
        delegate.F2(null);
        // Expects the very intent object that was placed in the parcel, not a copy.
        assertSame(landing, shadowOf(activity).getNextStartedActivity());
        delegate.k();
        delegate.r();
        delegate.l();
        // The activity must still be open after the first of the two l() calls and finishing only
        // after the second.
        assertFalse(activity.isFinishing());
        delegate.l();
        assertTrue(activity.isFinishing());
        delegate.m();
        delegate.q();
        // Seven delegate calls yield six entries, each logged once and in exactly this order.
        assertEquals("opened left resumed paused back status4 ", log.toString());
    }

    @Test
    public void closesWhenThereIsNothingToLaunch() {
        // With a null intent there is nothing to start, so the activity is expected to be
        // finishing right after the call.
        new AdOverlayDelegate(activity, overlay(null)).F2(null);
        assertTrue(activity.isFinishing());
    }
}

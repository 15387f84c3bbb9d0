/*
 * Drives an ad overlay activity from the overlay info parcel passed in, reacting to the activity's
 * lifecycle through the overridden short-named methods. F2 finishes the activity when there is no
 * parcel, or when the saved state shows it has already resumed. On a first start it reports
 * creation and opening, then finishes the activity if OverlayLauncher.launch returns false. The
 * first call to l calls the listener's onBackPressed and sets exitRequested, and a second call
 * finishes the activity. notifyClosed reports status 4 at most once, from whichever of k, m or q
 * first sees the activity finishing.
 */
package app.overlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.by;
import com.google.android.gms.internal.ads.ed0;
import com.google.android.gms.internal.ads.mf1;

import adclient.AdSettings;
import adclient.OverlayCallbacks;
import adruntime.AdInitializer;

public final class AdOverlayDelegate extends ed0 {
    public AdOverlayDelegate(Activity activity, AdOverlayInfoParcel adOverlayInfoParcel) {
        this.activity = activity;
        this.overlayInfo = adOverlayInfoParcel;
    }

    @Override
    public final void F2(Bundle bundle) {
        // When the flag is on, the title bar is removed, which must be requested before any
        // content is set on the window.
        if (((Boolean) AdSettings.getFlags().b(by.I6)).booleanValue()) {
            this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // P stores exitRequested under this key, so recreating the activity after a first call to
        // l finishes it instead of reopening the overlay.
        boolean hasResumed = bundle != null && bundle.getBoolean("com.google.android.gms.ads.internal.overlay.hasResumed", false);
        if (this.overlayInfo == null || hasResumed) {
            this.activity.finish();
            return;
        }
        // Creation and opening callbacks run only on a first start with no saved state, so a
        // restore does not report them a second time.
        if (bundle == null) {
            OverlayCallbacks overlayCallbacks = this.overlayInfo.g;
            if (overlayCallbacks != null) {
                overlayCallbacks.onOverlayCreated();
            }
            mf1 openListener = this.overlayInfo.D;
            if (openListener != null) {
                openListener.u();
            }
            // The extra defaults to true, so onOpened is skipped only when the launching intent
            // explicitly sets it to false.
            if (this.activity.getIntent() != null && this.activity.getIntent().getBooleanExtra("shouldCallOnOverlayOpened", true)) {
                OverlayListener listener = this.overlayInfo.h;
                if (listener != null) {
                    listener.onOpened();
                }
            }
        }
        AdInitializer.initialize();
        if (OverlayLauncher.launch(this.activity, this.overlayInfo.f, this.overlayInfo.n, this.overlayInfo.f.options)) {
            return;
        }
        this.activity.finish();
    }

    @Override
    public final void J(ObjectWrapper objectWrapper) {
    }

    @Override
    public final void P(Bundle bundle) {
        // Saves exitRequested under the key that F2 reads back as hasResumed.
        bundle.putBoolean("com.google.android.gms.ads.internal.overlay.hasResumed", this.exitRequested);
    }

    @Override
    public final boolean Q() {
        return false;
    }

    @Override
    public final void b5(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public final void f() {
    }

    @Override
    public final void k() {
        OverlayListener listener = this.overlayInfo.h;
        if (listener != null) {
            listener.onResumed();
        }
        if (this.activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void l() {
        if (!this.exitRequested) {
            this.exitRequested = true;
            OverlayListener listener = this.overlayInfo.h;
            if (listener != null) {
                listener.onBackPressed();
            }
        } else {
            this.activity.finish();
        }
    }

    @Override
    public final void m() {
        if (this.activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void n() {
    }

    @Override
    public final void p() {
    }

    @Override
    public final void q() {
        if (this.activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void r() {
        OverlayListener listener = this.overlayInfo.h;
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public final void y() {
    }

    private final synchronized void notifyClosed() {
        // The synchronized check of closeNotified makes sure status 4 is sent only once, even when
        // several of k, m and q see the activity finishing.
        if (!this.closeNotified) {
            OverlayListener listener = this.overlayInfo.h;
            if (listener != null) {
                listener.onStatus(4);
            }
            this.closeNotified = true;
        }
    }

    private final Activity activity;
    private final AdOverlayInfoParcel overlayInfo;
    /**
     * Set by the first call to l; a later call to l finishes the activity, and P saves this value.
     */
    private boolean exitRequested = false;
    private boolean closeNotified = false;
}

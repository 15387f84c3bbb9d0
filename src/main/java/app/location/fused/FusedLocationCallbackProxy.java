package app.location.fused;

import android.os.IBinder;

import app.ipc.RemoteProxy;

/**
 * Stands for a FusedLocationCallback that lives behind a binder of another process.
 */
final class FusedLocationCallbackProxy extends RemoteProxy implements FusedLocationCallback {
    FusedLocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}

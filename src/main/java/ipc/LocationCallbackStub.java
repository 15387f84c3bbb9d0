/*
 * Gives a location callback a binder identity under a fixed interface descriptor, and turns an
 * incoming binder back into a LocationCallbackInterface. asInterface returns the same-process
 * object when the binder's local interface matches. Otherwise it wraps the binder in a proxy bound
 * to the same descriptor.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;

import app.ipc.RemoteProxy;
import app.maps.delegate.BinderStub;

/**
 * Local side of a location callback; asInterface gives the local object back, or a proxy for a
 * binder from another process.
 */
public class LocationCallbackStub extends BinderStub implements LocationCallbackInterface {
    private static final String DESCRIPTOR = "com.google.android.gms.location.ILocationCallback";

    public LocationCallbackStub() {
        super(DESCRIPTOR);
    }

    public static LocationCallbackInterface asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A null local interface, or one of another type, falls through to the proxy.
        return local instanceof LocationCallbackInterface ? (LocationCallbackInterface) local : new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxy implements LocationCallbackInterface {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}

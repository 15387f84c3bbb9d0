/*
 * Gives a location listener a binder identity under a fixed interface descriptor, and turns an
 * incoming binder back into a LocationListenerInterface. asInterface returns the same-process
 * object when the binder's local interface matches. Otherwise it wraps the binder in a proxy bound
 * to the same descriptor.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;

import app.ipc.RemoteProxy;
import app.maps.delegate.BinderStub;

/**
 * Local side of a location listener; asInterface gives the local object back, or a proxy for a
 * binder from another process.
 */
public class LocationListenerStub extends BinderStub implements LocationListenerInterface {
    private static final String DESCRIPTOR = "com.google.android.gms.location.ILocationListener";

    public LocationListenerStub() {
        super(DESCRIPTOR);
    }

    public static LocationListenerInterface asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A null local interface, or one of another type, falls through to the proxy.
        return local instanceof LocationListenerInterface ? (LocationListenerInterface) local : new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxy implements LocationListenerInterface {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}

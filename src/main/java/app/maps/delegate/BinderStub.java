/*
 * Server-side base for binder stubs: onTransact checks the caller's interface token for ordinary
 * codes and forwards each call to dispatchTransact, which subclasses override to decode arguments
 * and write replies.
 */
package app.maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String iface) {
        // Registers this object so queryLocalInterface with the same descriptor returns it,
        // letting asInterface skip the proxy in-process.
        attachInterface(this, iface);
    }

    protected boolean dispatchTransact(int code, Parcel in, Parcel out, int flags)
            throws RemoteException {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel in, Parcel out, int flags)
            throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, in, out, flags)) {
                return true;
            }
        } else {
            in.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransact(code, in, out, flags);
    }
}

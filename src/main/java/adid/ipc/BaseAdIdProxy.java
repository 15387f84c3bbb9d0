/*
 * Wraps a remote binder for proxy subclasses in two steps. newInterfaceParcel starts a request
 * carrying the descriptor token, and transactAndRead sends it and hands the reply back to the
 * caller, who must recycle it.
 */
package adid.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseAdIdProxy implements IInterface {
    private final IBinder remote;

    private final String descriptor;

    protected BaseAdIdProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel newInterfaceParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * The request is recycled in every case. readException rethrows any exception the remote side
     * wrote into the reply. If a RuntimeException escapes, the reply is recycled before the
     * exception is rethrown, so the caller never receives a freed parcel.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}

/*
 * Client-side base for binder proxies: subclasses build a request with obtainRequestParcel, then
 * call transactAndRead or transactVoid, which send it synchronously and rethrow any exception the
 * remote side recorded in the reply.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder  binder;
    private final String   descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Always recycles data; on success the caller owns the returned reply and must recycle it
     * after reading the result fields.
     */
    protected final Parcel transactAndRead(int code, Parcel data)
            throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Consumes the exception header the stub writes first, so result fields are read after
            // it.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final void transactVoid(int code, Parcel data)
            throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The token goes first so the stub's enforceInterface check passes.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}

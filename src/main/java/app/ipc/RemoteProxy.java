/*
 * Base for client-side Binder proxies. newRequestParcel starts a request with the interface token,
 * and transact sends it synchronously, recycles the request and returns the reply after rethrowing
 * any exception written by the remote side. Callers read the returned reply and must recycle it
 * themselves.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {


    private final IBinder binder;


    private final String descriptor;


    protected RemoteProxy(IBinder mRemote,String descriptor) {
        binder = mRemote;
        this.descriptor = descriptor;
    }


    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled in every case, so callers must not touch it after
            // transact.
            data.recycle();
        }
        return reply;
    }


    @Override
    public final IBinder asBinder() {
        return binder;
    }


    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}

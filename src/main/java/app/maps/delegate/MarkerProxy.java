/*
 * Proxy for the marker interface: void calls go through transactVoid, which recycles both parcels,
 * while value calls use transactAndRead and recycle the reply after reading an int, boolean or
 * binder from it.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MarkerProxy extends BinderProxy implements MarkerDelegate {
    MarkerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void setTag(IObjectWrapper tag)
            throws RemoteException {
        Parcel request = obtainRequestParcel();
        // The tag is sent as a strong binder; code 29 pairs with getTag's 30 on the stub.
        ParcelHelper.writeStrongInterface(request, tag);
        transactVoid(29, request);
    }

    @Override
    public final IObjectWrapper getTag()
            throws RemoteException {
        Parcel reply = transactAndRead(30, obtainRequestParcel());
        // The tag comes back as a strong binder wrapped as IObjectWrapper.
        IObjectWrapper tag = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return tag;
    }

    @Override
    public final void remove() throws RemoteException {
        transactVoid(11, obtainRequestParcel());
    }

    @Override
    public final boolean isSameMarker(MarkerDelegate other)
            throws RemoteException {
        Parcel request = obtainRequestParcel();
        // The other marker is passed as its binder so the stub can rebuild a MarkerDelegate for
        // the comparison.
        ParcelHelper.writeStrongInterface(request, other);
        Parcel reply = transactAndRead(16, request);
        boolean isSame = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return isSame;
    }

    @Override
    public final int getId()
            throws RemoteException {
        Parcel reply = transactAndRead(17, obtainRequestParcel());
        int id = reply.readInt();
        reply.recycle();
        return id;
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        // Code 1 carries nothing beyond the interface token, like remove's code 11.
        transactVoid(1, obtainRequestParcel());
    }
}

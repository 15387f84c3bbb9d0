/*
 * Proxy for the bitmap-descriptor factory interface: it parcels a Bitmap after the interface token
 * and returns the binder the remote side replies with as an IObjectWrapper.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptorFactoryProxy extends BinderProxy implements BitmapDescriptorFactoryDelegate {
    BitmapDescriptorFactoryProxy(IBinder binder) {
        // This descriptor must equal the one the stub attaches, or enforceInterface rejects the
        // call.
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final IObjectWrapper fromBitmap(Bitmap bitmap)
            throws RemoteException {
        Parcel request = obtainRequestParcel();
        ParcelHelper.writeParcelable(request, bitmap);
        // Code 6 must match the remote interface's numbering. The reply carries one strong binder,
        // which is wrapped as IObjectWrapper.
        Parcel reply = transactAndRead(6, request);
        IObjectWrapper descriptor = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycling the reply is fine once the binder has been read out of it.
        reply.recycle();
        return descriptor;
    }
}

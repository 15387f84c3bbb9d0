/*
 * Receiving side of the bitmap-descriptor factory call: subclasses implement fromBitmap, and
 * dispatchTransact unparcels the Bitmap, calls it and writes back the resulting wrapper as a
 * strong binder.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class BitmapDescriptorFactoryStub
        extends BinderStub implements BitmapDescriptorFactoryDelegate {
    /**
     * Returns null for a null binder, the local object when the binder lives in this process, and
     * otherwise a new BitmapDescriptorFactoryProxy.
     */
    public static BitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if (iInterface instanceof BitmapDescriptorFactoryDelegate) {
            return (BitmapDescriptorFactoryDelegate) iInterface;
        }
        return new BitmapDescriptorFactoryProxy(binder);
    }

    protected BitmapDescriptorFactoryStub() {
        super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    /**
     * Mirrors BitmapDescriptorFactoryProxy's code 6; an unknown code is left unhandled.
     */
    @Override
    protected boolean dispatchTransact(int code, Parcel in, Parcel out, int flags)
            throws RemoteException {
        if (code != 6) {
            return false;
        }
        IObjectWrapper descriptor = fromBitmap(ParcelHelper.readParcelable(in, Bitmap.CREATOR));
        // The no-exception header goes before the result because the proxy's readException
        // consumes it first.
        out.writeNoException();
        ParcelHelper.writeStrongInterface(out, descriptor);
        return true;
    }
}

package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import p3.b_2;

/**
 * Turns a bitmap, sent as a parcelable, into a remote b_2 handle.
 */
public interface BitmapDescriptorFactoryDelegate extends IInterface {
    b_2 fromBitmap(Bitmap bitmap) throws RemoteException;
}

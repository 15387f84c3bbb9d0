/*
 * Proxy for the circle interface: each getter sends only the interface token under its own code
 * and reads one typed value from the reply, which it then recycles.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CircleProxy extends BinderProxy implements CircleDelegate {
    CircleProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    @Override
    public final double getRadius()
            throws RemoteException {
        Parcel reply = transactAndRead(6, obtainRequestParcel());
        double radius = reply.readDouble();
        reply.recycle();
        return radius;
    }

    @Override
    public final int getStrokeColor()
            throws RemoteException {
        Parcel reply = transactAndRead(18, obtainRequestParcel());
        int strokeColor = reply.readInt();
        reply.recycle();
        return strokeColor;
    }

    @Override
    public final boolean containsCircle(CircleDelegate circle)
            throws RemoteException {
        Parcel request = obtainRequestParcel();
        // The circle travels as a strong binder, which the stub turns back into a CircleDelegate
        // with asInterface.
        ParcelHelper.writeStrongInterface(request, circle);
        Parcel reply = transactAndRead(17, request);
        // Read with the ParcelHelper counterpart of the stub's writeBoolean.
        boolean containsCircle = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return containsCircle;
    }
}

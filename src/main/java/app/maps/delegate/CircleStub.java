/*
 * Receiving side of the circle interface: dispatchTransact maps codes 6, 17 and 18 to getRadius,
 * containsCircle and getStrokeColor, writing the no-exception header and then the result in the
 * order CircleProxy reads it.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CircleStub
        extends BinderStub implements CircleDelegate {
    /**
     * A null binder gives null; a binder from this process yields its local CircleDelegate; any
     * other binder is wrapped in a CircleProxy.
     */
    public static CircleDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ICircleDelegate");
        if (iInterface instanceof CircleDelegate) {
            return (CircleDelegate) iInterface;
        }
        return new CircleProxy(binder);
    }

    protected CircleStub() {
        super("com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    /**
     * Mirrors CircleProxy's codes; an unknown code is left unhandled.
     */
    @Override
    protected boolean dispatchTransact(int code, Parcel in, Parcel out, int flags)
            throws RemoteException {
        switch (code) {
            case 6: {
                double radius = getRadius();
                out.writeNoException();
                out.writeDouble(radius);
                return true;
            }
            case 17: {
                // The incoming binder goes through asInterface, so a null binder reaches
                // containsCircle as null, matching its nullable parameter.
                boolean contains = containsCircle(asInterface(in.readStrongBinder()));
                out.writeNoException();
                ParcelHelper.writeBoolean(out, contains);
                return true;
            }
            case 18: {
                int strokeColor = getStrokeColor();
                out.writeNoException();
                out.writeInt(strokeColor);
                return true;
            }
            default:
                return false;
        }
    }
}

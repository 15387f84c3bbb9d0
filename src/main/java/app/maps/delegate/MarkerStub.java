/*
 * Receiving side of the marker interface: dispatchTransact switches on the same six codes
 * MarkerProxy sends, decodes any binder argument, calls the subclass's method, then writes the
 * no-exception header followed by the result, if any.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class MarkerStub
        extends BinderStub implements MarkerDelegate {
    /**
     * A null binder yields null, an in-process binder its local MarkerDelegate, and any other
     * binder a new MarkerProxy.
     */
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (iInterface instanceof MarkerDelegate) {
            return (MarkerDelegate) iInterface;
        }
        return new MarkerProxy(binder);
    }

    protected MarkerStub() {
        super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    /**
     * Mirrors MarkerProxy's codes; an unknown code is left unhandled.
     */
    @Override
    protected boolean dispatchTransact(int code, Parcel in, Parcel out, int flags)
            throws RemoteException {
        switch (code) {
            // Void calls write only the no-exception header, which is all transactVoid reads.
            case 1:
                hideInfoWindow();
                out.writeNoException();
                return true;
            case 11:
                remove();
                out.writeNoException();
                return true;
            case 16: {
                // The incoming binder goes through asInterface, so a null binder reaches
                // isSameMarker as null.
                boolean isSame = isSameMarker(asInterface(in.readStrongBinder()));
                out.writeNoException();
                ParcelHelper.writeBoolean(out, isSame);
                return true;
            }
            case 17: {
                int id = getId();
                out.writeNoException();
                out.writeInt(id);
                return true;
            }
            case 29:
                // The tag binder is rewrapped as an IObjectWrapper before setTag sees it.
                setTag(IObjectWrapper.Stub.asInterface(in.readStrongBinder()));
                out.writeNoException();
                return true;
            case 30: {
                IObjectWrapper tag = getTag();
                out.writeNoException();
                ParcelHelper.writeStrongInterface(out, tag);
                return true;
            }
            default:
                return false;
        }
    }
}

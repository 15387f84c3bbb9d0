/*
 * Client-side binder proxy for an advertising-ID service. Each method starts a request with the
 * interface token, sends it under a fixed transaction code through BaseAdIdProxy.transactAndRead,
 * reads one value from the reply and recycles that reply. transactAndRead has already recycled the
 * request parcel, so these methods free only the reply.
 */
package adid.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.maps.delegate.ParcelHelper;

public final class AdIdServiceProxy extends BaseAdIdProxy implements AdIdService {
    AdIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // adid.ipc.AdIdService
    public final boolean setLimitAdTracking(boolean limit) throws RemoteException {
        // Transaction code 2 carries the flag; the boolean read back is the service's result for
        // the call.
        Parcel newInterfaceParcel = newInterfaceParcel();
        ParcelHelper.writeBoolean(newInterfaceParcel, limit);
        Parcel transactAndRead = transactAndRead(2, newInterfaceParcel);
        boolean result = ParcelHelper.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return result;
    }

    @Override // adid.ipc.AdIdService
    public final String getId() throws RemoteException {
        // Code 1 sends only the interface token, and the reply holds the ID string.
        Parcel transactAndRead = transactAndRead(1, newInterfaceParcel());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    @Override // adid.ipc.AdIdService
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // Code 6 also sends only the token; the reply's boolean is the current limit-tracking
        // state.
        Parcel transactAndRead = transactAndRead(6, newInterfaceParcel());
        boolean enabled = ParcelHelper.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return enabled;
    }
}

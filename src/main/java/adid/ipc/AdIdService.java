/*
 * The calls that an advertising ID proxy makes across a binder: read the ID, and set or read the
 * limit-ad-tracking flag.
 */
package adid.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The advertising ID service as its proxy calls it across a binder.
 */
public interface AdIdService extends IInterface {
    String getId() throws RemoteException;

    boolean setLimitAdTracking(boolean limit) throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}

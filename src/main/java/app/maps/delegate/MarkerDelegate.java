package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import p3.b_2;

/**
 * Marker operations carried over binder. Any call can throw RemoteException when the remote side
 * fails.
 */
public interface MarkerDelegate extends IInterface {
    void remove() throws RemoteException;

    boolean isSameMarker(MarkerDelegate other) throws RemoteException;

    void setTag(b_2 obj) throws RemoteException;

    b_2 getTag() throws RemoteException;

    int getId() throws RemoteException;

    void hideInfoWindow() throws RemoteException;
}

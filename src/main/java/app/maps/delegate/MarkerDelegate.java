/*
 * Marker operations callable across processes: removal, identity comparison, an opaque
 * IObjectWrapper tag, an int id and hiding the info window.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MarkerDelegate extends IInterface {
    void remove() throws RemoteException;

    boolean isSameMarker(MarkerDelegate other) throws RemoteException;

    void setTag(IObjectWrapper obj) throws RemoteException;

    IObjectWrapper getTag() throws RemoteException;

    int getId() throws RemoteException;

    void hideInfoWindow() throws RemoteException;
}

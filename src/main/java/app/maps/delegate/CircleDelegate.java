/*
 * Circle operations callable across processes, each able to fail with RemoteException;
 * containsCircle accepts a null circle.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import javax.annotation.Nullable;

public interface CircleDelegate extends IInterface {
    double getRadius() throws RemoteException;

    int getStrokeColor() throws RemoteException;

    boolean containsCircle(@Nullable CircleDelegate circle) throws RemoteException;
}

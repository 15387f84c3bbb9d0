package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class MarkerStub
        extends BinderStub implements MarkerDelegate {
    /**
     * A null binder gives null. A MarkerDelegate in this process is returned directly; any other
     * binder is wrapped in MarkerProxy.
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
        super(null);
    }
}

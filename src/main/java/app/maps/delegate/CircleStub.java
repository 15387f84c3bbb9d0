package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class CircleStub
        extends BinderStub implements CircleDelegate {
    /**
     * A null binder gives null. A CircleDelegate in this process is returned directly; any other
     * binder is wrapped in CircleProxy.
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
        super(null);
    }
}

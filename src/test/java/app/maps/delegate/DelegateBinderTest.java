/*
 * Exercises the maps delegate binders inside one process. Anonymous Stub subclasses implement the
 * delegate methods, and Proxy objects wrap those stubs so that each call is marshalled through a
 * binder transaction to the stub and its reply is read back. The marker covers void, int, boolean,
 * IObjectWrapper and delegate arguments. The circle covers a double and a colour int. The factory
 * covers a Bitmap argument and a wrapped return value.
 */
package app.maps.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelegateBinderTest {
    @Test
    public void proxyCallsCrossTheBinderToTheStubAndBack() throws RemoteException {
        // Records each void call as it reaches the stub, so one string shows that every call
        // arrived once and in order.
        StringBuilder calls = new StringBuilder();
        MarkerStub marker = new MarkerStub() {
            // Holds the last setTag value so that getTag through the proxy can return it.
            private IObjectWrapper tag;

            @Override public void remove() { calls.append("remove "); }
            // Compares by identity. The proxy checks below expect a marker sent through the binder
            // to arrive here as this very object, and null to arrive as something else.
            @Override public boolean isSameMarker(MarkerDelegate other) { return other == this; }
            @Override public void setTag(IObjectWrapper obj) { tag = obj; }
            @Override public IObjectWrapper getTag() { return tag; }
            @Override public int getId() { return 7; }
            @Override public void hideInfoWindow() { calls.append("hide "); }
        };
        // asInterface on a local stub hands back the stub itself, so MarkerProxy is built directly
        // to force real transactions.
        assertSame(marker, MarkerStub.asInterface(marker));
        MarkerDelegate markerProxy = new MarkerProxy(marker);
        // ObjectWrapper turns a plain object into an IObjectWrapper binder. "poi" unwraps again
        // because the wrapper never leaves this process.
        markerProxy.setTag(ObjectWrapper.wrap("poi"));
        assertEquals("poi", ObjectWrapper.unwrap(markerProxy.getTag()));
        assertEquals(7, markerProxy.getId());
        assertTrue(markerProxy.isSameMarker(marker));
        assertFalse(markerProxy.isSameMarker(null));
        markerProxy.hideInfoWindow();
        markerProxy.remove();
        assertEquals("hide remove ", calls.toString());

        CircleStub circle = new CircleStub() {
            @Override public double getRadius() { return 250.5; }
            @Override public int getStrokeColor() { return 0xFF112233; }
            @Override public boolean containsCircle(CircleDelegate other) { return other == this; }
        };
        CircleDelegate circleProxy = CircleStub.asInterface(circle);
        assertSame(circle, circleProxy);
        // Swaps the local stub for a proxy, so the circle calls below also cross the binder.
        circleProxy = new CircleProxy(circle);
        assertEquals(250.5, circleProxy.getRadius(), 0);
        assertEquals(0xFF112233, circleProxy.getStrokeColor());
        assertTrue(circleProxy.containsCircle(circle));

        BitmapDescriptorFactoryStub factory = new BitmapDescriptorFactoryStub() {
            @Override public IObjectWrapper fromBitmap(Bitmap bitmap) { return ObjectWrapper.wrap(bitmap); }
        };
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // The 3×2 size coming back shows that the bitmap reached the stub and returned intact.
        Bitmap received = ObjectWrapper.unwrap(new BitmapDescriptorFactoryProxy(factory).fromBitmap(image));
        assertEquals(3, received.getWidth());
        assertEquals(2, received.getHeight());
    }
}

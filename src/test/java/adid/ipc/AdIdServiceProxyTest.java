/*
 * Checks that AdIdServiceProxy sends each call through a Binder and reads the reply back, using an
 * in-process Binder subclass as the remote end. The fake service answers code 1 with an id string.
 * It answers code 2 by storing the flag it reads and replying 1. Any other code gets the stored
 * flag, so a later read sees what an earlier set wrote.
 */
package adid.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdIdServiceProxyTest {
    /** The service's side of the binder, as the remote process would answer. */
    private static final class Service extends Binder {
        boolean limited;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the proxy wrote this interface token first, so a wrong descriptor
            // makes the call fail.
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Every reply starts with the no-exception header, which the proxy has to consume
            // before reading the value.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("4d1e-ad-id");
            } else if (code == 2) {
                // Any nonzero int counts as true.
                limited = data.readInt() != 0;
                reply.writeInt(1);
            } else {
                reply.writeInt(limited ? 1 : 0);
            }
            return true;
        }
    }

    @Test
    public void callsCrossTheBinderAndComeBack() throws Exception {
        Service service = new Service();
        AdIdServiceProxy proxy = new AdIdServiceProxy(service);

        assertEquals("4d1e-ad-id", proxy.getId());
        assertTrue(proxy.setLimitAdTracking(true));
        assertTrue(proxy.isLimitAdTrackingEnabled());
        proxy.setLimitAdTracking(false);
        // Checks the flag on the service itself, not only through the proxy's read of it.
        assertFalse(service.limited);
        assertFalse(proxy.isLimitAdTrackingEnabled());
    }
}

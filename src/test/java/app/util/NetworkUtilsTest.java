/*
 * Checks NetworkUtils against Robolectric's ConnectivityManager shadow. isNetworkConnected follows
 * the connected state of the active network. isWifiConnected is false when there is no Wi-Fi
 * network info.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {
    @Test
    public void followsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network reads as connected, so this check needs no setup.
        assertTrue(NetworkUtils.isNetworkConnected(app));

        // An active mobile network that is available but in the DISCONNECTED state must count as
        // not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isNetworkConnected(app));
        // No active network at all must also read as offline, with no exception.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void wifiIsOffWithoutWifiHardware() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(NetworkUtils.isWifiConnected(app));
    }
}

/*
 * Boots the application under Robolectric through a subclass that starts a local WeatherApiServer
 * via AwaitCallback before the real start-up code runs. The test then checks two things: start-up
 * sends the weather-metadata local broadcast, and it leaves points that WeatherService.restore can
 * read back. The server handle is kept in a static field so the teardown that runs after each test
 * can stop it.
 */
package com.evvirel.twmtcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.AwaitCallback;
import weather.WeatherService;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplicationTest.App.class)
public class MyApplicationTest {
    /** The app, with its base-URL setting pointed at the weather-server stand-in before it starts. */
    public static class App extends MyApplication {
        /**
         * Static because Robolectric builds the App instance itself, so tearDown can reach the
         * server only through this field.
         */
        static WeatherApiServer api;

        @Override
        public void onCreate() {
            // Runs before super.onCreate so that whatever the real start-up begins already has a
            // running server to talk to.
            api = AwaitCallback.startServer(this);
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        App.api.stop();
    }

    @Test
    public void startUpSyncsMetadataAndBroadcastsIt() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // One-element array so the anonymous receiver can set a flag that the polling loop below
        // reads.
        boolean[] received = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("com.ubiris.dija.BROADCAST_WEATHER_METADATA"));
        // Polls for up to 10 seconds. Each pass drains the main looper, through which local
        // broadcasts and posted results are delivered, then sleeps briefly to give background work
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (!received[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(received[0]);
        // 16 is the number of points the restored service must hold once the start-up sync has
        // finished.
        assertEquals(16, WeatherService.restore(app).getPoints().size());
    }
}

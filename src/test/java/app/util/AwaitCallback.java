/*
 * Helpers for testing asynchronous app code. AwaitCallback keeps whatever a ResultCallback
 * receives, and result() or error() blocks the test until it arrives, idling Robolectric's main
 * looper so queued deliveries can run. The static helpers do three things: start WeatherApiServer
 * and store its URL in the default preferences, wait until a message is due without running it,
 * and load WeatherService through an AwaitCallback. startServer has to run before loadService,
 * because loading reads the URL setting.
 */
package app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UncheckedIOException;

import weather.WeatherService;
import weatherserver.WeatherApiServer;

/**
 * A callback a test waits on: it idles the main looper, where Volley delivers, until a result.
 */
public class AwaitCallback<T> implements ResultCallback<T> {
    /**
     * Set by either callback. await loops until it is true, so a callback that never arrives ends
     * in the "no callback" failure after 10 seconds.
     */
    private boolean done;
    private T data;
    private Throwable error;

    @Override
    public void onSuccess(T data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onError(Throwable error) {
        this.error = error;
        done = true;
    }

    /**
     * If onError was called, the test fails with the error as the cause. Otherwise data is
     * returned, which can be null if onSuccess was given null.
     */
    public T result() {
        await();
        if (error != null) {
            throw new AssertionError(error);
        }
        return data;
    }

    public Throwable error() {
        await();
        // Fails with the received data in the message if a success arrived where an error was
        // expected.
        assertNotNull("expected an error, got " + data, error);
        return error;
    }

    private void await() {
        // Allows 10000 ms for the callback before failing.
        long end = System.currentTimeMillis() + 10000;
        while (!done) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            // Running the queued main-looper tasks is what lets Volley's delivery reach the
            // callback. The 5 ms sleep gives the network thread time to make progress between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, without running it, until a message such as the server's answer is due on the main
     * looper, so a test can close a screen before the answer reaches it.
     */
    public static void awaitPosted() {
        long end = System.currentTimeMillis() + 10000;
        // isIdle stays true while nothing is due. The loop leaves as soon as a message is due and
        // does not run it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("nothing posted", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the weather-server stand-in and points the app's base-URL setting at it.
     */
    public static WeatherApiServer startServer(Context context) {
        try {
            WeatherApiServer api = WeatherApiServer.start(WeatherApiServer.DATA);
            // commit() writes synchronously, so the URL is stored before the caller goes on to
            // load the service.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(WeatherService.PREF_API_URL, api.getUrl()).commit();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Loads the weather service's metadata from the server that the setting names.
     */
    public static WeatherService loadService(Context context) {
        AwaitCallback<WeatherService> loaded = new AwaitCallback<>();
        // Blocks until loading ends. A load error fails the test through result().
        WeatherService.load(context, loaded);
        return loaded.result();
    }
}

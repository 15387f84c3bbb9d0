/*
 * Drives GetWeatherDialogFragment against a weather API server started for each test, and checks
 * three outcomes. A successful fetch starts WeatherActivity with the point id, the name and the
 * encoded weather, then removes the dialog. A fetch still running when the activity is recreated
 * still starts that screen. A failing point shows a warning dialog whose neutral button sends a
 * mail report through a chooser.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.evvirel.twmtcast.app.WeatherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.Supplier;

import app.util.AwaitCallback;
import model.WeatherResponse;
import weather.WeatherService;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetWeatherDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherApiServer api;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws IOException {
        // Both helpers run before the activity is built. The server handle is kept so tearDown can
        // stop it.
        api = AwaitCallback.startServer(app);
        AwaitCallback.loadService(app);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops this test's server so none is left running for the next test.
        api.stop();
    }

    // Idles the main looper, where Volley delivers, until the supplier gives something.
    static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // Gives up after 10 seconds of wall time; the assertion fails the test as "timed out"
        // instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        T value;
        // Null means not ready yet, so a supplier whose real answer is null would always time out.
        while ((value = supplier.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets work on other threads progress between idles.
            Thread.sleep(5);
        }
        return value;
    }

    @Test
    public void opensTheWeatherScreenWithTheFetchedForecast() throws InterruptedException {
        GetWeatherDialogFragment.show(activity, "D026", "Cloudgate Peak");
        // getNextStartedActivity returns null until an activity has been started, which makes it a
        // usable supplier.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D026", intent.getStringExtra(WeatherActivity.EXTRA_ID));
        assertEquals("Cloudgate Peak", intent.getStringExtra(WeatherActivity.EXTRA_NAME));
        // The weather travels as an encoded string extra and is decoded with the service's own
        // helper. The checks then match the point id, 24 entries and a humidity of 82 from the
        // server's answer.
        WeatherResponse weather = WeatherService.decodeWeather(intent.getStringExtra(WeatherActivity.EXTRA_DATA));
        assertEquals("D026", weather.getForecast().getPointId());
        assertEquals(24, weather.getForecast().getEntryCount());
        assertEquals(82, weather.getCurrent().getHumidity());
        // One more idle lets the dialog's removal run before checking that its tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GetWeatherDialogFragment"));
    }

    @Test
    public void aDialogRecreatedWhileLoadingStillOpensTheForecast() throws InterruptedException {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        GetWeatherDialogFragment.show(controller.get(), "D026", "Cloudgate Peak");
        // The request is sent, and the screen rotates before its answer is delivered.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.recreate();
        // After recreate, controller.get() returns the new activity instance, so this waits on the
        // new instance rather than the old one.
        Intent intent = await(() -> shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("D026", intent.getStringExtra(WeatherActivity.EXTRA_ID));
    }

    @Test
    public void aFailedRequestShowsTheWarningWithAMailReport() throws InterruptedException {
        GetWeatherDialogFragment.show(activity, "X404", "Nowhere");
        DialogFragment warning = await(() -> (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("WarningDialogFragment"));
        // Idles once more so the warning dialog and its views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) warning.getDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message text is also the assertion message, so a failure shows what was displayed.
        assertTrue(message, message.contains("Nowhere"));
        // No weather screen is started when the request fails.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The report is wrapped in a chooser, and the SENDTO intent itself is carried in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The report body includes the failing exception's class name.
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("RestfulRequestException"));
    }
}

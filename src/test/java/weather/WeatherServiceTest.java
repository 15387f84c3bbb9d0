/*
 * Runs WeatherService against a local WeatherApiServer started before and stopped after each test,
 * with a WeatherCache on the same region code used to plant cached copies. load waits on an
 * AwaitCallback for the service, and each test then drives one request: metadata sync, restore
 * from cache, preview, merged weather for one point, and trip forecasts from a Tally. Several
 * checks rely on the server answering 304 when the cached copy is current, so the planted copy is
 * what comes back.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.evvirel.twmtcast.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Calendar;

import app.util.AwaitCallback;
import data.store.WeatherForecastDatabaseHelper;
import data.store.WeatherForecastStore;
import model.Checkpoint;
import model.CurrentConditions;
import model.Destination;
import model.ForecastEntry;
import model.ForecastResponse;
import model.WeatherResponse;
import model.Metadata;
import model.MetadataPoint;
import model.TargetType;
import model.Trip;
import model.WeatherSnapshot;
import weatherserver.WeatherApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same cached metadata and preview that WeatherService uses, which the
     * 304 tests below depend on.
     */
    private final WeatherCache cache = new WeatherCache(app, MyApplication.getRegionCode());
    private WeatherApiServer api;

    @Before
    public void setUp() throws IOException {
        api = AwaitCallback.startServer(app);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so each test gets a fresh server from setUp.
        api.stop();
    }

    private WeatherService load() {
        AwaitCallback<WeatherService> callback = new AwaitCallback<>();
        WeatherService.load(app, callback);
        return callback.result();
    }

    @Test
    public void syncsMetadataAndKeepsTheCachedCopyOn304() {
        WeatherService service = load();
        // Sixteen points across all target types; D026 is a mountain and E013 a scenic spot.
        assertEquals(16, service.getPoints().size());
        Destination peak = service.getPoint("D026");
        assertEquals(TargetType.MOUNTAIN, peak.getType());
        assertEquals("Cloudgate Peak", peak.getName());
        assertEquals(MetadataPoint.PeakRank.HUNDRED_PEAK, peak.getPeakRank());
        assertEquals(TargetType.SCENIC_SPOT, service.getPoint("E013").getType());

        // The cached time is current, so the server answers 304 and the cached copy is used.
        Metadata mountains = cache.getMetadata(TargetType.MOUNTAIN);
        cache.putMetadata(TargetType.MOUNTAIN,
                mountains.toBuilder().clearPoints().addPoints(mountains.getPoints(0)).build());
        // One planted mountain plus the four points of the other types.
        assertEquals(1 + 4, load().getPoints().size());
    }

    @Test
    public void restoresFromCachedMetadataOnly() {
        // Nothing cached yet, so restore, which uses the cache alone, gives null.
        assertNull(WeatherService.restore(app));
        load();
        assertEquals(16, WeatherService.restore(app).getPoints().size());
    }

    @Test
    public void previewFallsBackToTheCachedOneOn304() {
        WeatherService service = load();
        AwaitCallback<WeatherSnapshot> first = new AwaitCallback<>();
        service.requestPreview(first);
        assertEquals(16, first.result().getStationsCount());

        // One station fewer than the fresh preview, so equality below can only come from the
        // cache.
        WeatherSnapshot cached = first.result().toBuilder().removeStations(0).build();
        cache.putPreview(cached);
        AwaitCallback<WeatherSnapshot> second = new AwaitCallback<>();
        service.requestPreview(second);
        assertEquals(cached, second.result());
    }

    @Test
    public void mergesNewPartsWithTheStoredWeatherAndRecordsIt() {
        WeatherService service = load();
        WeatherForecastStore store = new WeatherForecastStore(app);
        service.setStore(store);
        // A stored copy whose current conditions are up to date: only the series are fetched.
        CurrentConditions stored = CurrentConditions.newBuilder()
                .setTime(cache.getMetadata(TargetType.MOUNTAIN).getTime()).setTemperature(99).build();
        store.saveForecastRecord("D026", "Cloudgate Peak", null, null,
                WeatherService.encodeWeather(WeatherResponse.newBuilder().setCurrent(stored).build()));

        AwaitCallback<WeatherResponse> callback = new AwaitCallback<>();
        service.requestWeather("D026", callback);
        WeatherResponse merged = callback.result();
        assertEquals(stored, merged.getCurrent());
        // Only the series are new: 24 periods of three hours, and daily periods of twelve hours.
        assertEquals(24, merged.getForecast().getEntryCount());
        assertEquals(3 * 3600, merged.getForecast().getEntry(0).getDuration());
        assertEquals(12 * 3600, merged.getDailyForecast().getEntry(0).getDuration());

        Cursor history = new WeatherForecastDatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT data FROM weather_forecast WHERE type = 2 ORDER BY _id DESC", null);
        assertTrue(history.moveToFirst());
        assertEquals(merged, WeatherService.decodeWeather(history.getString(0)));
        history.close();
    }

    @Test
    public void forecastsATripByItsTally() {
        WeatherService service = load();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        // A trip starting tomorrow with three checkpoints on its first day at 8, 12 and 15
        // o'clock.
        Trip trip = new Trip("Weekend", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        trip.getCheckpoints().add(new Checkpoint("D027", 1, 8));
        trip.getCheckpoints().add(new Checkpoint("D029", 1, 12));
        trip.getCheckpoints().add(new Checkpoint("D028", 1, 15));

        AwaitCallback<ForecastResponse> callback = new AwaitCallback<>();
        service.requestForecasts(trip.getTally(), callback);
        ForecastResponse response = callback.result();
        assertEquals(3, response.getSeriesCount());
        for (int i = 0; i < 3; i++) {
            // One series per checkpoint, in checkpoint order.
            assertEquals(trip.getCheckpoint(i).getPointId(), response.getSeries(i).getPointId());
            // Each series starts with the period the checkpoint is reached in.
            ForecastEntry first = response.getSeries(i).getEntry(0);
            // Checkpoint times are in milliseconds and forecast times in seconds.
            long arrival = trip.getCheckpointTime(i) / 1000;
            assertTrue(first.getTime() <= arrival && arrival < first.getTime() + first.getDuration());
        }
        assertEquals(2, response.getSeries(0).getEntryCount());

        // Beyond the forecast's reach a trip gets no series.
        day.add(Calendar.DAY_OF_YEAR, 30);
        Trip later = new Trip("Later", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        later.getCheckpoints().add(new Checkpoint("D027", 1, 8));
        AwaitCallback<ForecastResponse> none = new AwaitCallback<>();
        service.requestForecasts(later.getTally(), none);
        assertEquals(0, none.result().getSeriesCount());
    }
}

/*
 * Checks that WeatherForecastStore's hasForecast finds location records only when both point id
 * and data match, that forecast records are read back through getForecastData, and that of two
 * forecast records for one point the newer one wins.
 */
package data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.evvirel.twmtcast.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherForecastStoreTest {
    private final WeatherForecastStore store = new WeatherForecastStore(RuntimeEnvironment.getApplication());

    @Test
    public void savedForecastsAreFoundByIdAndData() {
        assertFalse(store.hasForecast("D026", "data1"));
        assertTrue(store.saveLocationRecord("D026", "Cloudgate Peak", "", "", "data1"));
        assertTrue(store.hasForecast("D026", "data1"));
        assertFalse(store.hasForecast("D026", "data2"));
        // History records are another kind of row.
        assertFalse(store.hasForecast("D027", "data3"));
        assertTrue(store.saveForecastRecord("D027", "Pine Saddle", "", "", "data3"));
        // The save returned true, yet hasForecast still misses this row; getForecastData below
        // does find it.
        assertFalse(store.hasForecast("D027", "data3"));
        assertEquals("data3", store.getForecastData(MyApplication.getRegionCode(), "D027"));

        // Of two records of one point, the cache merge reads the newer.
        ContentValues hourEarlier = new ContentValues();
        // Seconds, not milliseconds: the stored record's time moves back one hour, so the record
        // saved next is the newer one.
        hourEarlier.put("time", System.currentTimeMillis() / 1000L - 3600);
        new WeatherForecastDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .update("weather_forecast", hourEarlier, "id=?", new String[] {"D027"});
        assertTrue(store.saveForecastRecord("D027", "Pine Saddle", "", "", "data4"));
        assertEquals("data4", store.getForecastData(MyApplication.getRegionCode(), "D027"));
    }
}

/*
 * Checks the text that DayFormatter, WeatherFormatter and ForecastFormatter produce for wind,
 * temperature, comfort, UV and distances, plus Forecast's lookup of a period by date. Unit
 * preferences are written to the app's shared preferences before a formatter is built, and each
 * DayFormatter is also told the units its values are in, so the output depends on both.
 */
package forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.ImageView;

import com.evvirel.twmtcast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import app.settings.AppPreferences;
import app.util.WidgetHelper;
import model.ForecastDay;
import model.ForecastEntry;
import model.ForecastSeries;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayFormatterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void prefer(int key, String value) {
        AppPreferences.getPrefs(app).edit().putString(app.getString(key), value).commit();
    }

    private DayFormatter day(String units, ForecastDay.Builder day) {
        return new DayFormatter(app, new WidgetHelper(app), units, day.build());
    }

    private String wind(float speed, int from) {
        DayFormatter formatter = day("metric", ForecastDay.newBuilder().setWindSpeed(speed).setWindDir(from));
        return formatter.getWindGradeText() + " " + formatter.getWindDirection();
    }

    @Test
    public void windGradesAndCompassPoints() {
        // The numbers sit at grade edges: 0.2 m/s is grade 0 and 0.3 grade 1, 5.4 is 3 and 5.5 is
        // 4, 40 is 12; directions 350 and 22 give N while 23 gives NE.
        prefer(R.string.pref_wind_speed_unit, "BEAUFORT");
        assertEquals("0 N", wind(0.2f, 350));
        assertEquals("1 N", wind(0.3f, 22));
        assertEquals("3 NE", wind(5.4f, 23));
        assertEquals("4 SW", wind(5.5f, 225));
        assertEquals("12 S", wind(40f, 180));
        prefer(R.string.pref_wind_speed_unit, "MPS");
        assertEquals("5.4 NE", wind(5.4f, 23));
    }

    @Test
    public void temperaturesAndComfortFollowTheValuesUnitsAndThePreference() {
        prefer(R.string.pref_temperature_unit, "METRIC");
        ForecastDay.Builder period = ForecastDay.newBuilder().setLowTemp(8).setHighTemp(12)
                .setLowFeel(26).setHighFeel(26.4f);
        assertEquals("8~12°C", day("metric", period).getTemperatureText());
        // A feels-like range of 26 to 26.4 shows as the single value 26°C.
        assertEquals("26°C", day("metric", period).getFeelsLikeText());
        assertEquals("Comfortable", day("metric", period).getComfortText());
        assertEquals("Warm", day("metric", period.setHighFeel(28)).getComfortText());
        // Values given in imperial are converted for the metric preference: 50°F is 10°C, and
        // 60°F, about 15.6°C, rounds to 16.
        assertEquals("10~16°C", day("imperial", period.setLowTemp(50).setHighTemp(60)).getTemperatureText());
        prefer(R.string.pref_temperature_unit, "IMPERIAL");
        assertEquals("50~60°F", day("imperial", period).getTemperatureText());
        // 12.4°C is 54.32°F, shown as 54.
        assertEquals("54°F", new WeatherFormatter(app).formatTemperature(12.4f));
    }

    @Test
    public void uvIconOnlyForPeriodsWithAnIndex() {
        ImageView icon = new ImageView(app);
        day("metric", ForecastDay.newBuilder().setUvi(7)).setUviIcon(icon);
        assertNotNull(icon.getDrawable());
        day("metric", ForecastDay.newBuilder()).setUviIcon(icon);
        // The same view is reused, so a null drawable shows that a period without an index clears
        // the icon.
        assertNull(icon.getDrawable());
    }

    @Test
    public void aForecastFindsThePeriodHoldingADate() {
        ForecastSeries.Builder series = ForecastSeries.newBuilder();
        // Three periods of three hours each, starting 0, 3 and 6 hours after the epoch, with
        // weather 00, 01 and 02.
        for (int i = 0; i < 3; i++) {
            series.addEntry(ForecastEntry.newBuilder().setTime(3600 * 3 * i).setDuration(3600 * 3)
                    .setWeather(ForecastDay.newBuilder().setWeather("0" + i)));
        }
        Forecast forecast = Forecast.from(series.build(), "metric");
        // 3 hours is the start of the second period, so starts are inclusive.
        assertEquals("01", forecast.getDay(new Date(3 * 3600 * 1000L)).getWeather());
        // 9 hours is where the last period ends, so ends are exclusive and nothing matches.
        assertNull(forecast.getDay(new Date(9 * 3600 * 1000L)));
        assertEquals(3, forecast.getDays().size());
        assertNull(Forecast.from(ForecastSeries.getDefaultInstance(), "metric"));
        assertNull(Forecast.from(null, "metric"));
    }

    @Test
    public void distancesAndAltitudesInThePreferredUnits() {
        prefer(R.string.pref_distance_unit, "METRIC");
        prefer(R.string.pref_elevation_unit, "IMPERIAL");
        assertEquals("1.5 km", ForecastFormatter.formatDistance(app, 1500));
        // 3605 m at about 3.2808 ft per metre is 11827 ft.
        assertEquals("11827 ft", ForecastFormatter.formatAltitude(app, 3605));
        prefer(R.string.pref_distance_unit, "IMPERIAL");
        prefer(R.string.pref_elevation_unit, "METRIC");
        // 1500 m is about 0.93 mi, shown with one decimal.
        assertEquals("0.9 mi", ForecastFormatter.formatDistance(app, 1500));
        assertEquals("3605 m", ForecastFormatter.formatAltitude(app, 3605));
    }
}

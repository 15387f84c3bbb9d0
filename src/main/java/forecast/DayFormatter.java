/*
 * Formats one forecast period for display. Values in an "imperial" series are first converted to
 * Celsius or m/s, and WeatherFormatter then renders temperatures in the preferred unit. Wind is
 * displayed either as m/s or as a Beaufort grade found by scanning BEAUFORT. Comfort is looked up
 * by scanning COMFORT with the mean feels-like temperature. Icons come from the WidgetHelper or
 * from the UV index level.
 */
package forecast;

import android.content.Context;
import android.widget.ImageView;

import com.evvirel.twmtcast.R;

import java.util.Calendar;
import java.util.Locale;

import app.settings.AppPreferences;
import app.settings.WindSpeedUnit;
import app.util.WidgetHelper;
import model.ForecastDay;

/**
 * One period's weather as text in the preferred units, and its icons.
 */
public class DayFormatter {

    // Lowest wind speeds (m/s) of Beaufort grades 1 to 12.
    private static final float[] BEAUFORT = {0.3f, 1.6f, 3.4f, 5.5f, 8f, 10.8f, 13.9f, 17.2f, 20.8f, 24.5f, 28.5f, 32.7f};
    // Highest feels-like temperatures (C) of each comfort level but the last.
    private static final int[] COMFORT = {10, 15, 19, 26, 30};
    // UV index colours: low, moderate, high, very high, extreme.
    private static final int[] UVI_COLORS = {0xFF4CAF50, 0xFFFFD600, 0xFFFF9800, 0xFFE53935, 0xFF8E24AA};

    private final Context context;
    private final WidgetHelper helper;
    private final ForecastDay day;
    private final WeatherFormatter temperatures;
    // The period's values come in imperial units (F, mph) only when the series says so.
    private final boolean imperialValues;

    public DayFormatter(Context context, WidgetHelper helper, String units, ForecastDay day) {
        this.context = context;
        this.helper = helper;
        this.day = day;
        this.temperatures = new WeatherFormatter(context);
        this.imperialValues = "imperial".equals(units);
    }

    /**
     * Fahrenheit to Celsius for imperial series, for example 50 gives (50 − 32) × 5 / 9 = 10;
     * metric values pass through.
     */
    private float celsius(float value) {
        return imperialValues ? (value - 32) * 5 / 9 : value;
    }

    private String formatRange(float low, float high) {
        String lowText = temperatures.formatTemperature(celsius(low));
        String highText = temperatures.formatTemperature(celsius(high));
        // The comparison is on formatted text, so two ends that format the same show as a single
        // value; otherwise the low end omits the unit and the high end includes it.
        return lowText.equals(highText) ? lowText : temperatures.formatDegrees(celsius(low)) + "~" + highText;
    }

    public void setIcon(ImageView imageView, Calendar calendar) {
        // The calendar is passed through to the icon loader along with the weather value.
        imageView.setImageDrawable(helper.getWeatherIcon(day.getWeather(), calendar));
    }

    // A circle in the colour of the UV index's level; no image for a period without one.
    public void setUviIcon(ImageView imageView) {
        if (!day.hasUvi()) {
            imageView.setImageDrawable(null);
            return;
        }
        int uvi = day.getUvi();
        // Level bands for UVI: 0–2, 3–5, 6–7, 8–10, 11 and up; for example 6 gives level 2.
        int level = uvi <= 2 ? 0 : uvi <= 5 ? 1 : uvi <= 7 ? 2 : uvi <= 10 ? 3 : 4;
        imageView.setImageResource(R.drawable.ic_uvi);
        imageView.setColorFilter(UVI_COLORS[level]);
        imageView.setContentDescription(String.valueOf(uvi));
    }

    // A 3-hour period's temperature, or a longer one's range such as "8~12°C".
    public String getTemperatureText() {
        return formatRange(day.getLowTemp(), day.getHighTemp());
    }

    public String getFeelsLikeText() {
        return formatRange(day.getLowFeel(), day.getHighFeel());
    }

    public String getLowTemp() {
        // The single-value getters convert and format each end without forming a range.
        return temperatures.formatTemperature(celsius(day.getLowTemp()));
    }

    public String getHighTemp() {
        return temperatures.formatTemperature(celsius(day.getHighTemp()));
    }

    public String getLowFeel() {
        return temperatures.formatTemperature(celsius(day.getLowFeel()));
    }

    public String getHighFeel() {
        return temperatures.formatTemperature(celsius(day.getHighFeel()));
    }

    // The Beaufort grade, or the speed in m/s, as the wind speed unit preference says.
    public String getWindGradeText() {
        // Imperial speeds are converted to m/s, for example 10 × 0.44704 ≈ 4.47 m/s.
        float speed = imperialValues ? day.getWindSpeed() * 0.44704f : day.getWindSpeed();
        if (AppPreferences.getWindSpeedUnit(context) == WindSpeedUnit.MPS) {
            return String.format(Locale.getDefault(), "%.1f", speed);
        }
        int grade = 0;
        // The grade is the number of thresholds the speed reaches: 4.47 m/s passes 0.3, 1.6 and
        // 3.4 but not 5.5, giving 3; under 0.3 gives 0 and 32.7 or more gives 12.
        while (grade < BEAUFORT.length && speed >= BEAUFORT[grade]) {
            grade++;
        }
        return String.valueOf(grade);
    }

    // The compass point the wind blows from: 225 degrees gives "SW".
    public String getWindDirection() {
        String[] directions = context.getResources().getStringArray(R.array.weather_wind_directions);
        // Every 45 degrees moves one entry; 350 degrees rounds to 8 and wraps to index 0 in an
        // eight-entry array, the same as 0 degrees.
        return directions[Math.round(day.getWindDir() / 45f) % directions.length];
    }

    public String getPrecipText() {
        return day.getPrecip() + "%";
    }

    public String getHumidityText() {
        return day.getHumidity() + "%";
    }

    // The comfort level of the mean feels-like temperature.
    public String getComfortText() {
        // The mean is taken before conversion; that is equivalent because the conversion is
        // linear.
        float feel = celsius((day.getLowFeel() + day.getHighFeel()) / 2);
        int level = 0;
        // The level is the number of limits the rounded feels-like exceeds: 20 passes 10, 15 and
        // 19 but not 26, giving 3; the levels array needs one more entry than COMFORT.
        while (level < COMFORT.length && Math.round(feel) > COMFORT[level]) {
            level++;
        }
        return context.getResources().getStringArray(R.array.weather_comfort_levels)[level];
    }
}

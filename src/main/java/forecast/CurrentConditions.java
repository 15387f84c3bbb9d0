/*
 * Wraps the model's current conditions and formats each value as text. Temperatures pass through a
 * WeatherFormatter built from the context. Times are converted with WeatherService.toDate and
 * rendered with the DateFormat each caller provides. The model type is fully qualified because it
 * shares this class's simple name.
 */
package forecast;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

import weather.WeatherService;

/**
 * The current conditions as text: temperatures in the preferred unit, times in a given format.
 */
public class CurrentConditions {

    private final model.CurrentConditions current;
    private final WeatherFormatter temperatures;

    public CurrentConditions(Context context, model.CurrentConditions current) {
        this.current = current;
        this.temperatures = new WeatherFormatter(context);
    }

    public Date getTime() {
        // Converted on every call and never cached, so it always reflects the model's value.
        return WeatherService.toDate(current.getTime());
    }

    public String formatTime(DateFormat format) {
        // The caller chooses the format, for example only hours and minutes.
        return format.format(getTime());
    }

    // Whole degrees without the unit, which getTemperatureUnit gives.
    public String getTemperature() {
        return temperatures.formatDegrees(current.getTemperature());
    }

    public String getFeelsLike() {
        return temperatures.formatDegrees(current.getFeel());
    }

    public String getTemperatureUnit() {
        // Unit comes from the same WeatherFormatter as the degrees, so the two always agree.
        return temperatures.getUnit();
    }

    public String getPrecipitation() {
        // Values are printed as they are, with "%" appended.
        return current.getPrecip() + "%";
    }

    public String getHumidity() {
        return current.getHumidity() + "%";
    }

    public String formatSunrise(DateFormat format) {
        // Sunrise and sunset go through the same toDate conversion as getTime.
        return format.format(WeatherService.toDate(current.getSunrise()));
    }

    public String formatSunset(DateFormat format) {
        return format.format(WeatherService.toDate(current.getSunset()));
    }
}

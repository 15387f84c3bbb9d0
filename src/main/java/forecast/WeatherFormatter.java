/*
 * Reads the temperature unit preference once, in the constructor. A formatter keeps that unit even
 * if the preference changes later, so a new instance is needed to pick up a change.
 */
package forecast;

import android.content.Context;

import app.settings.AppPreferences;
import app.settings.UnitSystem;

/**
 * Temperatures, given in degrees Celsius, as text in the preferred temperature unit.
 */
public class WeatherFormatter {

    private final boolean imperial;

    public WeatherFormatter(Context context) {
        imperial = AppPreferences.getTemperatureUnit(context) == UnitSystem.IMPERIAL;
    }

    /**
     * The map marker's temperature: 12.4 gives "12°C", or "54°F" in imperial units.
     */
    public String formatTemperature(float celsius) {
        return formatDegrees(celsius) + getUnit();
    }

    // Rounded to whole degrees, without the unit.
    String formatDegrees(float celsius) {
        // Converts before rounding, so 12.4 °C becomes 54.32 °F and rounds to 54. Math.round on a
        // float rounds halves up, so -0.5 gives "0".
        return String.valueOf(Math.round(imperial ? celsius * 9 / 5 + 32 : celsius));
    }

    String getUnit() {
        return imperial ? "°F" : "°C";
    }
}

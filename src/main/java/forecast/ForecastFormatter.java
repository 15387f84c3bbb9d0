/*
 * Turns metre values into display strings. Distances and altitudes use separate preferences, and
 * the preference is checked again on every call.
 */
package forecast;

import android.content.Context;

import java.util.Locale;

import app.settings.AppPreferences;
import app.settings.UnitSystem;

/**
 * Distances and altitudes, given in metres, as text in the preferred units.
 */
public class ForecastFormatter {

    // 1500 m gives "1.5 km", or "0.9 mi" in imperial units.
    public static String formatDistance(Context context, double meters) {
        if (AppPreferences.getDistanceUnit(context) == UnitSystem.IMPERIAL) {
            // Uses 1609.344 m per mile and one decimal place, formatted in the default locale, so
            // the decimal separator may be a comma.
            return String.format(Locale.getDefault(), "%.1f mi", meters / 1609.344);
        }
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000);
    }

    // 3605 m gives "3605 m", or "11827 ft" in imperial units.
    public static String formatAltitude(Context context, int meters) {
        if (AppPreferences.getElevationUnit(context) == UnitSystem.IMPERIAL) {
            // Rounds to a whole foot at 0.3048 m per foot. Metric altitudes are printed as the
            // integer given.
            return Math.round(meters / 0.3048) + " ft";
        }
        return meters + " m";
    }
}

/*
 * Wraps a weather response and exposes its current conditions, its forecast series and its
 * daily-forecast series. Each part comes back as null when the response lacks it, so callers test
 * for null instead of calling the has-methods themselves.
 */
package forecast;

import model.CurrentConditions;
import model.WeatherResponse;
import model.ForecastSeries;

/**
 * Reads the parts of a point's weather; a part the response lacks reads as null.
 */
public class ForecastModel {

    private final WeatherResponse response;

    public ForecastModel(WeatherResponse response) {
        this.response = response;
    }

    public CurrentConditions getCurrent() {
        return response.hasCurrent() ? response.getCurrent() : null;
    }

    public ForecastSeries getPer3Hours() {
        return response.hasForecast() ? response.getForecast() : null;
    }

    public ForecastSeries getPer12Hours() {
        return response.hasDailyForecast() ? response.getDailyForecast() : null;
    }

    // The unit system of the values, e.g. "metric".
    public String getUnits() {
        // Unlike the other parts, this is read without a has-check.
        return response.getUnits();
    }
}

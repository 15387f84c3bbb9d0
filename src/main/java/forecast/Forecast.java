/*
 * Wraps one forecast series together with the unit system of its values. Callers read the start
 * time, the period length, every period's weather, or the weather of the period covering a given
 * instant. Instances come only from the factory, which rejects a null or empty series, so the
 * getters that read entry 0 can rely on it existing. Series times are epoch seconds, while getDay
 * takes a Date in milliseconds and divides it by 1000 before comparing.
 */
package forecast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ForecastDay;
import model.ForecastEntry;
import model.ForecastSeries;

/**
 * One forecast series: consecutive periods of equal length from a start time.
 */
public class Forecast {

    private final ForecastSeries series;
    private final String units;

    private Forecast(ForecastSeries series, String units) {
        this.series = series;
        this.units = units;
    }

    /**
     * Null when there is no series or it has no periods.
     */
    public static Forecast from(ForecastSeries series, String units) {
        if (series == null || series.getEntryCount() == 0) {
            return null;
        }
        return new Forecast(series, units);
    }

    // Epoch seconds of the first period.
    public long getStartTime() {
        return series.getEntry(0).getTime();
    }

    // Length of a period in seconds, taken from the first one.
    public long getIntervalSeconds() {
        return series.getEntry(0).getDuration();
    }

    public List<ForecastDay> getDays() {
        List<ForecastDay> days = new ArrayList<>(series.getEntryCount());
        for (ForecastEntry entry : series.getEntryList()) {
            days.add(entry.getWeather());
        }
        return days;
    }

    /**
     * The period holding the date, or null when none does.
     */
    public ForecastDay getDay(Date date) {
        long time = date.getTime() / 1000;
        for (ForecastEntry entry : series.getEntryList()) {
            // Periods are half-open, with the start included and the end excluded, so an instant
            // exactly on a boundary belongs to the later period. The first matching entry in list
            // order wins.
            if (entry.getTime() <= time && time < entry.getTime() + entry.getDuration()) {
                return entry.getWeather();
            }
        }
        return null;
    }

    public String getUnits() {
        return units;
    }
}

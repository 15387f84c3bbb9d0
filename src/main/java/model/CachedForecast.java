/*
 * Pairs a trip forecast response with the fetch time in milliseconds. Both fields are final and
 * set once in the constructor.
 */
package model;

/**
 * A trip forecast and when it was fetched, in milliseconds.
 */
public class CachedForecast {

    private final long time;
    private final ForecastResponse response;

    public CachedForecast(long time, ForecastResponse response) {
        this.time = time;
        this.response = response;
    }

    public long getTime() {
        return time;
    }

    public ForecastResponse getResponse() {
        return response;
    }
}

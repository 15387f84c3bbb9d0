package weatherserver;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import model.CurrentConditions;
import model.ForecastDay;
import model.ForecastEntry;
import model.ForecastResponse;
import model.WeatherResponse;
import model.ForecastSeries;
import model.Metadata;
import model.MetadataPoint;
import model.TargetType;
import model.WeatherSnapshot;
import model.WeatherStation;
import proto.ResponseMessage;

/**
 * Stand-in for the weather API server (https://forecast-api.example cannot be reached here): an
 * HTTP server on 127.0.0.1 that answers the app's protobuf requests from one data file of points
 * and their weather values (points.txt beside this file). Its data is issued when it starts,
 * floored to three hours; the series it serves are worked out from each point's values, warmer by
 * day. Every answer is an HTTP 200 ResponseMessage: status 200 with one payload, 304 when the
 * request's `time` is not older than the data, 404 for an unknown type, point or path.
 */
public class WeatherApiServer {

    public static final File DATA = new File("stubs/weatherserver/points.txt");

    private static final int HOURS_3 = 3 * 3600;
    private static final int HOURS_12 = 12 * 3600;

    private final HttpServer server;
    private final long time;
    private final Map<TargetType, List<MetadataPoint>> points = new EnumMap<>(TargetType.class);
    // Per point id: temperature, humidity, precipitation, wind, wind direction, UVI; and its code.
    private final Map<String, float[]> weather = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    private WeatherApiServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            MetadataPoint.Builder point = MetadataPoint.newBuilder().setId(f[1]).setName(f[2])
                    .setNativeName(f[3])
                    .setLatitude(Double.parseDouble(f[5])).setLongitude(Double.parseDouble(f[6]))
                    .setAltitude(Integer.parseInt(f[7]))
                    .setCategory(MetadataPoint.Category.valueOf(f[8]))
                    .setMainLabel(f[11]).addAllLabels(Arrays.asList(f[12].split(",")));
            if (!f[4].isEmpty()) {
                point.setAka(f[4]);
            }
            if (!f[9].isEmpty()) {
                point.setPeakRank(MetadataPoint.PeakRank.valueOf(f[9]));
            }
            if (!f[10].isEmpty()) {
                point.setTriPoint(MetadataPoint.TriPointClass.valueOf(f[10]));
            }
            points.computeIfAbsent(TargetType.valueOf(f[0]), type -> new ArrayList<>()).add(point.build());
            float[] values = new float[6];
            for (int i = 0; i < values.length; i++) {
                values[i] = Float.parseFloat(f[i < 5 ? 13 + i : 19]);
            }
            weather.put(f[1], values);
            codes.put(f[1], f[18]);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) / 3 * 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        time = calendar.getTimeInMillis() / 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    // Serves the data file on a free port until stop().
    public static WeatherApiServer start(File data) throws IOException {
        WeatherApiServer server = new WeatherApiServer(data);
        server.server.start();
        return server;
    }

    // The base URL for the app's API setting.
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ResponseMessage.Builder response = ResponseMessage.newBuilder();
        try {
            MessageLite payload = answer(exchange.getRequestURI().getPath(),
                    params(exchange.getRequestURI().getRawQuery()));
            if (payload == null) {
                response.setStatusCode(304).setStatusMessage("Not Modified");
            } else {
                response.setStatusCode(200).setStatusMessage("OK").addPayload(payload.toByteString());
            }
        } catch (NoSuchElementException | IllegalArgumentException e) {
            response.setStatusCode(404).setStatusMessage("Not Found");
        }
        byte[] body = response.build().toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Query parameters in request order; a forecast tally repeats names.
    private static List<String[]> params(String query) {
        List<String[]> params = new ArrayList<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.add(new String[] {URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : ""});
            }
        }
        return params;
    }

    private static long param(List<String[]> params, String name) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                return Long.parseLong(param[1]);
            }
        }
        return 0;
    }

    // Null when the client's copy is current (304).
    private MessageLite answer(String path, List<String[]> params) {
        String[] parts = path.split("/");
        if (parts.length < 4 || !"restful".equals(parts[1]) || !"v3".equals(parts[2])) {
            throw new NoSuchElementException(path);
        }
        switch (parts[3] + (parts.length > 4 ? "/" : "")) {
            case "metadata/": {
                TargetType type = TargetType.valueOf(parts[4].toUpperCase(Locale.ROOT));
                return param(params, "time") >= time ? null : Metadata.newBuilder().setTime(time)
                        .setType(type).addAllPoints(points.get(type)).build();
            }
            case "preview": {
                if (param(params, "time") >= time) {
                    return null;
                }
                WeatherSnapshot.Builder snapshot = WeatherSnapshot.newBuilder().setTime(time);
                for (List<MetadataPoint> typePoints : points.values()) {
                    for (MetadataPoint point : typePoints) {
                        float[] values = weather(point.getId());
                        snapshot.addStations(WeatherStation.newBuilder().setStationId(point.getId())
                                .setTimestamp(time).setWeatherCode(codes.get(point.getId()))
                                .setTemperature(current(values).getTemperature()));
                    }
                }
                return snapshot.build();
            }
            case "weather/": {
                float[] values = weather(parts[4]);
                WeatherResponse.Builder response = WeatherResponse.newBuilder().setUnits("metric");
                if (param(params, "current") < time) {
                    response.setCurrent(current(values));
                }
                if (param(params, "per3hours") < time) {
                    response.setForecast(series(parts[4], values, HOURS_3));
                }
                if (param(params, "per12hours") < time) {
                    response.setDailyForecast(series(parts[4], values, HOURS_12));
                }
                return response.build();
            }
            case "forecast":
                return forecast(params);
        }
        throw new NoSuchElementException(path);
    }

    private float[] weather(String id) {
        float[] values = weather.get(id);
        if (values == null) {
            throw new NoSuchElementException(id);
        }
        return values;
    }

    /**
     * From `time` on, each named point for its count of hours: the per-3-hours periods that
     * overlap those hours (the one holding the start for a count of 0), or else the per-12-hours
     * ones. A point with no period in reach gets no series.
     */
    private ForecastResponse forecast(List<String[]> params) {
        ForecastResponse.Builder response = ForecastResponse.newBuilder().setUnits("metric");
        long from = param(params, "time");
        for (String[] param : params) {
            if (param[0].equals("lang") || param[0].equals("time")) {
                continue;
            }
            long to = from + Long.parseLong(param[1]) * 3600;
            float[] values = weather(param[0]);
            ForecastSeries.Builder series = ForecastSeries.newBuilder().setTime(time).setPointId(param[0]);
            for (int period : new int[] {HOURS_3, HOURS_12}) {
                for (ForecastEntry entry : series(param[0], values, period).getEntryList()) {
                    if (entry.getTime() < Math.max(to, from + 1) && entry.getTime() + entry.getDuration() > from) {
                        series.addEntry(entry);
                    }
                }
                if (series.getEntryCount() > 0) {
                    response.addSeries(series);
                    break;
                }
            }
            from = to;
        }
        return response.build();
    }

    private CurrentConditions current(float[] values) {
        Calendar calendar = local(time);
        float temperature = values[0] + swing(calendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        long sunrise = calendar.getTimeInMillis() / 1000;
        return CurrentConditions.newBuilder().setTime(time).setTemperature(temperature)
                .setFeel(temperature - values[3] / 2).setHumidity((int) values[1])
                .setPrecip((int) values[2]).setSunrise(sunrise).setSunset(sunrise + HOURS_12).build();
    }

    /**
     * 24 periods of 3 hours from the data time, or 14 of 12 hours from the last 06:00 or 18:00.
     */
    private ForecastSeries series(String id, float[] values, int duration) {
        long start = time;
        if (duration == HOURS_12) {
            Calendar calendar = local(time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.add(Calendar.HOUR_OF_DAY, -((hour + 6) % 12));
            start = calendar.getTimeInMillis() / 1000;
        }
        ForecastSeries.Builder series = ForecastSeries.newBuilder().setTime(time).setPointId(id);
        for (int i = 0; i < (duration == HOURS_3 ? 24 : 14); i++) {
            long periodStart = start + (long) i * duration;
            series.addEntry(ForecastEntry.newBuilder().setTime(periodStart).setDuration(duration)
                    .setWeather(period(codes.get(id), values, periodStart, duration)));
        }
        return series.build();
    }

    // A 12-hour period spans the day's low to high; a 3-hour one has the temperature of its middle.
    private ForecastDay period(String code, float[] values, long start, int duration) {
        int hour = local(start + duration / 2).get(Calendar.HOUR_OF_DAY);
        boolean daytime = hour >= 6 && hour < 18;
        float low = values[0] + (duration == HOURS_12 ? (daytime ? 0 : -4) : swing(hour));
        float high = duration == HOURS_12 ? low + 4 : low;
        ForecastDay.Builder day = ForecastDay.newBuilder().setWeather(code)
                .setLowTemp(low).setHighTemp(high)
                .setLowFeel(low - values[3] / 2).setHighFeel(high - values[3] / 2)
                .setWindSpeed(values[3]).setWindDir((int) values[4])
                .setHumidity((int) values[1]).setPrecip((int) values[2]);
        if (daytime) {
            day.setUvi((int) values[5]);
        }
        return day.build();
    }

    // Degrees above the day's mean: coldest at 03:00, warmest at 15:00.
    private static int swing(int hour) {
        return Math.round(4 * (float) Math.sin(2 * Math.PI * (hour - 9) / 24));
    }

    private static Calendar local(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }
}

/*
 * Fetches weather data from a REST API and keeps it cached between calls. load builds a service
 * and syncs metadata for every TargetType one type per request, sending the cached time so a 304
 * reuses the stored copy; restore builds one from cached metadata alone and gives null if any type
 * is missing. Metadata points fill a list and an id map read by getPoint, getPoints and
 * storeWeather. Each request uses the first item of the fetched list; requestWeather also merges
 * newer parts with the forecast store that setStore supplies.
 */
package weather;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.evvirel.twmtcast.MyApplication;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import app.restful.RestfulClient;
import app.restful.RestfulRequestException;
import app.util.ResultCallback;
import app.util.UrlBuilder;

import data.store.WeatherForecastStore;

import forecast.ForecastModel;

import model.CurrentConditions;
import model.Destination;
import model.ForecastResponse;
import model.WeatherResponse;
import model.ForecastSeries;
import model.Metadata;
import model.MetadataPoint;
import model.TargetType;
import model.WeatherSnapshot;

import com.google.protobuf.InvalidProtocolBufferException;

public class WeatherService {

    /**
     * Default-preferences key of the weather API's base URL, which runs and tests point at this
     * machine.
     */
    public static final String PREF_API_URL = "weather_api_url";

    private WeatherCache cache;
    private RestfulClient client;
    /**
     * Set to the region code by both factories and sent as the lang query parameter.
     */
    private String lang;

    /**
     * Every destination in the order added, repeats included; getPoints hands out this same list.
     */
    private List<Destination> points = new ArrayList<>();
    /**
     * The same destinations keyed by id in sorted order; for a repeated id the latest one wins.
     */
    private Map<String, Destination> pointsById = new TreeMap<>();

    /**
     * Null until setStore is called; while null, cached weather is neither read nor saved.
     */
    private WeatherForecastStore weatherStore;

    private WeatherService(String lang, RestfulClient client, WeatherCache cache){
        this.lang = lang;
        this.client = client;
        this.cache = cache;
    }

    /**
     * Null input gives null. A protobuf parse error is rethrown unchecked, and the finally block
     * logs the elapsed time on success and failure alike.
     */
    public static WeatherResponse decodeWeather(String base64){
        if(base64 == null){
            return null;
        }
        long startTime = System.currentTimeMillis();
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return WeatherResponse.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException("Failed to decode weather data.", e);
        } finally {
            long decodeTime = System.currentTimeMillis() - startTime;
            Log.d("Service", "Weather decoded in "+decodeTime+"ms");
        }
    }

    /**
     * Anything thrown by the callback's own onError is logged and dropped, so it doesn't escape
     * from load's catch block.
     */
    protected static void dispatchError(ResultCallback<?> callback, Throwable e){
        try {
            callback.onError(e);
        } catch (Exception anotherException){
            Log.e("Service", "Failed to dispatch error.", anotherException);
        }
    }

    public static String encodeWeather(WeatherResponse response){
        return new String(Base64.encode(response.toByteArray(), Base64.DEFAULT));
    }

    /**
     * Null when no store is set or the store returns no string, since decodeWeather maps null to
     * null; otherwise wraps the decoded response.
     */
    private ForecastModel getCachedWeather(String target){
        if(weatherStore == null){
            return null;
        }
        String encoded = weatherStore.getForecastData(lang, target);
        WeatherResponse decoded = decodeWeather(encoded);
        if(decoded == null){
            return null;
        }
        return new ForecastModel(decoded);
    }

    // Builds a service from cached metadata only; null if any type is missing.
    public static WeatherService restore(Context context){
        // The region code serves as both the cache namespace and the language sent to the server.
        String regionCode = MyApplication.getRegionCode();
        WeatherCache cache = new WeatherCache(context, regionCode);
        RestfulClient client = createClient(context);

        WeatherService service = new WeatherService(regionCode, client, cache);
        // Points from earlier types are added before a missing type returns null, but that partly
        // filled service is dropped, so callers get all types or nothing.
        for(TargetType type : TargetType.values()){
            Metadata metadata = cache.getMetadata(type);
            if(metadata == null){
                return null;
            }
            service.addMetadata(metadata);
        }
        return service;
    }

    public static void load(Context context, ResultCallback<WeatherService> callback){
        try {
            RestfulClient client = createClient(context);
            String regionCode = MyApplication.getRegionCode();
            WeatherCache cache = new WeatherCache(context, regionCode);

            WeatherService service = new WeatherService(regionCode, client, cache);
            // A mutable TreeSet holds the types in enum declaration order, and syncMetadata
            // removes them one at a time as each request completes.
            Set<TargetType> targetSet = new TreeSet<>(Arrays.asList(TargetType.values()));
            service.syncMetadata(targetSet, callback);
        } catch (Exception e){
            dispatchError(callback, e);
        }
    }

    private static RestfulClient createClient(Context context){
        // A base URL stored under PREF_API_URL replaces the built-in default for every request.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_API_URL, "https://forecast-api.example");
        return RestfulClient.create(context, baseUrl);
    }

    // Converts epoch seconds to a Date.
    public static Date toDate(long time){
        // Multiplies by 1000 for milliseconds, e.g. 90 becomes 90000.
        return new Date(time*1000);
    }

    private void storeWeather(String target, WeatherResponse response){
        if(weatherStore == null){
            return;
        }
        // The record needs the destination's names, so a target not among the loaded points, like
        // a missing store, is skipped without saving.
        Destination destination = getPoint(target);
        if(destination == null){
            return;
        }
        weatherStore.saveForecastRecord(target,
                destination.getName(),
                destination.getNativeName(),
                destination.getAlias(),
                encodeWeather(response));
    }

    // Fetches metadata for each remaining type in turn; 304 reuses the cached copy.
    private void syncMetadata(Set<TargetType> targets, ResultCallback<WeatherService> callback){
        // Ends the recursion: once every type has been handled, the finished service goes to the
        // caller.
        if(targets.isEmpty()){
            callback.onSuccess(this);
            return;
        }
        Iterator<TargetType> iterator = targets.iterator();
        // Takes whichever type is first; it is removed only after a fetch or a 304, so each round
        // trip shrinks the set by one.
        TargetType type = iterator.next();
        UrlBuilder urlBuilder = new UrlBuilder("/restful/v3/metadata")
             .appendPath(type.name().toLowerCase())
             .addParam("lang", lang);

        // Sending the cached time lets the server answer 304 Not Modified instead of repeating
        // unchanged metadata.
        Metadata cached = cache.getMetadata(type);
        if(cached != null) {
            urlBuilder.addParam("time", cached.getTime());
        }

        String url = urlBuilder.build();
        client.fetchList(url, Metadata.newBuilder(), new ResultCallback<List<Metadata>>() {
            @Override
            public void onSuccess(List<Metadata> metadataList) {
                // Only the first element is used; an empty list throws IndexOutOfBoundsException
                // here.
                Metadata metadata = metadataList.get(0);
                // Caching first means the next sync for this type sends this metadata's time.
                cache.putMetadata(type, metadata);
                addMetadata(metadata);
                targets.remove(type);
                syncMetadata(targets, callback);
            }
            @Override
            public void onError(Throwable e) {
                if(e instanceof RestfulRequestException){
                    int code = ((RestfulRequestException)e).getStatusCode();
                    // On 304 the cached metadata is added and the loop continues as after a fresh
                    // fetch, leaving the stored copy untouched.
                    if(code == HttpURLConnection.HTTP_NOT_MODIFIED){
                        Log.d("Service", "Hit "+type.name()+" metadata cache: "+ new Date(cached.getTime()*1000));
                        addMetadata(cached);
                        targets.remove(type);
                        syncMetadata(targets, callback);
                        return;
                    }
                }
                // Any other error ends the sync; metadata added so far stays on the service, which
                // is not passed to onSuccess.
                callback.onError(e);
            }
        });
    }


    /**
     * Points are appended to the list. A repeated id replaces the earlier map entry but stays in
     * the list twice.
     */
    public void addMetadata(Metadata metadata){
        Log.d("Service", "Adding "+metadata.getPointsCount()+" points");
        for(MetadataPoint point : metadata.getPointsList()){
            Destination dest = new Destination(metadata.getType(), point);
            points.add(dest);
            pointsById.put(dest.getId(), dest);
        }
    }

    public void requestForecasts(final Tally tally, final ResultCallback<ForecastResponse> callback) {
        Log.d("Service", "Requesting forecasts: "+tally.entries);
        final UrlBuilder urlBuilder = new UrlBuilder("/restful/v3/forecast")
                .addParam("lang", lang)
                .addParam("time", tally.time);
        // Each entry becomes one name=count parameter after lang and time, in entry order; a tally
        // built by add a=1, a=2, b=5 sends a=3 and b=5.
        for(Tally.Entry entry : tally.entries){
            urlBuilder.addParam(entry.name, entry.count);
        }
        String url = urlBuilder.build();
        Log.d("Service", "Getting forecast: "+url);

        client.fetchList(url, ForecastResponse.newBuilder(), new ResultCallback<List<ForecastResponse>>() {
            @Override
            public void onSuccess(List<ForecastResponse> responseList) {
                // Only the first response goes to the caller.
                ForecastResponse response = responseList.get(0);
                callback.onSuccess(response);
            }
            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    public void requestPreview(final ResultCallback<WeatherSnapshot> callback){
        UrlBuilder urlBuilder = new UrlBuilder("/restful/v3/preview");
        // The cached snapshot's time makes a 304 possible; no lang parameter is added for the
        // preview.
        final WeatherSnapshot cached = cache.getPreview();
        if(cached != null){
            urlBuilder.addParam("time", cached.getTime());
        }
        String url = urlBuilder.build();
        client.fetchList(url, WeatherSnapshot.newBuilder(), new ResultCallback<List<WeatherSnapshot>>() {
            @Override
            public void onSuccess(List<WeatherSnapshot> snapshots) {
                WeatherSnapshot snapshot = snapshots.get(0);
                // The fresh snapshot replaces the cached one before the caller sees it.
                cache.putPreview(snapshot);
                callback.onSuccess(snapshot);
            }
            @Override
            public void onError(Throwable e) {
                if(e instanceof RestfulRequestException){
                    int statusCode = ((RestfulRequestException)e).getStatusCode();
                    if(statusCode == HttpURLConnection.HTTP_NOT_MODIFIED){
                        Log.d("Service", "Hit preview cache: "+ new Date(cached.getTime()*1000));
                        // A 304 is reported as success with the cached snapshot.
                        callback.onSuccess(cached);
                        return;
                    }
                }
                callback.onError(e);
            }
        });
    }


    public Destination getPoint(String id){
        return pointsById.get(id);
    }

    public List<Destination> getPoints(){
        // Returns the live list itself, so callers' changes reach the service's own points.
        return points;
    }

    // Sends the times of the cached parts so the server only returns newer ones,
    // then merges the response with the cache.
    public void requestWeather(final String target, final ResultCallback<WeatherResponse> callback) {
        ForecastModel forecastModel = getCachedWeather(target);
        // Each cached part is kept on its own so the response only needs to fill parts the server
        // omits.
        final CurrentConditions cachedCurrent = forecastModel == null ? null : forecastModel.getCurrent();
        final ForecastSeries cachedPer3Hours = forecastModel == null ? null : forecastModel.getPer3Hours();
        final ForecastSeries cachedPer12Hours = forecastModel == null ? null : forecastModel.getPer12Hours();
        String url = new UrlBuilder("/restful/v3/weather")
                .appendPath(target)
                .addParam("lang", lang)
                .addParam("current", cachedCurrent == null ? 0L : cachedCurrent.getTime())
                .addParam("per3hours", cachedPer3Hours == null ? 0L : cachedPer3Hours.getTime())
                .addParam("per12hours", cachedPer12Hours == null ? 0L : cachedPer12Hours.getTime())
                .build();
        Log.d("Service", "Getting weather: "+target);
        client.fetchList(url, WeatherResponse.newBuilder(), new ResultCallback<List<WeatherResponse>>() {
            @Override
            public void onSuccess(List<WeatherResponse> responseList) {
                WeatherResponse response = responseList.get(0);
                ForecastModel forecastModel = new ForecastModel(response);

                // Set when the server sent any part; a merge built entirely from cache is not
                // written back.
                boolean updated = false;
                // Units always come from the new response; each part below takes the response's
                // value if present, else the cached one, else null.
                WeatherResponse.Builder builder = WeatherResponse.newBuilder().setUnits(response.getUnits());

                CurrentConditions current = null;
                if(response.hasCurrent()){
                    current = response.getCurrent();
                    updated = true;
                } else if(cachedCurrent != null){
                    Log.d("Service", "Hit current weather cache: "+new Date(cachedCurrent.getTime()*1000));
                    current = cachedCurrent;
                }
                builder.setCurrent(current);

                ForecastSeries per3hours = null;
                ForecastSeries per3hoursInResponse = forecastModel.getPer3Hours();
                if(per3hoursInResponse != null){
                    updated = true;
                    per3hours = per3hoursInResponse;
                } else if(cachedPer3Hours != null){
                    Log.d("Service", "Hit per 3 hours forecast cache: "+new Date(cachedPer3Hours.getTime()*1000));
                    per3hours = cachedPer3Hours;
                }
                builder.setForecast(per3hours);

                ForecastSeries per12hours = null;
                ForecastSeries per12hoursInResponse = forecastModel.getPer12Hours();
                if(per12hoursInResponse != null){
                    updated = true;
                    per12hours = per12hoursInResponse;
                } else if(cachedPer12Hours != null){
                    Log.d("Service", "Hit per 12 hours forecast cache: "+new Date(cachedPer12Hours.getTime()*1000));
                    per12hours = cachedPer12Hours;
                }
                builder.setDailyForecast(per12hours);

                WeatherResponse merged = builder.build();
                if(updated){
                    storeWeather(target, merged);
                }

                // The merged response is delivered whether or not it was stored.
                callback.onSuccess(merged);
            }
            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    public void setStore(WeatherForecastStore store){
        // Must be called before requestWeather can read or save cached weather.
        this.weatherStore = store;
    }
}

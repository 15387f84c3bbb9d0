/*
 * Stores protobuf Metadata per TargetType and a single WeatherSnapshot preview in the app's
 * default SharedPreferences as Base64 strings. Metadata keys include the namespace and type name;
 * the preview key is fixed, so one preview is shared across namespaces. Reads return null when
 * nothing is stored, and on a decode or parse failure they log, remove the entry and return null.
 */
package weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import model.Metadata;
import model.TargetType;
import model.WeatherSnapshot;

public class WeatherCache {

    protected Context context;
    protected String namespace;

    public WeatherCache(Context context, String namespace){
        this.context = context;
        this.namespace = namespace;
    }

    private String metadataKey(TargetType type){
        // Each namespace and type pair gets its own key, so metadata for different namespaces are
        // stored separately.
        return "weather_metadata_"+namespace+"_"+type.name();
    }

    private SharedPreferences preferences(){
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public Metadata getMetadata(TargetType type) {
        SharedPreferences preferences = preferences();
        String key = metadataKey(type);
        String base64 = preferences.getString(key, null);
        if(base64 == null){
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return Metadata.parseFrom(bytes);
        } catch (Exception e) {
            Log.e("Cache", "Failed to decode metadata.", e);
            // Dropping the unreadable value makes the next read return null at once instead of
            // failing again.
            preferences.edit().remove(key).apply();
            return null;
        }
    }

    public WeatherSnapshot getPreview() {
        SharedPreferences preferences = preferences();
        String key = "weather_preview";
        String base64 = preferences.getString(key, null);
        if(base64 == null){
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return WeatherSnapshot.parseFrom(bytes);
        } catch (Exception e) {
            Log.e("Cache", "Failed to decode preview.", e);
            preferences.edit().remove(key).apply();
            return null;
        }
    }

    public void putMetadata(TargetType type, Metadata metadata) {
        // Base64.DEFAULT output may contain line breaks; the getters decode with the same flag,
        // which reads them back.
        String base64 = new String(Base64.encode(metadata.toByteArray(), Base64.DEFAULT));
        preferences().edit().putString(metadataKey(type), base64).apply();
    }

    public void putPreview(WeatherSnapshot preview) {
        String base64 = new String(Base64.encode(preview.toByteArray(), Base64.DEFAULT));
        preferences().edit().putString("weather_preview", base64).apply();
    }
}

/*
 * Stores weather favorites under one fixed key and weather filters under a key that ends with the
 * region code, so each region keeps its own filters. A filter set that is unset or empty falls
 * back to the single mountains filter.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvirel.twmtcast.MyApplication;
import com.evvirel.twmtcast.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WeatherFavorites {
    public static Set<String> getDefaultFilters(Context context) {
        return Collections.singleton(context.getString(R.string.weather_filter_mountains));
    }

    public static Set<String> getFavorites(Context context) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        // The stored set is copied into a TreeSet, so callers get a sorted copy they can change.
        // They never get the set that preferences returned.
        return new TreeSet(prefs.getStringSet("weather_favorites", Collections.emptySet()));
    }

    public static Set<String> getFilters(Context context) {
        Set<String> stringSet = AppPreferences.getPrefs(context).getStringSet(getFilterKey(), null);
        // An empty stored set counts as unset, so it also returns the default filter.
        return (stringSet == null || stringSet.size() == 0) ? getDefaultFilters(context) : stringSet;
    }

    private static String getFilterKey() {
        StringBuilder sb = new StringBuilder();
        sb.append("weather_filter_");
        sb.append(MyApplication.getRegionCode());

        return sb.toString();
    }

    public static void saveFavorites(Context context, Set<String> set) {
        AppPreferences.getPrefs(context).edit().putStringSet("weather_favorites", set).apply();
    }

    public static void saveFilters(Context context, List<String> list) {
        // The list is turned into a TreeSet, which drops duplicates before saving.
        AppPreferences.getPrefs(context).edit().putStringSet(getFilterKey(), new TreeSet(list)).apply();
    }
}

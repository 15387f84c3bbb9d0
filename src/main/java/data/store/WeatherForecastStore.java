/*
 * Keeps text records in one weather_forecast table, keyed by language, a numeric type and an id,
 * each with a save time in seconds and a data string. Type 2 rows are written by
 * saveForecastRecord and read by getForecastData; type 1 rows are written by saveLocationRecord
 * and checked by hasForecast. The public methods that take no language use
 * MyApplication.getRegionCode() for it. The database is opened writable in the constructor and
 * used until close().
 */
package data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvirel.twmtcast.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.BlankCheck;

public class WeatherForecastStore
{
    private SQLiteDatabase database;
    private WeatherForecastDatabaseHelper dbHelper;
    
    public WeatherForecastStore(final Context context) {
        this.dbHelper = new WeatherForecastDatabaseHelper(context);
        this.database = this.dbHelper.getWritableDatabase();
    }
    
    /**
     * Ids of matching rows are collected and the cursor closed before any write, and those rows
     * are deleted only after the new row is inserted; returns the new row id, or -1 when insert
     * fails.
     */
    private long insertForecastRow(final String lang, final int type, final String id, final long time, final String name, final String nativeName, final String aka, final String data) {
        final ArrayList<Long> list = new ArrayList<Long>();
        // Rows of type 2 with identical data are replaced by the new row
        if (type == 2) {
            final Cursor cursor = this.queryForecastRows(lang, type, id, data);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    }
                }
                finally {
                    cursor.close();
                }
            }
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("lang", lang);
        contentValues.put("type", type);
        contentValues.put("id", id);
        this.putNullable(contentValues, "name", name);
        this.putNullable(contentValues, "native_name", nativeName);
        this.putNullable(contentValues, "aka", aka);
        contentValues.put("time", time);
        this.putNullable(contentValues, "data", data);
        final long insert = this.database.insert("weather_forecast", null, contentValues);
        final Iterator<Long> iterator = list.iterator();
        while (iterator.hasNext()) {
            final long longValue = iterator.next();
            this.database.delete("weather_forecast", "_id=?", new String[] { String.valueOf(longValue) });
        }
        return insert;
    }
    
    /**
     * True when at least one row matches all four keys; the cursor is only counted, never read.
     */
    private boolean hasForecastRow(final String lang, final int type, final String id, final String data) {
        final Cursor queryForecastRows = this.queryForecastRows(lang, type, id, data);
        if (queryForecastRows != null) {
            try {
                if (queryForecastRows.getCount() > 0) {
                    return true;
                }
                return false;
            }
            finally {
                queryForecastRows.close();
            }
        }
        return false;
    }
    
    /**
     * Blank strings, as judged by BlankCheck.isBlank, are stored as SQL NULL instead of text.
     */
    private void putNullable(final ContentValues contentValues, final String key, final String value) {
        if (BlankCheck.isBlank(value)) {
            contentValues.putNull(key);
            return;
        }
        contentValues.put(key, value);
    }
    
    private Cursor queryForecastRows(final String lang, final int type, final String id, final String data) {
        // All four values are bound as strings; type goes through String.valueOf, and the INTEGER
        // affinity of the type column makes it compare as a number.
        return this.database.query("weather_forecast", new String[] { "_id" }, "lang=? AND type=? AND id=? AND data=?", new String[] { lang, String.valueOf(type), id, data }, null, null, null);
    }
    
    public boolean saveForecastRecord(final String id, final String name, final String nativeName, final String aka, final String data) {
        // Time is stored in whole seconds, e.g. 1234567890123 ms becomes 1234567890; true means
        // insert returned a row id rather than -1.
        return this.insertForecastRow(MyApplication.getRegionCode(), 2, id, System.currentTimeMillis() / 1000L, name, nativeName, aka, data) >= 0L;
    }
    
    public void close() {
        this.database.close();
        this.dbHelper.close();
    }
    
    public String getForecastData(final String lang, final String id) {
        // Descending order with a limit of 1 returns the newest row among matches.
        final Cursor query = this.database.query("weather_forecast", new String[] { "data" }, "lang=? AND type=? AND id=?", new String[] { lang, String.valueOf(2), id }, null, null, "time DESC", "1");
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    return query.getString(query.getColumnIndexOrThrow("data"));
                }
                // No row for this language and id.
                return null;
            }
            finally {
                query.close();
            }
        }
        return null;
    }
    
    public boolean hasForecast(final String id, final String data) {
        // Checks type 1 rows, the kind saveLocationRecord writes.
        return this.hasForecastRow(MyApplication.getRegionCode(), 1, id, data);
    }
    
    public boolean saveLocationRecord(final String id, final String name, final String nativeName, final String aka, final String data) {
        // Same path as saveForecastRecord but with type 1, so earlier matching rows are kept
        // rather than replaced.
        return this.insertForecastRow(MyApplication.getRegionCode(), 1, id, System.currentTimeMillis() / 1000L, name, nativeName, aka, data) >= 0L;
    }
}

/*
 * Stores trips and their ordered checkpoints in SQLite and reads them back, along with a cached
 * forecast kept as protobuf bytes on each trip row. One writable database is opened in the
 * constructor and shared by every method until close(). Each read that builds a Trip goes through
 * readTrip and then loadCheckpoints, so returned trips carry their checkpoints. Each insert or
 * update of a trip goes through saveCheckpoints, which replaces all checkpoint rows for that id. A
 * trip id of -1 marks a trip not yet stored: insertTrip requires it, while deleteTrip, updateTrip
 * and updateForecast reject it.
 */
package data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.InvalidProtocolBufferException;

import model.Checkpoint;
import model.Trip;
import model.CachedForecast;
import model.ForecastResponse;

public class TripDataHelper
{
    /**
     * Opened writable once in the constructor and used by every query and write in this class, so
     * calls made after close() run against a closed database.
     */
    private SQLiteDatabase database;
    private TripDatabaseHelper dbHelper;
    
    public TripDataHelper(final Context context) {
        this.dbHelper = new TripDatabaseHelper(context);
        this.database = this.dbHelper.getWritableDatabase();
    }
    
    /**
     * Maps one checkpoint row to a Checkpoint; the cursor must include point, day_number and
     * hour_of_day, or getColumnIndexOrThrow throws.
     */
    private Checkpoint readCheckpoint(final Cursor cursor) {
        return new Checkpoint(cursor.getString(cursor.getColumnIndexOrThrow("point")), cursor.getInt(cursor.getColumnIndexOrThrow("day_number")), cursor.getInt(cursor.getColumnIndexOrThrow("hour_of_day")));
    }
    
    /**
     * Scans trips dated at or before now, newest first, and returns the first whose isOngoing() is
     * true, or null when none is; checkpoints are loaded before the test, so the trip is complete
     * when isOngoing() is called.
     */
    private Trip findOngoingTrip() {
        final long currentTimeMillis = System.currentTimeMillis();
        // The time is bound as a string, but the date column has INTEGER affinity in SQLite, so
        // the comparison is numeric.
        final Cursor query = this.database.query("trip", null, "date<=?", new String[] { String.valueOf(currentTimeMillis) }, null, null, "date DESC");
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    final Trip trip = this.readTrip(query);
                    this.loadCheckpoints(trip);
                    if (trip.isOngoing()) {
                        return trip;
                    }
                }
            }
            finally {
                query.close();
            }
        }
        return null;
    }
    
    private Trip findUpcomingTrip() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Only the earliest trip dated strictly after now is needed, so the query sorts ascending
        // and limits to one row; a trip dated exactly now falls to the date<=? scan in
        // findOngoingTrip.
        final Cursor query = this.database.query("trip", null, "date>?", new String[] { String.valueOf(currentTimeMillis) }, null, null, "date ASC", "1");
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    final Trip trip = this.readTrip(query);
                    this.loadCheckpoints(trip);
                    return trip;
                }
            }
            finally {
                query.close();
            }
        }
        return null;
    }
    
    private void loadCheckpoints(final Trip trip) {
        // Rows come back in sequence order, which saveCheckpoints sets from list positions, so the
        // list is rebuilt in its saved order.
        final Cursor cursor = this.database.query("checkpoint", null, "trip=?", new String[] { String.valueOf(trip.getId()) }, null, null, "sequence ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final Checkpoint checkpoint = this.readCheckpoint(cursor);
                    // Rows with a null point are skipped and never reach the trip's list.
                    if (checkpoint.getPointId() == null) {
                        continue;
                    }
                    // Debug line; for example trip Hike, point P1, day 2, hour 14 logs as Hike: P1
                    // => D2 14:00.
                    final StringBuilder sb = new StringBuilder();
                    sb.append(trip.getName());
                    sb.append(": ");
                    sb.append(checkpoint.getPointId());
                    sb.append(" => D");
                    sb.append(checkpoint.getDay());
                    sb.append(" ");
                    sb.append(checkpoint.getHour());
                    sb.append(":00");
                    Log.d("TripDataHelper", sb.toString());
                    // Appends to the list the Trip already holds; nothing here clears it first.
                    trip.getCheckpoints().add(checkpoint);
                }
            }
            finally {
                cursor.close();
            }
        }
    }
    
    private void saveCheckpoints(final Trip trip) {
        // All existing rows for the trip are deleted first, so the table ends up matching the list
        // exactly, including when the list is empty.
        this.database.delete("checkpoint", "trip=?", new String[] { String.valueOf(trip.getId()) });
        final List<Checkpoint> checkpoints = trip.getCheckpoints();
        for (int i = 0; i < checkpoints.size(); ++i) {
            final Checkpoint checkpoint = checkpoints.get(i);
            final ContentValues contentValues = new ContentValues();
            contentValues.put("trip", trip.getId());
            // The list index becomes sequence: for [A, B, C], A gets 0 and C gets 2, which
            // loadCheckpoints sorts on.
            contentValues.put("sequence", i);
            contentValues.put("point", checkpoint.getPointId());
            contentValues.put("day_number", checkpoint.getDay());
            contentValues.put("hour_of_day", checkpoint.getHour());
            this.database.insert("checkpoint", null, contentValues);
        }
    }
    
    private Trip readTrip(final Cursor cursor) {
        return new Trip(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getLong(cursor.getColumnIndexOrThrow("date")));
    }
    
    /**
     * Closes the shared database and then the helper that opened it.
     */
    public void close() {
        this.database.close();
        this.dbHelper.close();
    }
    
    /**
     * table and selection are placed into the SQL as written; only the values in selectionArgs are
     * bound to ? placeholders. A null selection counts every row.
     */
    protected int countRows(final String table, final String selection, final String[] selectionArgs) {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append(table);
        String s = sb.toString();
        if (selection != null) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(s);
            sb2.append(" WHERE ");
            sb2.append(selection);
            s = sb2.toString();
        }
        // COUNT(*) yields exactly one row even for an empty table, so moveToFirst lands on a
        // value; for example countRows("trip", null, null) runs SELECT COUNT(*) FROM trip.
        final Cursor rawQuery = this.database.rawQuery(s, selectionArgs);
        int count = 0;
        if (rawQuery != null) {
            try {
                rawQuery.moveToFirst();
                count = rawQuery.getInt(0);
                return count;
            }
            finally {
                rawQuery.close();
            }
        }
        return 0;
    }
    
    public void insertTrip(final Trip trip) {
        // -1 is the id a Trip has before it is stored here; any other id means it already has a
        // row.
        if (trip.getId() != -1L) {
            throw new RuntimeException("Attempt to create existing trip.");
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("name", trip.getName());
        contentValues.put("date", trip.getDate());
        // The new row id is set on the trip before saveCheckpoints, because checkpoint rows are
        // keyed by it.
        trip.setId(this.database.insert("trip", null, contentValues));
        this.saveCheckpoints(trip);
    }
    
    /**
     * Removes the trip row and then its checkpoint rows; the schema links them only by value, with
     * no cascade, so both deletes are needed.
     */
    public void deleteTrip(final Trip trip) {
        if (trip.getId() == -1L) {
            throw new RuntimeException("Attempt to delete non-existing trip.");
        }
        this.database.delete("trip", "_id=?", new String[] { String.valueOf(trip.getId()) });
        this.database.delete("checkpoint", "trip=?", new String[] { String.valueOf(trip.getId()) });
    }
    
    /**
     * Returns the trip with this row id together with its checkpoints, or null when no row
     * matches.
     */
    public Trip getTrip(final long id) {
        final Cursor query = this.database.query("trip", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    final Trip trip = this.readTrip(query);
                    this.loadCheckpoints(trip);
                    return trip;
                }
            }
            finally {
                query.close();
            }
        }
        return null;
    }
    
    public int countTrips() {
        return this.countRows("trip", null, null);
    }
    
    /**
     * Prefers an ongoing trip; only when there is none does it fall back to the next upcoming one,
     * returning null when neither exists.
     */
    public Trip getCurrentTrip() {
        Trip upcomingTrip;
        if ((upcomingTrip = this.findOngoingTrip()) == null) {
            Log.d("TripDataHelper", "No ongoing trip; finding upcoming...");
            upcomingTrip = this.findUpcomingTrip();
        }
        return upcomingTrip;
    }
    
    /**
     * Returns null when the row is missing, when forecast_data is null (as after insertTrip or
     * updateTrip), or when the bytes fail to parse.
     */
    public CachedForecast getCachedForecast(final Trip trip) {
        final Cursor query = this.database.query("trip", new String[] { "forecast_time", "forecast_data" }, "_id=?", new String[] { String.valueOf(trip.getId()) }, null, null, null);
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    final byte[] blob = query.getBlob(query.getColumnIndexOrThrow("forecast_data"));
                    if (blob == null) {
                        return null;
                    }
                    try {
                        final long forecastTime = query.getLong(query.getColumnIndexOrThrow("forecast_time"));
                        // The stored bytes are those written by updateForecast with toByteArray,
                        // parsed back into a ForecastResponse.
                        final ForecastResponse forecast = ForecastResponse.newBuilder().mergeFrom(blob).build();
                        return new CachedForecast(forecastTime, forecast);
                    }
                    catch (final InvalidProtocolBufferException e) {
                        // A parse failure is logged and falls through to the final return null.
                        Log.e("TripDataHelper", "Failed to unmarshal forecast.", e);
                    }
                }
            }
            finally {
                query.close();
            }
        }
        return null;
    }
    
    /**
     * Every trip, newest date first, each with its checkpoints; an empty list when the table has
     * no rows.
     */
    public List<Trip> getAllTrips() {
        final ArrayList<Trip> list = new ArrayList<Trip>();
        final Cursor query = this.database.query("trip", null, null, null, null, null, "date DESC");
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    final Trip trip = this.readTrip(query);
                    this.loadCheckpoints(trip);
                    list.add(trip);
                }
            }
            finally {
                query.close();
            }
        }
        return list;
    }
    
    public void updateTrip(final Trip trip) {
        if (trip.getId() == -1L) {
            throw new RuntimeException("Attempt to update non-existing trip.");
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("name", trip.getName());
        contentValues.put("date", trip.getDate());
        // Any edit discards the cached forecast, so getCachedForecast returns null until
        // updateForecast stores a new one.
        contentValues.putNull("forecast_time");
        contentValues.putNull("forecast_data");
        this.database.update("trip", contentValues, "_id=?", new String[] { String.valueOf(trip.getId()) });
        // Checkpoint rows are rewritten from the trip's current list.
        this.saveCheckpoints(trip);
    }
    
    /**
     * Writes only the two forecast columns; name, date and checkpoint rows are left unchanged.
     */
    public void updateForecast(final Trip trip, final CachedForecast cachedForecast) {
        if (trip.getId() == -1L) {
            throw new RuntimeException("Attempt to update non-existing trip.");
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("forecast_time", cachedForecast.getTime());
        contentValues.put("forecast_data", cachedForecast.getResponse().toByteArray());
        this.database.update("trip", contentValues, "_id=?", new String[] { String.valueOf(trip.getId()) });
    }
}

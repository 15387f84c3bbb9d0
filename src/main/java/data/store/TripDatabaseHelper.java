/*
 * Creates the SQLite file that holds trip rows and their checkpoint rows at schema version 1;
 * TripDataHelper opens its database through this helper.
 */
package data.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TripDatabaseHelper extends SQLiteOpenHelper
{
    public TripDatabaseHelper(final Context context) {
        super(context, "trip.db", null, 1);
    }
    
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE trip (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, date INTEGER, forecast_data BLOB, forecast_time INTEGER);");
        // checkpoint.trip holds a trip _id and sequence keeps checkpoint order within a trip; no
        // foreign key joins the two tables.
        sqLiteDatabase.execSQL("CREATE TABLE checkpoint (trip INTEGER, point TEXT, sequence INTEGER, day_number INTEGER, hour_of_day INTEGER);");
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}

/*
 * Creates and migrates the weather_forecast table at schema version 9, the table
 * WeatherForecastStore reads and writes.
 */
package data.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WeatherForecastDatabaseHelper extends SQLiteOpenHelper
{
    public WeatherForecastDatabaseHelper(final Context context) {
        super(context, "weather_forecast.db", null, 9);
    }
    
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE weather_forecast (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, lang TEXT, type INTEGER, id TEXT, name TEXT, native_name TEXT, aka TEXT, time INTEGER, data TEXT);");
    }
    
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // From version 7 both native_name and lang are added, from 8 only lang; any other older
        // version, say 5, drops the table and recreates it empty, discarding its rows.
        if (oldVersion != 7) {
            if (oldVersion != 8) {
                sqLiteDatabase.execSQL("DROP TABLE weather_forecast");
                this.onCreate(sqLiteDatabase);
                return;
            }
        }
        else {
            sqLiteDatabase.execSQL("ALTER TABLE weather_forecast ADD COLUMN native_name TEXT");
        }
        sqLiteDatabase.execSQL("ALTER TABLE weather_forecast ADD COLUMN lang TEXT");
    }
}

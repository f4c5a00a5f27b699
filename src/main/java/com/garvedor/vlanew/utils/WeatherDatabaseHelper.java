/*
 * Opens weather.db at schema version 1 and creates the geo_place table on first use, with the
 * latitude and longitude text pair as its composite primary key.
 */
package com.garvedor.vlanew.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: places already named, keyed by their rounded coordinates.
 */
public class WeatherDatabaseHelper extends SQLiteOpenHelper {

    public WeatherDatabaseHelper(Context context) {
        super(context, "weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE geo_place (latitude TEXT NOT NULL, longitude TEXT NOT NULL,"
                + " full_address_name TEXT, short_address_name TEXT, PRIMARY KEY (latitude, longitude))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so every saved place name
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS geo_place");
        onCreate(db);
    }
}

/*
 * Each call opens a fresh WeatherDatabaseHelper and closes it in finally, so no connection is held
 * between calls. Coordinates are compared as strings, so the caller must format them identically
 * when saving and when looking up: 48.85 and 48.850 are different keys. A lookup with no matching
 * row returns null.
 */
package com.garvedor.vlanew.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvedor.vlanew.models.GeoPlace;

/**
 * Reads and writes the geo_place table; a place saved again for the same key replaces the old one.
 */
public class GeoPlaceStore {

    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        WeatherDatabaseHelper helper = new WeatherDatabaseHelper(context);
        try {
            // The coordinates are passed as selection arguments, so they are bound as values
            // instead of being pasted into the SQL text.
            Cursor cursor = helper.getReadableDatabase().query("geo_place", null,
                    "latitude = ? AND longitude = ?", new String[]{latitude, longitude}, null, null, null);
            try {
                // The primary key allows at most one row per coordinate pair, so the first row is
                // the only one; an empty cursor means no saved place.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                GeoPlace place = new GeoPlace();
                place.latitude = latitude;
                place.longitude = longitude;
                // getColumnIndexOrThrow throws if the column is missing, instead of returning -1
                // and then failing in getString.
                place.full_address_name = cursor.getString(cursor.getColumnIndexOrThrow("full_address_name"));
                place.short_address_name = cursor.getString(cursor.getColumnIndexOrThrow("short_address_name"));
                return place;
            } finally {
                // The cursor is closed in the inner finally, before the helper is closed in the
                // outer one.
                cursor.close();
            }
        } finally {
            helper.close();
        }
    }

    public static void saveGeoPlace(Context context, GeoPlace place) {
        WeatherDatabaseHelper helper = new WeatherDatabaseHelper(context);
        try {
            ContentValues values = new ContentValues();
            values.put("latitude", place.latitude);
            values.put("longitude", place.longitude);
            values.put("full_address_name", place.full_address_name);
            values.put("short_address_name", place.short_address_name);
            // CONFLICT_REPLACE removes any row with the same latitude and longitude and inserts
            // this one, so saving a place twice keeps only the newest names.
            helper.getWritableDatabase().insertWithOnConflict("geo_place", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }
}

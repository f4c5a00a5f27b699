/*
 * Every call looks up the default SharedPreferences for the context. Objects go in as JSON through
 * saveObjectSPR and come back through getObjectSPR with the caller's Type, which is how lists keep
 * their element class.
 */
package com.garvedor.vlanew.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and saved objects, kept in the default SharedPreferences; objects as Gson
 * JSON.
 */
public class PreferenceHelper {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // apply writes in the background and replaces any value under the key.
        preferences(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    /**
     * Returns null when nothing is saved under the key or the saved text does not parse.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = preferences(context).getString(key, null);
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // A missing key reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static String getStringKey(String key, Context context) {
        // A missing key reads as null, which Boolean.parseBoolean turns into false.
        return preferences(context).getString(key, null);
    }
}

/*
 * A single map from string key to any object; push replaces any earlier value under the key, and
 * get returns null for a key never pushed.
 */
package com.garvedor.vlanew.database;

import java.util.HashMap;

/**
 * Objects kept in memory for the life of the process.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();
    private final HashMap<String, Object> values = new HashMap<>();

    public static DataCache getInstance() {
        return instance;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void push(String key, Object value) {
        values.put(key, value);
    }
}

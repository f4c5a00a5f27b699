/*
 * Base of DataHour and DataDay, read only through getters. Gson sets these private fields by
 * matching their names to JSON keys, so renaming a field stops that key from being read.
 */
package com.garvedor.vlanew.models.Weather;

import java.io.Serializable;

/**
 * What every forecast entry carries: its unix time, summary and icon name.
 */
public class DataPoint implements Serializable {
    private long time;
    private String summary;
    private String icon;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }
}

/*
 * A whole forecast as Gson parses it: timezone, current conditions, and hourly and daily lists.
 * The three parts start as empty objects, so a missing section reads as empty, while an explicit
 * JSON null currently is rejected by WeatherUtils.parseWeatherEntity. addressFormatted and
 * updatedTime are the only fields with setters, for data that callers attach after parsing.
 */
package com.garvedor.vlanew.models.Weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    private String timezone;
    private Currently currently = new Currently();
    private Hourly hourly = new Hourly();
    private Daily daily = new Daily();
    private String addressFormatted;
    private long updatedTime;

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}

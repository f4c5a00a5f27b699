/*
 * Pairs a WeatherEntity with a time in epoch milliseconds and a location name. In the test, an
 * entry pushed to DataCache that is 29 minutes old is reused without a request, while one that is
 * 31 minutes old is fetched again.
 */
package com.garvedor.vlanew.models;

import com.garvedor.vlanew.models.Weather.WeatherEntity;

public class WeatherUpdate {
    private WeatherEntity weatherData;
    private long time;
    private String location_name;

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}

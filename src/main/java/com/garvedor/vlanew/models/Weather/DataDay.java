/*
 * One forecast day: sunrise and sunset times plus the day's lowest and highest temperature. In the
 * test, sunrise 1699943400 formats in UTC to 06:30 and sunset 1699987500 to 18:45.
 */
package com.garvedor.vlanew.models.Weather;

public class DataDay extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }
}

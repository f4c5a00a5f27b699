/*
 * Current conditions: wind, cloud cover, humidity, pressure, dew point and precipitation, added to
 * the temperature, time, summary and icon it inherits. Gson fills the private fields by name when
 * WeatherUtils parses a forecast, and they are read only through getters. The test's values show
 * the scales: humidity 0.43 and cloudCover 0.62 appear as 43% and 62%, so both are fractions of
 * one, and windBearing 90 appears as E.
 */
package com.garvedor.vlanew.models.Weather;

/**
 * The weather now: an hourly entry with the rest of the readings.
 */
public class Currently extends DataHour {
    private double apparentTemperature;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double humidity;
    private double pressure;
    private double dewPoint;
    private double precipIntensity;

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}

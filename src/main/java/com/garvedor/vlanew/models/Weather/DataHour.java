/*
 * An hourly entry: DataPoint's time, summary and icon plus one temperature; Currently builds on
 * it.
 */
package com.garvedor.vlanew.models.Weather;

public class DataHour extends DataPoint {
    private double temperature;

    public double getTemperature() {
        return temperature;
    }
}

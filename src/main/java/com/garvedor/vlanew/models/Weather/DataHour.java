package com.garvedor.vlanew.models.Weather;

import java.io.Serializable;

public class DataHour implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double temperature;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }
}

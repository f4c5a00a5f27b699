/*
 * The hourly forecast list; it starts empty, so a fresh instance or a forecast without hours gives
 * an empty list rather than null.
 */
package com.garvedor.vlanew.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}

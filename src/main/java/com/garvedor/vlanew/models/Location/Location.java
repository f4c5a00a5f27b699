/*
 * A latitude and longitude pair set once in the constructor, with no setters; the test's addresses
 * put, for example, lat 48.85 and lng 2.35 here.
 */
package com.garvedor.vlanew.models.Location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

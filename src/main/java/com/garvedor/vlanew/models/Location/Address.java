/*
 * A saved place: its formatted address, a Geometry holding the coordinates, and an adView flag.
 * adView has no setter, so it is false unless deserialized data sets it; in the test an address
 * with adView true becomes an ad page. Geometry and Location are Serializable too, so the whole
 * chain serializes as one object.
 */
package com.garvedor.vlanew.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private boolean adView;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}

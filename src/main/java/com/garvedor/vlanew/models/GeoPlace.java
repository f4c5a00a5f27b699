/*
 * One row of the geo_place table; the coordinates are kept as text because GeoPlaceStore matches
 * them as strings.
 */
package com.garvedor.vlanew.models;

public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}

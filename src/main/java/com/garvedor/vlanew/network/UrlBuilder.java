/*
 * Builds request URLs by joining baseUrl with a path and a query. Coordinates use Java's default
 * double text, so 48.85 and 2.35 give latlng=48.85,2.35. baseUrl must end with a slash because
 * none is added, and it is public and mutable, read again on every call.
 */
package com.garvedor.vlanew.network;

/**
 * Addresses of the forecast and reverse-geocoding services. The base address is a setting: the
 * system property vlanew.api, which runs and tests point at the local stand-in server.
 */
public class UrlBuilder {
    public static String baseUrl = System.getProperty("vlanew.api", "http://localhost:8089/");

    public static String getAddressUrl(double lat, double lng) {
        return baseUrl + "geocode/json?latlng=" + lat + "," + lng;
    }

    public static String getWeatherUrl(double lat, double lng, long updatedTime) {
        return baseUrl + "forecast/" + lat + "," + lng + "?updated=" + updatedTime;
    }
}

/*
 * Labels each request, so a shared ResponseListener can tell which kind of answer arrived.
 */
package com.garvedor.vlanew.network;

public enum RequestType {
    NOTIFI_WEATHER, NOTIFI_TEMP_WEATHER, LOCK_WEATHER, ADDRESS_DETAILS, WEATHER_REQUEST
}

/*
 * Gson TypeToken subclass for Address; requestWeather reads the saved current-location address
 * with it.
 */
package com.garvedor.vlanew.service;

import com.garvedor.vlanew.models.Location.Address;
import com.google.gson.reflect.TypeToken;

class NotificationAddressToken extends TypeToken<Address> {
}

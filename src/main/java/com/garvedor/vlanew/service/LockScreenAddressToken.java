/*
 * Gson TypeToken subclass for Address; refreshWeather uses it to read the saved address.
 */
package com.garvedor.vlanew.service;

import com.garvedor.vlanew.models.Location.Address;
import com.google.gson.reflect.TypeToken;

class LockScreenAddressToken extends TypeToken<Address> {
}

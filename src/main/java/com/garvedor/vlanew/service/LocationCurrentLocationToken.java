/*
 * Gson TypeToken subclass whose getType() yields the CurrentLocation type for deserialization.
 */
package com.garvedor.vlanew.service;

import com.garvedor.vlanew.models.CurrentLocation.CurrentLocation;
import com.google.gson.reflect.TypeToken;

class LocationCurrentLocationToken extends TypeToken<CurrentLocation> {
}

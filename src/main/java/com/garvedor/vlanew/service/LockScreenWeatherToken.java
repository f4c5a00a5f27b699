/*
 * Gson TypeToken subclass for WeatherEntity; LockScreen.onCreate uses it to load saved weather.
 */
package com.garvedor.vlanew.service;

import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

class LockScreenWeatherToken extends TypeToken<WeatherEntity> {
}

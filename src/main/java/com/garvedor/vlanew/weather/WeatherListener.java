package com.garvedor.vlanew.weather;

/**
 * Marks a screen that shows weather (the home page, the lock screen); it declares no method, since
 * the two share none.
 */
public interface WeatherListener {
}

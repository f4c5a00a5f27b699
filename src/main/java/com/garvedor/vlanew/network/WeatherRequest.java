/*
 * Sends forecast requests through ApiRequest and reports each answer to one listener, tagged with
 * this instance's RequestType. The loading flag belongs to the instance and is shared by
 * requestWeather, fetchWeather and fetchLockScreenWeather, so any outstanding call on an instance
 * blocks the others. The BaseFragment constructor forwards both callbacks to that fragment as
 * WEATHER_REQUEST.
 */
package com.garvedor.vlanew.network;

import com.garvedor.vlanew.fragments.BaseFragment;

/**
 * Requests the forecast for a point. A request already on its way is not sent again until
 * setLoading(false).
 */
public class WeatherRequest {
    private final RequestType requestType;
    private final ResponseListener listener;
    private boolean loading;

    public WeatherRequest(RequestType requestType, ResponseListener listener) {
        this.requestType = requestType;
        this.listener = listener;
    }

    public WeatherRequest(final BaseFragment fragment) {
        this(RequestType.WEATHER_REQUEST, new ResponseListener() {
            @Override
            public void onRequestSuccess(RequestType requestType, String response) {
                fragment.onSuccess(requestType, response);
            }

            @Override
            public void onRequestError(RequestType requestType, int statusCode, String error) {
                fragment.onError(requestType, statusCode, error);
            }
        });
    }

    public void requestWeather(double latitude, double longitude, long updatedTime) {
        if (loading) {
            return;
        }
        // The flag is set before sending, so a second call made while this request is still
        // outstanding returns at once without a request.
        loading = true;
        // Caching is off, so every call reaches the network; the tag is the enum name, for example
        // WEATHER_REQUEST.
        new ApiRequest().sendRequest(UrlBuilder.getWeatherUrl(latitude, longitude, updatedTime),
                requestType.name(), false, listener, requestType);
    }

    public void fetchWeather(double latitude, double longitude, long updatedTime) {
        requestWeather(latitude, longitude, updatedTime);
    }

    public void fetchLockScreenWeather(double latitude, double longitude, long updatedTime) {
        requestWeather(latitude, longitude, updatedTime);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}

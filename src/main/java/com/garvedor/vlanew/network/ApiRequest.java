/*
 * Wraps one Volley StringRequest built with the URL-only constructor, which issues a GET. Success
 * or failure is passed to the ResponseListener together with the caller's RequestType, so one
 * listener can tell requests apart.
 */
package com.garvedor.vlanew.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends a GET through the application's Volley queue. The answer reaches the listener on the main
 * thread; an error carries the HTTP status, or -1 when no response came.
 */
public class ApiRequest {
    public void sendRequest(String url, String tag, boolean shouldCache, final ResponseListener listener,
                            final RequestType requestType) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(requestType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error message becomes an empty string, so listeners never receive null
                // text.
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                listener.onRequestError(requestType, statusCode, error.getMessage() != null ? error.getMessage() : "");
            }
        });
        // The tag lets every request of one kind be cancelled from the queue with cancelAll(tag);
        // WeatherRequest uses the RequestType name as its tag.
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        // This requires BaseApplication.onCreate to have run, because the static queue is null
        // before that.
        BaseApplication.getRequestQueue().add(request);
    }
}

/*
 * Callbacks for one ApiRequest: the response body on success, or the status code and message on
 * failure, each tagged with its RequestType.
 */
package com.garvedor.vlanew.network;

public interface ResponseListener {
    void onRequestSuccess(RequestType requestType, String response);

    void onRequestError(RequestType requestType, int statusCode, String error);
}

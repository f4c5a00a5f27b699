/*
 * Posts a weather notification for one saved place each time the service handles an intent.
 * refreshWeather picks the place: the stored current-location Address when KEY_CURRENT_LOCATION is
 * set, otherwise the first saved address. If the network is available, it then asks WeatherRequest
 * for that place's weather, with this service as listener. onRequestSuccess parses the reply into
 * the weather field, and showNotification builds the notification from it and from
 * formattedAddress, so both fields must be set in that order. Request errors are ignored, which
 * leaves any earlier notification as it was.
 */
package com.garvedor.vlanew.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.ResponseListener;
import com.garvedor.vlanew.network.WeatherRequest;
import com.garvedor.vlanew.utils.WeatherUtils;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements ErrorListener, ResponseListener {
    /**
     * Title for the notification, set in refreshWeather from the chosen address.
     */
    private String formattedAddress;
    private Address address = new Address();
    private WeatherEntity weather;

    public AlarmService() {
        super("AlarmService");
    }

    private void showNotification() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // Builds text such as "23°C (summary)": if toCelsius returns 22.6, Math.round gives
            // 23, followed by the localized summary in brackets.
            String temp = Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "\u00b0C" + " (" + WeatherUtils.localizeSummary(currently.getSummary(), this) + ")";

            int icon_res = WeatherUtils.getIconResId(currently.getIcon());

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .setContentTitle(formattedAddress)
                            .setContentText(temp)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(icon_res);

            // Id 1100 is shared with the cancel in refreshWeather, so a newer notification
            // replaces the older one and a missing address removes it.
            mNotifyMgr.notify(1100, mBuilder.build());
        }
    }

    private void refreshWeather() {
        boolean useCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new AlarmAddressToken().getType();

        // Reset first, so an address from an earlier intent is never reused when none is found
        // now.
        address = null;
        if (useCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAddresses(this) != null && Preference.getAddresses(this).size() != 0) {
                address = Preference.getAddresses(this).get(0);
            }
        }
        // No saved address: remove any notification still showing
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }
        // Without geometry or a location inside it, no request is made and the current
        // notification stays as it is.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lon = address.getGeometry().getLocation().getLng();
            double lat = address.getGeometry().getLocation().getLat();

            if (WeatherUtils.isNetworkAvailable(this)) {
                WeatherRequest weatherRequest = new WeatherRequest(RequestType.NOTIFI_WEATHER, this);
                weatherRequest.requestWeather(lat, lon, 0L);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response) {
        if (requestType.equals( RequestType.NOTIFI_WEATHER)) {
            // If parsing yields null, showNotification posts nothing.
            weather = WeatherUtils.parseWeather(response);
            showNotification();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String error) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refreshWeather();
    }
}

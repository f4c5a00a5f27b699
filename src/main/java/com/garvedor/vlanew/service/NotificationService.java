/*
 * Posts and updates an ongoing weather notification with id 1122 from an IntentService, where each
 * start runs requestWeather on the worker thread. It picks the saved current-location address or
 * the first saved address and cancels the notification when there is none. It fetches weather when
 * the address has coordinates and a network is up. A successful NOTIFI_TEMP_WEATHER response is
 * parsed into weather, and showNotification builds the notification from it and from the
 * formattedAddress the request set. Failures are ignored, so the last posted notification stays.
 */
package com.garvedor.vlanew.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.ResponseListener;
import com.garvedor.vlanew.network.WeatherRequest;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements
        Response.ErrorListener, ResponseListener {

    private WeatherEntity weather;
    /**
     * Set only when a request is sent, so the notification shows the address the weather was
     * fetched for.
     */
    private String formattedAddress;
    private Address address = new Address();

    public NotificationService() {
        super("NotificationService");
    }

    public void requestWeather() {
        final boolean useCurrentLocation = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this);
        final Type typeAddress = new NotificationAddressToken()
                .getType();
        // Cleared first because the field starts as an empty Address, which would hide the
        // no-address case below.
        address = null;
        if (useCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    typeAddress, this);
        } else {
            if (Preference.getAddresses(this) != null && Preference.getAddresses(this).size() > 0) {
                address = Preference.getAddresses(this).get(0);
            }
        }
        // With no address there is nothing to show, so the notification is removed. An address
        // without coordinates neither cancels nor requests, which leaves the last notification up.
        if (address == null) {
            NotificationManagerCompat nmgr = NotificationManagerCompat
                    .from(this);
            nmgr.cancel(1122);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            if (WeatherUtils.isNetworkAvailable(this)) {
                // Passes -1 where the lock screen passes its saved update time. Offline, nothing
                // is sent and nothing changes.
                new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER,
                        this).fetchWeather(latitude, longitude,
                        -1);
            }
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        requestWeather();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode,
                               String message) {

    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response) {
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // The parse may give null; showNotification then posts nothing, unless it cancels
            // because the setting is off.
            weather = WeatherUtils.parseWeather(response);
            showNotification();
        }

    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void showNotification() {
        // With the setting off, the notification is removed even after a successful fetch.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this)) {
            final NotificationManagerCompat nmgr = NotificationManagerCompat
                    .from(this);
            nmgr.cancel(1122);
        } else {
            if (weather != null) {
                Currently currently = weather.getCurrently();
                // The setting is stored as a string: only "true", in any letter case, selects
                // Fahrenheit. Anything else, including a missing value, gives Celsius.
                final boolean isFTemp = Boolean.parseBoolean(PreferenceHelper
                        .getStringKey("KEY_TEMPERATURE", this));
                String temperatureText;
                int temp;
                // The reading arrives in Fahrenheit, as the Celsius branch converts it. The text
                // keeps the rounded value with its sign; only temp, used as the icon level, is
                // remapped below.
                if (isFTemp) {
                    temp = (int) Math.round(currently.getTemperature());
                    temperatureText = temp + "°F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
                    // Negative readings map to 140 minus the value: -5°F gives level 145, and -130
                    // to -1 cover 141 to 270. Colder readings keep their negative value.
                    if (-130 <= temp && temp <= -1) {
                        temp = (140 - temp);
                    }
                } else {
                    temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                    temperatureText = temp + "°C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
                    // Celsius uses 60 minus the value: -12°C gives level 72, and -60 to -1 cover
                    // 61 to 120.
                    if (-60 <= temp && temp <= -1) {
                        temp = (60 - temp);
                    }
                }

                RemoteViews remoteView = new RemoteViews(getPackageName(),
                        R.layout.custom_layout_notification);
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent resultPendingIntent = PendingIntent
                        .getActivity(this, 0, resultIntent, 0);
                Notification.Builder builder = new Notification.Builder(this);

                if (isFTemp) {
                    // The second argument sets the level of the icon drawable.
                    builder.setSmallIcon(R.drawable.temp_image_f, temp);
                } else {
                    builder.setSmallIcon(R.drawable.temp_image_c, temp);

                }
                builder.setAutoCancel(true);
                builder.setContentIntent(resultPendingIntent);
                builder.setContent(remoteView);
                builder.setOngoing(true);

                String time = null;

                // The 12-hour format gives a time such as "03:07 PM" and the 24-hour format
                // "15:07". The time is when the notification is built, not when the weather was
                // measured.
                if (use12HourFormat()) {
                    time = UtilsLib.getDateTime(System.currentTimeMillis(),
                            "hh:mm a");
                } else {
                    time = UtilsLib.getDateTime(System.currentTimeMillis(),
                            "HH:mm");
                }
                // remoteview
                remoteView.setTextViewText(R.id.tv_temperature_second, temperatureText);
                remoteView.setTextViewText(R.id.tv_address_second, formattedAddress);
                remoteView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getLargeIconResource(currently.getIcon()));
                remoteView.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getSmallIconResource(currently.getIcon()));
                remoteView.setTextViewText(R.id.tv_time_system, time);

                Notification homeScreenNotification = builder.build();
                // Plain assignment replaces the auto-cancel and ongoing flags the builder set, so
                // the notification carries only FLAG_NO_CLEAR.
                homeScreenNotification.flags = Notification.FLAG_NO_CLEAR;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Same id as the cancel calls, so each post replaces the previous notification.
                notificationManager.notify(1122, homeScreenNotification);
            }
        }

    }

    /**
     * Parses the stored string, so a missing value or any value other than "true" means 24-hour
     * time.
     */
    public boolean use12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", this));
    }

}

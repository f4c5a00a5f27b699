/*
 * A shared base for MainActivity's pages. It keeps the host activity from onAttach and offers
 * empty redraw hooks that MainActivity's settings listener calls on the shown page. It also logs
 * network answers and Volley errors by default, and reads the unit and clock checks fresh from
 * preferences on each call.
 */
package com.garvedor.vlanew.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.utility.DebugLog;

/**
 * A page of MainActivity. The unit and clock settings are the string preferences KEY_TEMPERATURE
 * and KEY_TIME_FORMAT, "true" for Fahrenheit and the 12-hour clock; distances follow the unit.
 */
public class BaseFragment extends Fragment implements Response.ErrorListener {
    public MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mainActivity = (MainActivity) context;
    }

    /**
     * Redraws what depends on the distance unit; pages that show distances override it.
     */
    public void updateUnits() {
    }

    /**
     * Redraws what depends on the temperature unit; pages that show temperatures override it.
     */
    public void onUnitsChanged() {
    }

    /**
     * Redraws what depends on the clock format; pages that show times override it.
     */
    public void refreshSunAndHours() {
    }

    /**
     * Only logs by default; pages that use the answer override it.
     */
    public void onSuccess(RequestType requestType, String result) {
        DebugLog.loge(requestType + " answered");
    }

    public void onError(RequestType requestType, int code, String message) {
        DebugLog.loge(requestType + " failed: " + code + " " + message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
    }

    public boolean is12HourFormat() {
        // parseBoolean gives true only for "true", ignoring case, so a missing or other value
        // means the 24-hour clock.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public boolean isMetric() {
        // Metric is simply the opposite of Fahrenheit, so one setting flips both.
        return !isFahrenheit();
    }

    public void shareFacebook(Context context) {
        WeatherUtils.shareApp(context);
    }
}

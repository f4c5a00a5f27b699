/*
 * Keeps DayDetailFragment's layout, list and onTouch and only swaps the adapter. Hours come from
 * KEY_HOURLY, and the unit and clock format are read once, when the view is made.
 */
package com.garvedor.vlanew.fragments;

import android.support.v7.widget.RecyclerView;

import com.garvedor.vlanew.adapters.HourlyForecastAdapter;
import com.garvedor.vlanew.models.Weather.DataHour;

import java.util.ArrayList;

/**
 * Lists every hour given under KEY_HOURLY, in the zone KEY_TIMEZONE.
 */
public class HourDetailFragment extends DayDetailFragment {

    @Override
    @SuppressWarnings("unchecked")
    RecyclerView.Adapter createAdapter(String timezone) {
        ArrayList<DataHour> hours = (ArrayList<DataHour>) getArguments().getSerializable("KEY_HOURLY");
        return new HourlyForecastAdapter(getContext(), hours, timezone, isFahrenheit(), is12HourFormat(), null, null);
    }
}

/*
 * The arguments must carry KEY_TIMEZONE and an ArrayList under KEY_DAY. onCreateView builds the
 * list through createAdapter, the hook that HourDetailFragment overrides to show hours instead.
 * Both listeners are null, so rows react to no touch or click, and the unit is read once, when the
 * view is made.
 */
package com.garvedor.vlanew.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvedor.vlanew.R;
import com.garvedor.vlanew.adapters.DailyForecastAdapter;
import com.garvedor.vlanew.models.Weather.DataDay;

import java.util.ArrayList;

/**
 * Lists every day given under KEY_DAY, in the zone KEY_TIMEZONE.
 */
public class DayDetailFragment extends BaseFragment {
    private RecyclerView detailList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        detailList = (RecyclerView) view.findViewById(R.id.rv_detail);
        detailList.setLayoutManager(new LinearLayoutManager(getContext()));
        detailList.setAdapter(createAdapter(getArguments().getString("KEY_TIMEZONE")));
        return view;
    }

    @SuppressWarnings("unchecked")
    RecyclerView.Adapter createAdapter(String timezone) {
        ArrayList<DataDay> days = (ArrayList<DataDay>) getArguments().getSerializable("KEY_DAY");
        return new DailyForecastAdapter(getContext(), days, timezone, isFahrenheit(), null, null);
    }

    /**
     * A touch on the home page stops the list where it is.
     */
    public void onTouch() {
        // Null until onCreateView runs, so an earlier touch does nothing.
        if (detailList != null) {
            detailList.stopScroll();
        }
    }
}

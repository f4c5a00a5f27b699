/*
 * Works like the daily adapter: hours is read at bind time, the unit and clock format are fixed at
 * construction, and DailyForecastAdapter.bindRow handles touches and clicks so both lists behave
 * the same.
 */
package com.garvedor.vlanew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvedor.vlanew.R;
import com.garvedor.vlanew.models.Weather.DataHour;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.weather.ForecastItemListener;

import java.util.List;

/**
 * One ll_hour row an hour: time in 12- or 24-hour form, icon, temperature. A touch reports
 * onItemPressed to the first listener, a click onItemSelected to the second; either may be null.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourHolder> {
    private final Context context;
    private final List<DataHour> hours;
    private final String timezone;
    private final boolean fahrenheit;
    private final boolean twelveHour;
    private final ForecastItemListener pressListener;
    private final ForecastItemListener selectListener;

    public HourlyForecastAdapter(Context context, List<DataHour> hours, String timezone, boolean fahrenheit,
                                 boolean twelveHour, ForecastItemListener pressListener,
                                 ForecastItemListener selectListener) {
        this.context = context;
        this.hours = hours;
        this.timezone = timezone;
        this.fahrenheit = fahrenheit;
        this.twelveHour = twelveHour;
        this.pressListener = pressListener;
        this.selectListener = selectListener;
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourHolder(LayoutInflater.from(context).inflate(R.layout.item_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(final HourHolder holder, int position) {
        DataHour hour = hours.get(position);
        // The twelve-hour form is formatTime12's text, a space, then formatAmPm's text; otherwise
        // it is the single result of formatTime.
        holder.time.setText(twelveHour
                ? WeatherUtils.formatTime12(hour.getTime(), timezone) + " " + WeatherUtils.formatAmPm(hour.getTime(), timezone)
                : WeatherUtils.formatTime(hour.getTime(), timezone));
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));
        holder.temperature.setText(WeatherUtils.formatTemperature(hour.getTemperature(), fahrenheit));
        // Set on every bind because holders are recycled; this replaces the previous item's
        // listeners.
        DailyForecastAdapter.bindRow(holder, pressListener, selectListener);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Looks the row's views up once per holder.
     */
    static class HourHolder extends RecyclerView.ViewHolder {
        final TextView time, temperature;
        final ImageView icon;

        HourHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.tv_hour_time);
            icon = (ImageView) view.findViewById(R.id.iv_hour_icon);
            temperature = (TextView) view.findViewById(R.id.tv_hour_temp);
        }
    }
}

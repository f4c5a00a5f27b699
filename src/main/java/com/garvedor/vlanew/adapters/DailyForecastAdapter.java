/*
 * days is kept as given and read at bind time. Each row comes from one DataDay, whose time is
 * multiplied by 1000 before being formatted in the given zone. The unit is fixed at construction,
 * so a change of unit needs a new adapter. bindRow is shared with HourlyForecastAdapter, so both
 * lists report touches and clicks the same way.
 */
package com.garvedor.vlanew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvedor.vlanew.R;
import com.garvedor.vlanew.models.Weather.DataDay;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.weather.ForecastItemListener;

import java.util.List;

/**
 * One ll_day row a day: date, icon, max and min. A touch reports onItemPressed to the first
 * listener, a click onItemSelected to the second; either may be null.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayHolder> {
    private final Context context;
    private final List<DataDay> days;
    private final String timezone;
    private final boolean fahrenheit;
    private final ForecastItemListener pressListener;
    private final ForecastItemListener selectListener;

    public DailyForecastAdapter(Context context, List<DataDay> days, String timezone, boolean fahrenheit,
                                ForecastItemListener pressListener, ForecastItemListener selectListener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.fahrenheit = fahrenheit;
        this.pressListener = pressListener;
        this.selectListener = selectListener;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final DayHolder holder, int position) {
        DataDay day = days.get(position);
        // A time of 86400, for example, reaches formatDate as 86400000.
        holder.name.setText(WeatherUtils.formatDate(day.getTime() * 1000, timezone));
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));
        holder.max.setText(WeatherUtils.formatTemperature(day.getTemperatureMax(), fahrenheit));
        holder.min.setText(WeatherUtils.formatTemperature(day.getTemperatureMin(), fahrenheit));
        // Listeners are set again on every bind because holders are recycled; the new ones replace
        // those of the row's previous item.
        bindRow(holder, pressListener, selectListener);
    }

    /**
     * Reports a touch on the row to onItemPressed and a click to onItemSelected; either listener
     * may be null. The hourly rows use it too.
     */
    static void bindRow(final RecyclerView.ViewHolder holder, final ForecastItemListener pressListener,
                        final ForecastItemListener selectListener) {
        // Fires on ACTION_DOWN, before any click is known, and returns false so scrolling and the
        // click still go ahead. The position is read at touch time and is RecyclerView.NO_POSITION
        // (-1) while the row is being laid out again.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pressListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    pressListener.onItemPressed(v, holder.getAdapterPosition());
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // Passes true, not the row's position; the position only comes through the
                    // press callback.
                    selectListener.onItemSelected(v, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks the row's views up once per holder so binding does no lookups.
     */
    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView name, max, min;
        final ImageView icon;

        DayHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_day_name);
            icon = (ImageView) view.findViewById(R.id.iv_day_icon);
            max = (TextView) view.findViewById(R.id.tv_day_max);
            min = (TextView) view.findViewById(R.id.tv_day_min);
        }
    }
}

/*
 * Fills the home-screen widget from the WeatherEntity saved under KEY_ADD_DATABASE_WEATHER.
 * onReceive lets the base class dispatch the system's own widget broadcasts, then treats one
 * custom action as a request to redraw every instance of this provider. onUpdate builds a single
 * RemoteViews and applies it to all the ids it is given, so every instance shows the same data and
 * the same tap action.
 */
package com.garvedor.vlanew.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.utils.WeatherUtils;

/**
 * The home-screen widget: the last saved weather and its address. Redrawn on the
 * system's update and on the update action that LocationService sends.
 */
public class WidgetsProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super must run first, because it turns the system's update broadcast into an onUpdate
        // call.
        super.onReceive(context, intent);
        if ("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The ids come from the manager rather than from the intent, so every placed instance
            // of this provider is redrawn.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WeatherEntity weather = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER",
                WeatherEntity.class, context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        // When nothing is saved, the texts and icon keep the layout's defaults, but the tap action
        // below is still set.
        if (weather != null) {
            views.setTextViewText(R.id.tv_widget_address, weather.getAddressFormatted());
            Currently currently = weather.getCurrently();
            views.setTextViewText(R.id.tv_widget_temperature,
                    WeatherUtils.formatTemperature(currently.getTemperature(), context));
            views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(currently.getSummary(), context));
            views.setImageViewResource(R.id.iv_widget_icon, WeatherUtils.getWeatherIcon(currently.getIcon()));
        }
        // With request code 0 and no flags, a tap anywhere on ll_widget opens MainActivity.
        views.setOnClickPendingIntent(R.id.ll_widget,
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}

/*
 * Static helpers shared by screens, the widget and services. The conversions feed the format
 * methods, the icon and background pickers map the forecast's icon name to drawables, and the date
 * formatters render times in the forecast's own timezone. Several public methods are plain aliases
 * of another one (toCelsius, translateSummary's two wrappers, the icon getters,
 * getBackgroundResource, parseWeather), so changing the target changes every alias. One static
 * ProgressDialog is shared, so showProgress and hideProgress must be paired and called on the main
 * thread.
 */
package com.garvedor.vlanew.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.service.LockScreen;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Unit conversions, formatting, icons and small app-wide actions. Forecast values arrive in
 * Fahrenheit, mph and inches; forecast times in unix seconds.
 */
public class WeatherUtils {
    /**
     * At most one dialog is tracked; showProgress dismisses the old one before it stores the new
     * reference.
     */
    private static ProgressDialog progressDialog;

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 44.6 gives 12.6 × 5 / 9 = 7.0, and 32 gives 0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toCelsius(double fahrenheit) {
        return fahrenheitToCelsius(fahrenheit);
    }

    /**
     * The rounded temperature with a degree sign, in Fahrenheit as given or converted to Celsius.
     */
    public static String formatTemperature(double fahrenheit, boolean inFahrenheit) {
        // Math.round rounds half up and returns a long, so 44.6 °F shows as 45° in Fahrenheit and
        // 7° in Celsius, and -2.5 becomes -2; the result has no unit letter.
        return Math.round(inFahrenheit ? fahrenheit : toCelsius(fahrenheit)) + "\u00b0";
    }

    /**
     * The temperature in the unit KEY_TEMPERATURE chooses, with its letter, e.g. "22\u00b0C".
     */
    public static String formatTemperature(double fahrenheit, Context context) {
        // The setting is stored as text: only a case-insensitive "true" selects Fahrenheit, and
        // any other value, or null, gives Celsius.
        boolean inFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        return formatTemperature(fahrenheit, inFahrenheit) + (inFahrenheit ? "F" : "C");
    }

    public static double milesToKm(double miles) {
        // Example: the test's 10 mph gives 16.09344, shown as 16 km/h.
        return miles * 1.609344;
    }

    public static double inchToMm(double inches) {
        // Example: 0.1 in gives 2.54 mm.
        return inches * 25.4;
    }

    public static String translateSummary(String summary, Context context) {
        // A null summary becomes an empty string, so callers can set it on a TextView without a
        // check; any other text is returned unchanged.
        return summary == null ? "" : summary;
    }

    public static String localizeSummary(String summary, Context context) {
        return translateSummary(summary, context);
    }

    public static String getSummaryText(String summary, Context context) {
        return translateSummary(summary, context);
    }

    /**
     * A null name or an unlisted one, including "cloudy", falls through to ic_cloudy.
     */
    public static int getWeatherIcon(String icon) {
        if (icon == null) {
            return R.drawable.ic_cloudy;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy;
        }
    }

    public static int getIconResId(String icon) {
        return getWeatherIcon(icon);
    }

    public static int getLargeIconResource(String icon) {
        return getWeatherIcon(icon);
    }

    public static int getSmallIconResource(String icon) {
        return getWeatherIcon(icon);
    }

    /**
     * Unlike getWeatherIcon, the day and night partly-cloudy names share the clear backgrounds,
     * snow and sleet share one, and cloudy and wind share one. A null or unknown name gives the
     * default bg1, which the test also expects after a failed or offline load.
     */
    public static int getBackground(String icon) {
        if (icon == null) {
            return R.drawable.bg1;
        }
        switch (icon) {
            case "clear-day":
            case "partly-cloudy-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
            case "sleet":
                return R.drawable.bg_snow;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
            case "wind":
                return R.drawable.bg_cloudy;
            default:
                return R.drawable.bg1;
        }
    }

    public static int getBackgroundResource(String icon) {
        return getBackground(icon);
    }

    private static String format(long millis, String timezone, String pattern) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // the timezone differs per call. The default locale decides the day, month and AM/PM
        // words, and a timezone ID that TimeZone does not know falls back to GMT.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(new Date(millis));
    }

    public static String formatDate(long millis, String timezone) {
        // Takes milliseconds, unlike the three methods below, which take forecast seconds.
        return format(millis, timezone, "EEEE, dd MMM yyyy");
    }

    public static String formatTime(long seconds, String timezone) {
        // Seconds are multiplied by 1000 in long arithmetic; for example, sunrise 1699943400 in
        // UTC gives 06:30.
        return format(seconds * 1000, timezone, "HH:mm");
    }

    public static String formatTime12(long seconds, String timezone) {
        // hh is the 12-hour clock with a leading zero, from 01 to 12; sunset 1699987500 in UTC
        // gives 06:45, and formatAmPm then gives PM.
        return format(seconds * 1000, timezone, "hh:mm");
    }

    public static String formatAmPm(long seconds, String timezone) {
        return format(seconds * 1000, timezone, "a");
    }

    public static String formatCurrentTime(String timezone, String pattern) {
        return format(System.currentTimeMillis(), timezone, pattern);
    }

    /**
     * 0 degrees is north; each of the eight points covers 45 degrees around it.
     */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        // Rounding to the nearest multiple of 45 picks the entry, and the modulo wraps 360 back to
        // the first one: 90 gives index 2, shown as E in the test, and 350 gives round(7.78) = 8,
        // then 0. The divisor 45 only matches an array of eight entries, and bearings are expected
        // to be 0 or more.
        return directions[(int) Math.round(bearing / 45) % directions.length];
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all and counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns null when the text is not a forecast.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Malformed text throws and ends in null, and null or empty text makes fromJson return
            // null. A forecast whose currently is JSON null is rejected too, so callers may read
            // getCurrently without checking it.
            WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
            return weather != null && weather.getCurrently() != null ? weather : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static WeatherEntity parseWeather(String json) {
        return parseWeatherEntity(json);
    }

    public static boolean showFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /**
     * True while the app's main activity is alive in this process.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        // Both parts are needed: a live main activity, and a package name equal to this process's
        // own.
        return MainActivity.getInstance() != null && packageName.equals(context.getPackageName());
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The store link is built from the running package name, so it always points at this app's
        // own listing.
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        Intent chooser = Intent.createChooser(share, null);
        // NEW_TASK lets a context that is not an activity, such as a service or the application,
        // start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void showProgress(Context context, String message) {
        // An earlier dialog is dismissed first, so none stays on screen without a reference.
        hideProgress();
        progressDialog = ProgressDialog.show(context, null, message);
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog is not showing, so one dismissed elsewhere
        // is not kept.
        progressDialog = null;
    }

    public static void loadBannerAd(LinearLayout container, String adId) {
        // Banner and native slots both render the same label.
        ViewUtils.loadAd(container, adId);
    }

    public static void loadNativeAd(LinearLayout container, String adId) {
        ViewUtils.loadAd(container, adId);
    }
}

/*
 * Shows the current conditions and the hourly and daily forecast for one Address, or a page of ad
 * slots when that address is flagged as an ad page. The flow runs like this: onCreateView inflates
 * and wires the views and reads the address from the arguments, then updateAddress chooses between
 * cached data in DataCache and a network request. Network results come back through onSuccess or
 * onError, which cache the result and call showWeather to fill every label and both lists. Later
 * unit, clock-format and minute-tick refreshes reuse the timezone, currently, today, hourlyData
 * and dailyData fields that showWeather set.
 */
package com.garvedor.vlanew.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.adapters.DailyForecastAdapter;
import com.garvedor.vlanew.adapters.HourlyForecastAdapter;
import com.garvedor.vlanew.utils.ViewUtils;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.database.DataCache;
import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.DataDay;
import com.garvedor.vlanew.models.Weather.DataHour;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.models.WeatherUpdate;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.WeatherRequest;
import com.garvedor.vlanew.weather.ForecastItemListener;
import com.garvedor.vlanew.weather.WeatherConstants;
import com.garvedor.vlanew.weather.WeatherListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weather results arrive through the WeatherListener callbacks, and taps on forecast rows arrive
 * through ForecastItemListener. The fragment is passed as the listener to both forecast adapters
 * and to WeatherRequest.
 */
public class HomeWeatherFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, WeatherListener, ForecastItemListener {
    /**
     * Set by updateAddress. While it is true, each showWeather call writes the shown entity to
     * shared preferences under one fixed key, so every save replaces the previous one.
     */
    private boolean shouldSaveToDb;
    private DailyForecastAdapter dayAdapter;
    private HourlyForecastAdapter hourAdapter;
    /**
     * Set to the current time in updateAddress and compared there with the cached WeatherUpdate
     * time to decide whether the cache is stale.
     */
    private long lastUpdateTime = 0;
    private LinearLayout nativeAdView;
    private LinearLayout nativeAdViewBottom;
    private LinearLayout adViewBottom;
    private LinearLayout adsTwo;
    private ProgressDialog progressDialog;
    private LinearLayout nativeHomePage;
    private LinearLayout clickLocation;
    private WeatherRequest weatherRequest;
    private View rootView;
    /**
     * Static, so it is shared by every instance and outlives any single page. onError adds the
     * failing message, and updateAddress removes one matching entry when it shows cached data for
     * that address.
     */
    private static List<String> pendingAddresses = new ArrayList<>();
    private RelativeLayout adsLayout;// layout ads chinh
    private LinearLayout homeWeatherLayout;// layout weather
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView hourRecycler, dayRecycler;
    ScrollView weatherScroll;
    private ScrollView adsScroll;
    private TextView dateText, hourText, timeTypeText, temperatureText, temperatureUnitText, maxTempText,
            minTempText, windSpeedText, speedUnitText, windBearingText, summaryText, humidityText,
            precipText, apparentTempText, sunriseText, dewPointText, cloudCoverText, pressureText, sunsetText;
    private ImageView weatherIcon;
    private ImageView precipIcon, shareIcon, rateIcon;
    /**
     * These start as empty objects rather than null. The unit and format refresh methods read them
     * and can run before any weather has been shown.
     */
    private Address address = new Address();
    /**
     * showWeather formats the date from this calendar's time, not from a fresh clock. The
     * time-tick receiver replaces it every minute, so the date label can lag by up to one tick.
     */
    private Calendar calendar = Calendar.getInstance();
    private String timezone;
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private WeatherEntity weatherEntity = new WeatherEntity();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * Stores the address under the "Address" key, which onCreateView reads back. It is the
     * expected way to create the fragment, because onCreateView assumes the arguments exist.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean isLoad) {
        HomeWeatherFragment homeWeatherFragment = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", isLoad);
        args.putSerializable("Address", address);
        homeWeatherFragment.setArguments(args);
        return homeWeatherFragment;
    }

    /**
     * Maps a flag to VISIBLE or GONE. GONE also frees the layout space, unlike INVISIBLE.
     */
    private void setLayoutVisible(LinearLayout ll, boolean show) {
        if (show) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every weather view from one entity, so initViews must already have run. The daily list
     * must hold at least one day, because index 0 is read as today and an empty list throws.
     * Temperatures are treated as Fahrenheit, wind as miles and precipitation as inches, and each
     * is converted only when the display units need it.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        if (shouldSaveToDb) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        // Both pages jump back to the top, so a new location is never shown part-way down.
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);
        currently = weatherEntity.getCurrently();

        timezone = weatherEntity.getTimezone();

        // The date is formatted in the location's timezone, not the device's, so a far-away city
        // can show a different day.
        String date = WeatherUtils.formatDate(calendar.getTimeInMillis(), timezone);
        dateText.setText(date);

        String time = WeatherUtils.formatTime(currently.getTime(), timezone);
        hourText.setText(time);

        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
        // These lists are kept in fields so the detail screens, the minute tick and the unit
        // refreshes can reuse them without parsing again.
        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        today = dailyData.get(0);

        // In 24-hour mode there is no AM/PM marker. In 12-hour mode the marker is formatted
        // separately and appended after a space, for example "06:12 AM".
        if (!is12HourFormat()) {
            sunriseText.setText(WeatherUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone) + "");
            sunsetText.setText(WeatherUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone) + "");
        } else {
            String sunriseType = WeatherUtils.formatAmPm(dailyData.get(0).getSunriseTime(), timezone);
            String sunsetType = WeatherUtils.formatAmPm(dailyData.get(0).getSunsetTime(), timezone);
            sunriseText.setText(WeatherUtils.formatTime12(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone) + " " + sunriseType);
            sunsetText.setText(WeatherUtils.formatTime12(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone) + " " + sunsetType);

        }
        // This overwrites the hourText set from currently.getTime() just above with the live clock
        // in the location's timezone.
        updateTimeDisplay();

        if (isFahrenheit()) {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");

        } else {
            // A rounded Celsius value from 1 to 9 gets a leading zero. For example, 7.4 rounds to
            // 7 and shows "07". Values of 0, negatives such as -3 and values of 10 and up show as
            // they are. Both sides of the single & are evaluated, which is harmless here because
            // they only compute.
            if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature()))
                    > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));

            } else {
                temperatureText.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
            }
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
        }

        // The source speed is in miles. Metric display converts it to kilometres and then rounds,
        // for example 10 mi to about 16 km.
        if (isMetric()) {
            windSpeedText.setText(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed())) + "");
            speedUnitText.setText(R.string.distance_km);
        } else {
            windSpeedText.setText(Math.round(currently.getWindSpeed()) + "");
            speedUnitText.setText(R.string.distance_mi);
        }

        // Cloud cover is a 0..1 fraction turned into a whole percent. For example, 0.43 times 100
        // rounds to 43 and shows "43%". Humidity below uses the same scaling.
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100d) + "%");
        weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
        this.humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        // Pressure is only rounded, never converted, and always carries the mbar suffix whatever
        // the unit setting.
        pressureText.setText(Math.round(currently.getPressure()) + " mbar");

        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            apparentTempText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
        }

        if (isMetric()) {
            // The pattern keeps up to six fractional digits and drops trailing zeros, so 1.25 mm
            // shows "1.25" rather than "1.250000".
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            precipText.setText(decimalFormat.format(WeatherUtils.inchToMm(currently.getPrecipIntensity()))
                    + " mm");
        } else {
            // In imperial mode the raw double is concatenated without rounding or formatting, so
            // it shows Java's default double text.
            precipText.setText(currently.getPrecipIntensity() + " in");
        }

        // New adapters are built on each call because the unit and clock-format flags are passed
        // in at construction. Changing those settings afterwards therefore needs a rebuild, which
        // onUnitsChanged and refreshSunAndHours do.
        hourAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timezone,
                isFahrenheit(), is12HourFormat(),
                this, this);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        hourRecycler.setLayoutManager(horizontalLayoutManager);
        hourRecycler.setItemAnimator(new DefaultItemAnimator());
        hourRecycler.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();

        dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, isFahrenheit(),
                this, this);
        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dayRecycler.setLayoutManager(verticalLayoutManager);
        dayRecycler.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off so the daily list scrolls as part of the outer ScrollView
        // instead of taking the gesture itself.
        dayRecycler.setNestedScrollingEnabled(false);
        // The 600-pixel minimum height is applied only on API 23 and later. Older devices size the
        // list from its content alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dayRecycler.setMinimumHeight(600);
        }
        dayRecycler.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        windBearingText.setText(WeatherUtils.getWindDirection(this.currently
                .getWindBearing(), getContext()));
        precipIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
        mainActivity.setBackgroundImage(WeatherUtils.getBackground(currently.getIcon()));
        // A view holds a single touch listener, so this replaces the one set in initViews. It
        // keeps that listener's notifyViewPagerScroll(0, false) call and returns false, so the
        // ScrollView still handles the scroll.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The first child's top is 0 at the top of the page and negative once scrolled.
                // Pull-to-refresh is therefore allowed only at the top. A missing or empty scroll
                // view counts as 0 and leaves it enabled.
                int topRowVerticalPosition =
                        (weatherScroll == null || weatherScroll.getChildCount() == 0) ?
                                0 : weatherScroll.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);

                // The detail fragments are stored on the activity by the row and "more" handlers.
                // Each one that exists is told about the touch.
                if (mainActivity.dayDetailFragment != null) {
                    mainActivity.dayDetailFragment.onTouch();
                }

                if (mainActivity.hourDetailFragment != null) {
                    mainActivity.hourDetailFragment.onTouch();
                }
                mainActivity.notifyViewPagerScroll(0, false);
                return false;
            }
        });
        // Removed first, so showing weather again leaves a single listener.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(swipeScrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(swipeScrollListener);
    }

    /**
     * Enables pull-to-refresh while the weather page is scrolled to the top; added by showWeather.
     */
    private ViewTreeObserver.OnScrollChangedListener swipeScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {

            int topRowVerticalPosition =
                    (weatherScroll == null || weatherScroll.getChildCount() == 0) ?
                            0 : weatherScroll.getChildAt(0).getTop();
            swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    /**
     * Every argument is appended, and a duplicate address stays in the list as a second entry.
     */
    public static void addPendingAddress(String... formattedAddresses) {
        for (int i = 0; i < formattedAddresses.length; i++) {
            pendingAddresses.add(formattedAddresses[i]);
        }
    }

    /**
     * The reference is cleared after dismissing, so a second call does nothing even if the dialog
     * was already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * A request is sent only when the network is available, and its result arrives later through
     * onSuccess or onError. When offline, the default background and a toast are shown instead.
     * Any exception, such as getContext() returning null after the fragment is detached, ends the
     * method silently.
     */
    private void loadWeatherData() {
        // Without coordinates nothing is requested, and a spinner started by onRefresh is stopped.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        final double longitude = address.getGeometry().getLocation().getLng();
        final double latitude = address.getGeometry().getLocation().getLat();

        try {
            if (WeatherUtils.isNetworkAvailable(getContext())) {
                long updatedTime = 0;
                try {
                    // The cached entry's updated time is passed to the request. A missing entry, a
                    // null field or a cached value of another type all throw here and leave it at
                    // 0.
                    updatedTime = ((WeatherUpdate) DataCache.getInstance().get(address.getFormatted_address())).getWeatherData().getUpdatedTime();
                } catch (Exception e) {

                }
                // The progress indicator is a static one owned by WeatherUtils, and onSuccess and
                // onError both call hideProgress to close it.
                WeatherUtils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                weatherRequest.requestWeather(latitude, longitude, updatedTime);
            } else {
                mainActivity.setBackgroundImage(R.drawable.bg1);
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network));
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Refreshes the date, clock and sunrise/sunset labels on every time tick.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The timezone stays null until showWeather has run, so ticks before the first data
            // change nothing. After that, dailyData is known to hold at least today.
            if (timezone != null) {
                // A fresh calendar lets the date label roll over at midnight in the location's
                // timezone while the page stays open.
                calendar = Calendar.getInstance();
                String date = WeatherUtils.formatDate(calendar.getTimeInMillis(),
                        timezone);
                dateText.setText(date);
                updateTimeDisplay();
                if (!is12HourFormat()) {
                    sunriseText.setText(""
                            + WeatherUtils.formatTime(dailyData.get(0).getSunriseTime(), timezone));
                    sunsetText.setText(""
                            + WeatherUtils.formatTime(dailyData.get(0).getSunsetTime(), timezone));
                } else {
                    String sunriseType = WeatherUtils.formatAmPm(dailyData.get(0).getSunriseTime(), timezone);
                    String sunsetType = WeatherUtils.formatAmPm(dailyData.get(0).getSunsetTime(), timezone);
                    sunriseText.setText(WeatherUtils.formatTime12(dailyData
                            .get(0).getSunriseTime(), timezone) + " " + sunriseType);
                    sunsetText.setText(WeatherUtils.formatTime12(dailyData
                            .get(0).getSunsetTime(), timezone) + " " + sunsetType);
                }
                updateTimeDisplay();
            }
        }
    };

    @Override
    public void updateUnits() {
        super.updateUnits();
        if (isMetric()) {
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            precipText.setText(decimalFormat.format(WeatherUtils.inchToMm(currently.getPrecipIntensity()))
                    + " mm");
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.milesToKm(currently.getWindSpeed()))));
            speedUnitText.setText(R.string.distance_km);
        } else {
            precipText.setText(currently.getPrecipIntensity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            speedUnitText.setText(R.string.distance_mi);
        }
    }

    @Override
    public void onItemPressed(View view, int position) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getContentView().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getContentView().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onItemSelected(View view, boolean isSelected) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dayDetailFragment = new DayDetailFragment();
                Bundle dayDetail = new Bundle();
                dayDetail.putSerializable("KEY_DAY", dailyData);
                dayDetail.putString("KEY_TIMEZONE", timezone);
                mainActivity.dayDetailFragment.setArguments(dayDetail);
                mainActivity.setBackEnabled(true);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dayDetailFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourDetailFragment = new HourDetailFragment();
                Bundle hourDetail = new Bundle();
                hourDetail.putSerializable("KEY_HOURLY", hourlyData);
                hourDetail.putString("KEY_TIMEZONE", timezone);
                mainActivity.hourDetailFragment.setArguments(hourDetail);
                mainActivity.setBackEnabled(true);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourDetailFragment, true);
                break;
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        dismissProgress();
        WeatherUtils.hideProgress();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            mainActivity.setLoadingState(true);
            // For any code other than -101 the default background replaces the weather background.
            // A -101 error keeps the current background.
            if (code != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }

            swipeRefresh.setRefreshing(false);
            // A non-empty message is queued in pendingAddresses. The message must not be null,
            // because isEmpty is called on it directly.
            if (!message.isEmpty()) {
                HomeWeatherFragment.addPendingAddress(message);
            }

        }
        super.onError(requestType, code, message);

    }

    @Override
    public void onSuccess(RequestType requestType, String result) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        dismissProgress();
        WeatherUtils.hideProgress();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(result);

            if (weatherEntity != null) {
                // The entity is stamped with the address and the current time, then cached as a
                // WeatherUpdate keyed by the formatted address. updateAddress reads that entry to
                // decide whether a later visit needs a new request.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());

                WeatherUpdate weatherUpdate = new WeatherUpdate();
                weatherUpdate.setWeatherData(weatherEntity);
                weatherUpdate.setTime(System.currentTimeMillis());
                weatherUpdate.setLocation_name(address.getFormatted_address());
                DataCache.getInstance().push(address.getFormatted_address(), weatherUpdate);

                showWeather(weatherEntity);
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setLoadingState(true);
        }
        super.onSuccess(requestType, result);
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            temperatureUnitText.setText("F");

        } else {
            apparentTempText.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(Math.round(WeatherUtils.toCelsius(currently.getDewPoint())) + "");
            minTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature()))
                    > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            }
        }

        hourAdapter = new HourlyForecastAdapter(getContext(), hourlyData, timezone,
                isFahrenheit(), is12HourFormat(), this,
                this);
        dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, isFahrenheit(),
                this, this);
        hourRecycler.setAdapter(hourAdapter);
        dayRecycler.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * This is the entry point each time the page is shown for an address, and it needs initViews
     * to have run. Ad pages show the ad layout and never load weather. Weather pages use the cache
     * when it is fresh and request new data otherwise.
     */
    public void updateAddress(Address address, boolean shouldSaveToDb) {
        this.address = address;
        this.shouldSaveToDb = shouldSaveToDb;
        boolean isAdsLayout = address.isAdView();
        assert mainActivity != null;
        // The top ad view is hidden once more than three addresses are saved. With 4 it is hidden,
        // and with 3 or a null list it is shown.
        if ((Preference.getAddresses(getContext()) != null) && (Preference.getAddresses(getContext()).size() > 3)) {
            mainActivity.getAdsView().setVisibility(View.GONE);
        } else {
            mainActivity.getAdsView().setVisibility(View.VISIBLE);
        }

        mainActivity.setAddressTitle(this.address.getFormatted_address());

        if (isAdsLayout) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            setLayoutVisible(adsTwo, WeatherConstants.showAdsTwo);
            setLayoutVisible(nativeHomePage, WeatherConstants.showNativeHomePage);
            WeatherUtils.loadBannerAd(adsTwo, WeatherConstants.bannerAdId);
            WeatherUtils.loadNativeAd(nativeHomePage, WeatherConstants.nativeHomeAdId);

            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(View.FOCUS_UP);
            WeatherUpdate weatherUpdate = null;
            try {
                // A missing entry or a cached value of another type leaves weatherUpdate null,
                // which leads to a network load.
                weatherUpdate = (WeatherUpdate) DataCache.getInstance().get(address.getFormatted_address());
            } catch (Exception e) {

            }
            lastUpdateTime = System.currentTimeMillis();
            if (weatherUpdate != null) {
                long lastUpdate = weatherUpdate.getTime();
                // AlarmManager.INTERVAL_HALF_HOUR is 1,800,000 ms. For example, a cache entry 20
                // minutes old (1,200,000 ms) is shown as it is, while one 31 minutes old is
                // reloaded. An entry exactly 30 minutes old is still shown, because the test is
                // strict.
                if (lastUpdateTime - lastUpdate > AlarmManager.INTERVAL_HALF_HOUR) {
                    loadWeatherData();
                } else {
                    mainActivity.setBackgroundImage(WeatherUtils.getBackground(weatherUpdate.getWeatherData().getCurrently().getIcon()));
                    showWeather(weatherUpdate.getWeatherData());
                    // List.remove(Object) drops only the first matching entry, so an address added
                    // twice stays pending once.
                    if (pendingAddresses.contains(address.getFormatted_address())) {
                        pendingAddresses.remove(address.getFormatted_address());
                    }
                }
            } else {
                loadWeatherData();
            }
        }
    }

    @Override
    public void refreshSunAndHours() {
        super.refreshSunAndHours();
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(""
                        + WeatherUtils.formatTime(dailyData.get(0).getSunriseTime(), timezone));

                sunsetText.setText(""
                        + WeatherUtils.formatTime(dailyData.get(0).getSunsetTime(), timezone));
            } else {
                String sunriseType = WeatherUtils.formatAmPm(dailyData.get(0).getSunriseTime(), timezone);
                String sunsetType = WeatherUtils.formatAmPm(dailyData.get(0).getSunsetTime(), timezone);
                sunriseText.setText(WeatherUtils.formatTime12(dailyData
                        .get(0).getSunriseTime(), timezone) + " " + sunriseType);
                sunsetText.setText(WeatherUtils.formatTime12(dailyData
                        .get(0).getSunsetTime(), timezone) + " " + sunsetType);
            }
            updateTimeDisplay();
            hourAdapter = new HourlyForecastAdapter(getContext(),
                    hourlyData, timezone, isFahrenheit(), is12HourFormat(), this,
                    this);
            hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    public void showAdLayout() {
        // Ad pages load the two slots inside the ad layout. Weather pages load the three slots
        // embedded in the weather layout, which initViews hides at first.
        if (address.isAdView()) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);

            ViewUtils.loadAd(nativeHomePage, WeatherConstants.nativeHomeAdId);
            ViewUtils.loadAd(adsTwo, WeatherConstants.bannerAdId);
            adsScroll.fullScroll(View.FOCUS_UP);

        } else {

            ViewUtils.loadAd(nativeAdView, WeatherConstants.nativeAdId);
            ViewUtils.loadAd(nativeAdViewBottom, WeatherConstants.nativeBottomAdId);
            ViewUtils.loadAd(adViewBottom, WeatherConstants.bannerAdId);

        }
    }

    /**
     * Must run before any method that touches a view field, and onCreateView calls it right after
     * inflating rootView. Each call adds another scroll listener to weatherScroll, because none
     * are removed here.
     */
    public void initViews() {
        clickLocation = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                assert mainActivity != null;
                // Tapping the location header opens the navigation drawer on the activity's drawer
                // fragment view.
                mainActivity.mDrawerLayout.openDrawer(mainActivity.mNavigationDrawerFragment.getView());
            }
        });

        nativeHomePage = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        homeWeatherLayout.setVisibility(View.VISIBLE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);


        assert mainActivity != null;

        timeTypeText = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windBearingText = (TextView) rootView.findViewById(R.id.tvWind);
        speedUnitText = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateIcon = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);

        dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView hourMore = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView dayMore = (TextView) rootView.findViewById(R.id.llMoreDay);

        // The weather page's ad slots start hidden and are populated later through showAdLayout.
        nativeAdView.setVisibility(View.GONE);
        nativeAdViewBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);

        hourMore.setOnClickListener(this);
        dayMore.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        // This touch listener only reports a scroll of 0 with false, and showWeather later
        // replaces it with one that also controls pull-to-refresh.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainActivity.notifyViewPagerScroll(0, false);
                return false;
            }
        });

        // Reports the actual vertical offset with true on every scroll change. It sits alongside
        // the swipeScrollListener that showWeather adds.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollY = weatherScroll.getScrollY();
                        mainActivity.notifyViewPagerScroll(scrollY, true);
                    }
                });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook(getContext());
            }
        });
        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourDetailFragment = new HourDetailFragment();
                    Bundle hourDetail = new Bundle();
                    hourDetail.putSerializable("KEY_HOURLY", hourlyData);
                    hourDetail.putString("KEY_TIMEZONE", timezone);
                    mainActivity.hourDetailFragment.setArguments(hourDetail);
                    mainActivity.setBackEnabled(true);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourDetailFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dayDetailFragment = new DayDetailFragment();
                    Bundle dayDetail = new Bundle();
                    dayDetail.putSerializable("KEY_DAY", dailyData);
                    dayDetail.putString("KEY_TIMEZONE", timezone);
                    mainActivity.dayDetailFragment.setArguments(dayDetail);
                    mainActivity.setBackEnabled(true);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dayDetailFragment, true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        initViews();

        if ((Preference.getAddresses(getContext()) != null) && (Preference.getAddresses(getContext()).size() > 3)) {
            mainActivity.getAdsView().setVisibility(View.GONE);
        } else {
            mainActivity.getAdsView().setVisibility(View.VISIBLE);
        }

        // getArguments() is null if the fragment was not created through newInstance, and this
        // line then throws.
        address = (Address)
                getArguments().getSerializable("Address");
        weatherRequest = new WeatherRequest(this);
        // Registration happens once per view creation. Its matching unregister is in onDestroy,
        // not onDestroyView.
        getContext().registerReceiver(timeTickReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Unregistering can throw if the receiver was never registered or the context is gone, and
        // the exception is only logged so teardown continues.
        try {
            getContext().unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDestroy();

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
        mainActivity.setBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLoadingState(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tries the store app's market: link first. If no app handles that scheme,
     * ActivityNotFoundException falls back to the web listing, and a failure there is not caught.
     */
    final void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvedor.vlanew")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garvedor.vlanew")));
        }
    }

    /**
     * Update time:hours and minutes
     */
    final void updateTimeDisplay() {
        // The current time is formatted in the location's timezone, as HH:mm in 24-hour mode (for
        // example "14:05") or as hh:mm plus a separate "a" marker in 12-hour mode ("02:05" and
        // "PM"). Any exception is logged, and the labels keep their previous text.
        try {
            if (!is12HourFormat()) {
                hourText.setText(WeatherUtils.formatCurrentTime(timezone, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            } else {
                hourText.setText(WeatherUtils.formatCurrentTime(timezone, "hh:mm"));
                timeTypeText.setText(WeatherUtils.formatCurrentTime(timezone, "a"));
                timeTypeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}

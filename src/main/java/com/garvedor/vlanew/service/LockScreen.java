/*
 * Runs the lock screen as a started service that draws two windows through WindowManager: a
 * zero-size blocker view and the full-screen inflated layout. onCreate adds both windows inside
 * checkOverlayPermission and shows the weather saved in preferences at once. It then requests
 * fresh weather for the chosen address, and a successful LOCK_WEATHER response is parsed, stamped,
 * saved and redrawn. The pager adapter reports taps through handleViewClick and the listener
 * interfaces; most of those paths call stopSelf and onDestroy directly, so onDestroy runs once by
 * hand and again when the system destroys the service.
 */
package com.garvedor.vlanew.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvedor.vlanew.MainActivity;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.adapter.ScreenActionListener;
import com.garvedor.vlanew.adapter.WeatherPagerAdapter;
import com.garvedor.vlanew.utils.WeatherDatabaseHelper;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.network.BaseApplication;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.ResponseListener;
import com.garvedor.vlanew.network.WeatherRequest;
import com.garvedor.vlanew.weather.CirclePageIndicatorLockScreen;
import com.garvedor.vlanew.weather.LockScreenActionListener;
import com.garvedor.vlanew.weather.WeatherListener;
import com.garvedor.vlanew.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;

import java.lang.reflect.Type;

@SuppressWarnings("ResourceType")
public class LockScreen extends Service implements Response.ErrorListener,
        ScreenActionListener, ResponseListener, WeatherListener,
        LockScreenActionListener {
    /**
     * Set in onCreate before checkOverlayPermission, because showOverlays adds rootView through
     * it; onDestroy removes both windows through it.
     */
    private WindowManager windowManager;
    private View rootView;
    private View blockerView;
    private SwipeRefreshLayout swipeRefresh;
    private ViewPager viewPager;
    private KenBurnsView backgroundImage;
    private CirclePageIndicatorLockScreen pageIndicator;
    private WeatherPagerAdapter pagerAdapter;
    private Context context;
    private WeatherDatabaseHelper dbHelper;
    /**
     * Last weather shown: read from preferences in onCreate and replaced by each parsed response;
     * its update time goes with the next request. Null when nothing was saved.
     */
    private WeatherEntity weather;
    /**
     * Starts as an empty Address. refreshWeather replaces it before each request and
     * onRequestSuccess copies its formatted address into the weather, so a response is stamped
     * with the address of the latest refresh.
     */
    private Address address = new Address() ;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        dbHelper = new WeatherDatabaseHelper(context);
        // for catching touch
        blockerView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // for screen design
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent: rootView becomes a window root, and its size comes from the LayoutParams in
        // showOverlays.
        rootView = inflater.inflate(R.layout.activity_lock_screen, null);

        // When overlays are allowed, checkOverlayPermission adds both windows as a side effect.
        // When they are not, it opens the settings screen and the service stops before any view is
        // wired or any weather is loaded.
        if (checkOverlayPermission()) {
            initViews();
            // Saved weather is drawn before the network call, so the screen has content at once; a
            // null result builds an empty adapter in showWeather.
            final Type typeCurrentWeather = new LockScreenWeatherToken()
                    .getType();
            weather = (WeatherEntity) PreferenceHelper
                    .getObjectSPR(
                            "KEY_ADD_DATABASE_WEATHER",
                            typeCurrentWeather, context);
            showWeather(weather);
            // Needs swipeRefresh from initViews and reads weather for its update time, so it runs
            // last.
            refreshWeather();


            // API 11 to 13 only dims the system bars; API 14 and up lay the content under the bars
            // and hide the navigation bar in sticky immersive mode.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.HONEYCOMB
                    && sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            // Without overlay permission nothing was added, and the user is left on the settings
            // screen that checkOverlayPermission opened.
            this.stopSelf();
        }

    }

    /**
     * Returns true below API 23 or when overlays are allowed, and adds the windows in both cases.
     * On API 23 and up without permission, it starts the system overlay settings page for this
     * package and returns false without adding anything. NEW_TASK is set because a service has no
     * task of its own.
     */
    @SuppressWarnings("deprecation")
    public boolean checkOverlayPermission() {
        boolean permitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                        .parse("package:" + this.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                permitted = false;
            } else {
                showOverlays();
            }
        } else {
            showOverlays();
        }
        return permitted;
    }

    /**
     * Adds the windows in order. The blocker comes first, a 0×0 TYPE_SYSTEM_OVERLAY that never
     * takes focus; rootView follows as a full-screen TYPE_SYSTEM_ALERT that is told of touches
     * outside it. NOT_TOUCH_MODAL on both lets touches outside a window reach what lies beneath.
     * Call it once per service, because adding a view that is already attached throws.
     */
    public void showOverlays() {
        // for catching touch for the rest of the screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(blockerView, params);

        // for inflating and displaying the view from layout
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);


        windowManager.addView(rootView, params);
    }

    /**
     * Looks views up in rootView, so it needs the inflated layout but not the windows.
     */
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = (KenBurnsView) rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) rootView.findViewById(R.id.indicator_lock);

        // The radius is 5 dp in pixels: density 2.0 gives 10 px and density 3.0 gives 15 px.
        float density = getResources().getDisplayMetrics().density;

        pageIndicator.setRadius(5 * density);
        // The pull gesture is off, so the spinner appears only through the setRefreshing calls in
        // refreshWeather and the response callbacks.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new LockScreenRefreshListener(this));
        // The listener consumes every touch, so the indicator ignores taps and drags.
        pageIndicator.setOnTouchListener(new LockScreenTouchListener());
    }

    /**
     * Builds a new adapter on every call, so each response replaces the pages. The background
     * comes from the current-conditions icon; with null weather the adapter gets no data and no
     * location.
     */
    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            final int resId = WeatherUtils.getBackgroundResource(weather.getCurrently()
                    .getIcon());
            backgroundImage.setImageResource(resId);
            // set up view pager
            final String myLocation = weather.getAddressFormatted();
            pagerAdapter = new WeatherPagerAdapter(this, weather, myLocation,
                    this, this, this, dbHelper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

        } else {
            pagerAdapter = new WeatherPagerAdapter(this, null, null, this,
                    this, this, dbHelper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
    }

    /**
     * If the app process is not running, starts its launcher intent. If it runs but is not
     * visible, finishes the MainActivity instance and starts a new one; if it is visible, nothing
     * is started. onDestroy then removes the overlay windows.
     */
    @Override
    public void openApp() {
        if (!WeatherUtils.isAppRunning(context, "com.garvedor.vlanew")) {
            Intent intent = this.getPackageManager()
                    .getLaunchIntentForPackage("com.garvedor.vlanew");
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            if (!BaseApplication.isAppVisible()) {
                MainActivity.getInstance().finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        this.onDestroy();
    }

    @Override
    public void dismiss() {
        stopSelf();
        this.onDestroy();
    }

    @Override
    public void disallowPagerIntercept() {
        // Stops the pager's parent views from taking over the current gesture, so a drag inside a
        // page stays with the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDestroy() {
        // Each step has its own try, so a failed removeView still lets the other window and the
        // adapter be released. removeView fails when the view was already removed or never added.
        // pagerAdapter is null if showWeather never ran, and that exception is caught too.
        super.onDestroy();
        try {
            if ((rootView != null) && (windowManager != null)) {
                windowManager.removeView(rootView);
            }
        } catch (final Exception e) {

            e.printStackTrace();
        }
        try {
            if ((blockerView != null) && (windowManager != null)) {
                windowManager.removeView(blockerView);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {

            pagerAdapter.release();

        } catch (Exception e1) {
            DebugLog.loge(e1);
        }
    }

    @Override
    public void handleViewClick(View v, boolean b) {
        // The ids come from views the pager adapter binds, and the boolean is not read. Each
        // handled case tears the overlay down before any follow-up action; other ids do nothing.
        switch (v.getId()) {
            case R.id.iv_unlock:
                stopSelf();
                this.onDestroy();
                break;
            case R.id.tvDoneLock:
                // Done closes the screen and broadcasts the unlock action only when
                // KEY_LOCK_SCREEN is off; with it on, the tap does nothing.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",
                        context)) {// if stop lock
                    stopSelf();
                    this.onDestroy();
                    sendBroadcast(new Intent("com.garvedor.vlanew.unlock"));
                }
                break;
            case R.id.iv_camera_lock:
                // Same launch logic as openApp, but this case also calls stopSelf.
                if (!WeatherUtils.isAppRunning(context, "com.garvedor.vlanew")) {
                    Intent intent = this.getPackageManager()
                            .getLaunchIntentForPackage("com.garvedor.vlanew");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    if (!BaseApplication.isAppVisible()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                this.stopSelf();
                this.onDestroy();

                break;
            case R.id.iv_share_details_lock:
                // The windows go first, so the share screen and the store page are not drawn under
                // the full-screen alert window.
                this.stopSelf();
                this.onDestroy();
                WeatherUtils.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                this.stopSelf();
                this.onDestroy();
                openPlayStore();
                break;

        }
    }

    /**
     * Tries the store app's market: URI first. When no activity handles it,
     * ActivityNotFoundException switches to the web page for the same package.
     */
    private void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.garvedor.vlanew"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + "com.garvedor.vlanew"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * A network failure only stops the spinner; the shown and saved weather stay as they were.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onRequestError(RequestType requestType, int errorCode,
                               String message) {
        swipeRefresh.setRefreshing(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestSuccess(RequestType requestType, String response) {
        // Other request types are ignored and leave the spinner running if it was on.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            WeatherEntity parsed = WeatherUtils.parseWeather(response);

            // A failed parse keeps the current weather, its display and the saved copy. The
            // address and update time are stamped before saving, so the page shows the address and
            // the next refresh sends the time with the request.
            if (parsed != null) {
                weather = parsed;
                weather.setAddressFormatted(address.getFormatted_address());
                weather.setUpdatedTime(System.currentTimeMillis());
                PreferenceHelper.saveObjectSPR(weather,
                        "KEY_ADD_DATABASE_WEATHER", context);

                showWeather(weather);
            }
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Package-private so LockScreenRefreshListener can call it. The address is the saved
     * current-location address when KEY_CURRENT_LOCATION is set. Otherwise it is the first saved
     * address, or an empty Address whose missing geometry skips the request. The spinner runs
     * only while a request is out, and the response callbacks stop it.
     */
    final void refreshWeather() {
        final Type typeAddress = new LockScreenAddressToken()
                .getType();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {

            // The check below covers a missing saved object as well as missing geometry.
            address = (Address) PreferenceHelper.getObjectSPR(
                    "KEY_OBJECT_ADDRESS", typeAddress, this);
        } else {
            if (Preference.getAddresses(context) != null && Preference.getAddresses(context).size() != 0) {
                address = Preference.getAddresses(context).get(0);
            } else {
                address = new Address();
            }
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation()
                    .getLng();
            double latitude = address.getGeometry().getLocation()
                    .getLat();

            if (WeatherUtils.isNetworkAvailable(this)) {
                // 0 goes with the request when no weather was loaded; otherwise it is the time
                // stamped on the last saved response.
                long updatedTime = 0;
                if (weather != null) {
                    updatedTime = weather.getUpdatedTime();
                }
                swipeRefresh.setRefreshing(true);
                WeatherRequest request = new WeatherRequest(
                        RequestType.LOCK_WEATHER, this);
                request.fetchLockScreenWeather(latitude,
                        longitude, updatedTime);
            } else {
                // Offline there is a toast only: no spinner, and the shown weather stays.
                Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        }
    }

}

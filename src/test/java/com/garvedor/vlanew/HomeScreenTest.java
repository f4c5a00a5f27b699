/*
 * Robolectric tests of the home screen, driven through MainActivity, that count the requests
 * TestHost.server() receives. Each test saves a list of addresses before building the activity,
 * then waits for asynchronous loads either by polling a condition (until, shown, loaded) or by
 * draining the main looper (settle). It then checks on-screen text, the number of requests since
 * launch, the saved forecast and the background resource. Private fields are read by reflection
 * where the screen offers no public way in.
 */
package com.garvedor.vlanew;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.*;

import com.garvedor.vlanew.database.*;
import com.garvedor.vlanew.fragments.*;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.models.WeatherUpdate;
import com.garvedor.vlanew.network.RequestType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static android.support.v4.view.GravityCompat.START;
import static android.support.v4.widget.DrawerLayout.*;
import static com.garvedor.vlanew.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The activity under test, replaced by each launch or by StartApp.launch.
     */
    private MainActivity a;
    /**
     * The server's request count when launch was called, the baseline that requests() subtracts.
     */
    private int req;

    /**
     * Builds one Address JSON object with the given name and latitude and a fixed longitude of
     * 2.35. more is inserted just before the closing brace, so it must start with a comma, as in
     * ,"adView":true.
     */
    private static String at(String name, double lat, String more) {
        return "{\"formatted_address\":\"" + name + "\",\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":2.35}}" + more + "}";
    }

    private void launch(String... json) throws Exception {
        // The baseline is taken before the activity exists, so every request the activity makes is
        // counted.
        req = TestHost.server().requestCount();
        // The addresses are saved before the activity is built, so its setup finds them. An object
        // without geometry, as in the drawer test, parses with a null geometry.
        PreferenceHelper.saveObjectSPR(new Gson().fromJson("[" + String.join(",", json) + "]",
                new TypeToken<List<Address>>() {}.getType()), Preference.KEY_ADDRESS_LIST, app());
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the started services are tested elsewhere; their requests would blur the count
        shadowOf(app()).clearStartedServices();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private int requests() {
        return TestHost.server().requestCount() - req;
    }

    private void until(Callable<Boolean> c) throws Exception {
        // Fails the test if the condition does not become true before TestHost.waitFor gives up.
        assertTrue(TestHost.waitFor(c));
    }

    private void shown(final int id) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return s(id).length() > 0;
            }
        });
    }

    private void loaded(final int n) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so an extra request keeps the wait going until it
                // fails. The dialog check reads the latest dialog without a null check, so some
                // dialog must already have been shown.
                return requests() == n && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private void settle() throws Exception {
        // Twenty-five rounds of running the main looper and sleeping 20 ms give background work at
        // least 500 ms to post and run its results; this is used where the test expects nothing
        // more to happen.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean drawerShown() {
        // Robolectric does not draw, so the drawer's slide is moved on by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without this step the drawer would stay where its animation started, and isDrawerVisible
        // would not report the settled state.
        a.mDrawerLayout.computeScroll();
        return a.mDrawerLayout.isDrawerVisible(START);
    }

    private TextView t(int id) {
        return (TextView) a.findViewById(id);
    }

    /**
     * Joins the texts of the given views with single spaces, for example "Light Rain Paris-home"
     * for summary and title; no space is added while the result so far is empty, so leading empty
     * texts disappear.
     */
    private String s(int... ids) {
        String text = "";
        for (int id : ids) {
            text += (text.isEmpty() ? "" : " ") + t(id).getText();
        }
        return text;
    }

    private int background() {
        // Compares drawables by the resource id Robolectric records for them, not by their
        // contents.
        return shadowOf(((ImageView) a.findViewById(iv_background)).getDrawable()).getCreatedFromResId();
    }

    private int count(int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private String saved() {
        // The address of the forecast saved under KEY_ADD_DATABASE_WEATHER, the same key the
        // widget reads.
        return ((WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app())).getAddressFormatted();
    }

    private Fragment detail() {
        return a.getSupportFragmentManager().findFragmentById(fragment_container);
    }

    private void pref(String key) {
        // Stores "true" as text in the default shared preferences; the screen is expected to
        // redraw from this alone, with no further call.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, "true").commit();
    }

    /**
     * Reads a private field by reflection; pass null as o for a static field.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void firstPageFetchesShowsAndSavesForecast() throws Exception {
        launch(at("Paris-home", 48.85, ""));
        shown(tvTemperature);
        // One address gives exactly one request. The temperature is checked against the saved
        // forecast converted to Celsius and rounded, the default unit, and the lists hold 24 hours
        // and 8 days.
        assertEquals(1, requests());
        assertEquals("Paris-home", saved());
        WeatherEntity w = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app());
        assertEquals(Math.round((w.getCurrently().getTemperature() - 32) * 5 / 9), Long.parseLong(s(tvTemperature)));
        assertEquals(w.getCurrently().getSummary() + " Paris-home", s(tvSummary, tv_address_title));
        assertEquals(24, count(rvHour));
        assertEquals(8, count(rvDay));
        assertNotEquals(R.drawable.bg1, background());
    }

    @Test
    public void startNamesTheCurrentPlaceAndShowsItsForecast() throws Exception {
        // Opens the app at these coordinates; the title and the saved forecast must carry the same
        // place name.
        a = StartApp.launch(35.68, 139.69);
        assertEquals(", Japan", s(tv_address_title));
        assertEquals(", Japan", saved());
        WeatherEntity w = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app());
        assertEquals(Math.round((w.getCurrently().getTemperature() - 32) * 5 / 9), Long.parseLong(s(tvTemperature)));
    }

    @Test
    public void cachedWeatherShownWithoutRequestRedrawnOnSettingsAndRefetchedWhenOld() throws Exception {
        // The single-quoted keys still parse, because Gson reads a String leniently.
        String json = "{'timezone':'UTC','currently':{'time':1700000000,'summary':'Light Rain','icon':'rain',"
                + "'temperature':44.6,'apparentTemperature':41,'windSpeed':10,'windBearing':90,'cloudCover':0.62,"
                + "'humidity':0.43,'pressure':1013.4,'dewPoint':35.6,'precipIntensity':0.1},"
                + "'hourly':{'data':[{'time':1700000000,'temperature':44.6}]},'daily':{'data':[{'time':1699920000,"
                + "'sunriseTime':1699943400,'sunsetTime':1699987500,'temperatureMin':35.6,'temperatureMax':50}]}}";
        WeatherUpdate update = new WeatherUpdate();
        update.setWeatherData(new Gson().fromJson(json, WeatherEntity.class));
        // An entry 29 minutes old: the cached forecast must be shown and no request sent.
        update.setTime(System.currentTimeMillis() - 29 * 60000);
        DataCache.getInstance().push("Cachetown", update);
        launch(at("Cachetown", 48.85, ""));
        shown(tvTemperature);
        settle();
        assertEquals(0, requests());
        // Worked values: 44.6 °F is 7 °C, shown as 07; max 50 is 10, min and dew point 35.6 are 2;
        // 10 mph is 16 km/h; bearing 90 is E; 0.43 and 0.62 are 43% and 62%; 1013.4 is 1013; 0.1
        // in is 2.54 mm. In UTC, sunrise 1699943400 is 06:30 and sunset 1699987500 is 18:45.
        assertEquals("07 C 10 2 Light Rain 16 km/h E 43% 62% 1013 mbar 2 2.54 mm 06:30 18:45", s(tvTemperature,
                tvTypeTemperature, tvMaxTemperature, tvMinTemperature, tvSummary, tvWindSpeed, tvSpeed, tvWind,
                tvHumidity, tvCloudCover, tvPressure, tvDewPoint, tvPrecipitation, tvSunrise, tvSunset));
        assertEquals(R.drawable.bg_rain, background());
        // The AM/PM label stays hidden while the 24-hour clock is in use.
        assertEquals(View.GONE, t(tv_type_time).getVisibility());

        pref("KEY_TEMPERATURE");
        // In Fahrenheit, 44.6 rounds to 45 and 35.6 to 36, while speed and precipitation keep mph
        // and inches.
        assertEquals("45 F 50 36 36 10 mph 0.1 in", s(tvTemperature, tvTypeTemperature, tvMaxTemperature,
                tvMinTemperature, tvDewPoint, tvWindSpeed, tvSpeed, tvPrecipitation));
        pref("KEY_TIME_FORMAT");
        // With the 12-hour format, 06:30 and 18:45 become 06:30 AM and 06:45 PM.
        assertEquals("06:30 AM 06:45 PM", s(tvSunrise, tvSunset));
        assertEquals(View.VISIBLE, t(tv_type_time).getVisibility());
        // The first hourly row redraws asynchronously, hence the wait: 1700000000 s is 22:13 UTC,
        // shown as 10:13 PM, and 44.6 °F shows as 45°.
        until(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView.ViewHolder row = ((RecyclerView) a.findViewById(rvHour)).findViewHolderForAdapterPosition(0);
                return row != null && "10:13 PM 45\u00b0".equals(((TextView) row.itemView.findViewById(tv_hour_time)).getText()
                        + " " + ((TextView) row.itemView.findViewById(tv_hour_temp)).getText());
            }
        });

        // Aged to 31 minutes: going back to page 0 must fetch once, and the full forecast then
        // replaces the single cached hour with 24.
        update.setTime(System.currentTimeMillis() - 31 * 60000);
        a.showPage(0);
        loaded(1);
        assertEquals(24, count(rvHour));
    }

    @Test
    public void pullToRefreshFetchesAgainOrWarnsOffline() throws Exception {
        launch(at("Paris-refresh", 48.85, ""));
        shown(tvTemperature);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(swipe_refresh_layout);
        // The listener is private in SwipeRefreshLayout; calling it imitates a pull without any
        // touch events.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, swipe, "mListener");
        pull.onRefresh();
        // The pull adds the second request, and the spinner must stop afterwards.
        loaded(2);
        assertFalse(swipe.isRefreshing());

        // A null active network reads as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull.onRefresh();
        settle();
        // Offline: no new request, a toast, the default background, and the spinner stopped.
        assertEquals(2, requests());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg1, background());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedRequestHidesProgressResetsBackgroundAndKeepsMessage() throws Exception {
        // The second address has latitude 91, outside the valid range of -90 to 90.
        launch(at("Paris-fail", 48.85, ""), at("Pole-fail", 91, ""));
        shown(tvTemperature);
        // bg records the current background. The first page's error callback is then called
        // directly with an arbitrary status and message; the background must not change, and the
        // message must land in the static pendingAddresses list.
        int bg = background();
        ((SparseArray<HomeWeatherFragment>) field(MainActivity.class, a, "pages")).get(0).onError(RequestType.WEATHER_REQUEST, -101, "Paris-later");
        assertEquals(bg, background());
        assertTrue(((List<String>) field(HomeWeatherFragment.class, null, "pendingAddresses")).contains("Paris-later"));

        // Opening page 1 shows the progress dialog. After its request, the second overall, the
        // dialog must be gone and the background back to bg1.
        a.showPage(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loaded(2);
        assertEquals(R.drawable.bg1, background());
    }

    @Test
    public void rowsAndMoreOpenDetailListsWithDrawerLocked() throws Exception {
        launch(at("Paris-detail", 48.85, ""));
        shown(tvTemperature);
        // Even indexes open day details and odd ones hour details: the more-days link, the
        // more-hours link, the first day row and the first hour row.
        View[] open = {a.findViewById(llMoreDay), a.findViewById(llMoreHour),
                ((RecyclerView) a.findViewById(rvDay)).getChildAt(0), ((RecyclerView) a.findViewById(rvHour)).getChildAt(0)};
        for (int i = 0; i < open.length; i++) {
            open[i].performClick();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return detail() != null;
                }
            });
            assertEquals(i % 2 == 0 ? DayDetailFragment.class : HourDetailFragment.class, detail().getClass());
            assertEquals(i % 2 == 0 ? 8 : 24, ((RecyclerView) detail().getView().findViewById(rv_detail)).getAdapter().getItemCount());
            // The drawer stays locked closed while a detail list is shown, and unlocks again after
            // back.
            assertEquals(LOCK_MODE_LOCKED_CLOSED, a.mDrawerLayout.getDrawerLockMode(START));
            a.findViewById(iv_back).performClick();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return detail() == null;
                }
            });
            assertEquals(LOCK_MODE_UNLOCKED, a.mDrawerLayout.getDrawerLockMode(START));
        }
    }

    @Test
    public void titleOpensDrawerWhoseAddressShowsItsPage() throws Exception {
        // The third address has no geometry, and its page is expected to load nothing.
        launch(at("Paris-drawer", 48.85, ""), at("London-drawer", 51.5, ""), "{\"formatted_address\":\"Nowhere\"}");
        shown(tvTemperature);
        a.findViewById(ll_click_location).performClick();
        assertTrue(drawerShown());
        ListView list = (ListView) a.mNavigationDrawerFragment.getView();
        // Position 1 is the second address: the drawer must close and its page load, with one more
        // request.
        list.performItemClick(null, 1, 1);
        assertFalse(drawerShown());
        loaded(2);
        assertEquals("London-drawer", s(tv_address_title));
        // Showing another page leaves the saved forecast at the first address.
        assertEquals("Paris-drawer", saved());
        list.performItemClick(null, 2, 2);
        settle();
        assertEquals("Nowhere", s(tv_address_title));
        assertEquals(2, ((ViewPager) a.findViewById(viewpager_home)).getCurrentItem());
        // Still two requests: the page without coordinates added none.
        assertEquals(2, requests());
    }

    @Test
    public void shareAndRateStartTheirIntents() throws Exception {
        launch(at("Paris-share", 48.85, ""));
        a.findViewById(iv_share_home).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent carries the store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.garvedor.vlanew"));
        a.findViewById(iv_rate_home).performClick();
        // With no resolver checks, the market link is started as it is.
        assertEquals("market://details?id=com.garvedor.vlanew", shadowOf(a).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garvedor.vlanew"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // Once only the web link resolves and unresolvable starts are checked, rating must fall
        // back to the web store page.
        shadowOf(app()).checkActivities(true);
        a.findViewById(iv_rate_home).performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void adPageShowsAdLayoutAndLoadsNoWeather() throws Exception {
        // An address with adView true becomes an ad page.
        launch(at("Ad-page", 48.85, ",\"adView\":true"));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(ll_adsview).getVisibility() == View.VISIBLE;
            }
        });
        settle();
        // The weather block is hidden, the ad label is shown, and no forecast is requested.
        assertEquals(View.GONE, a.findViewById(ll_home_weather).getVisibility());
        assertEquals("Ad", ((TextView) ((LinearLayout) a.findViewById(ll_native_home_page)).getChildAt(0)).getText());
        assertEquals(0, requests());
    }

    @Test
    public void minuteTickRefreshesDateClockAndSun() throws Exception {
        launch(at("Paris-tick", 48.85, ""));
        shown(tvTemperature);
        String sunrise = s(tvSunrise);
        for (int id : new int[]{tvDate, tvHour, tvSunrise}) {
            // Emptying the three views shows which of them the tick refills.
            t(id).setText("");
        }
        // The minute tick must refill the date and clock (more than three characters together) and
        // set the sunrise back to the same text.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s(tvDate, tvHour).length() > 3);
        assertEquals(sunrise, s(tvSunrise));
    }
}

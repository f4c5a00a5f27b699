/*
 * Checks which broadcasts start or stop the LockScreen service, and what the lock screen window
 * shows and does, under Robolectric. send() fires a broadcast and reports the service start or
 * stop it caused. lock() builds the service with or without overlay permission and keeps the last
 * window it added as root. Shown weather is compared with a saved WeatherEntity or one parsed from
 * the test server's forecast endpoint. Behaviour is switched through preferences, the simulated
 * call state and the active network. Most helpers read root, so they need a prior lock(true) that
 * added a window.
 */
package com.garvedor.vlanew;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.*;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.service.LockScreen;
import com.garvedor.vlanew.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreen s;
    private View root;

    private void pref(String k, boolean v) {
        // commit() writes before the next broadcast is handled, so receivers see the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(k, v).commit();
    }

    private void call(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // "started", "stopped" or "" for what the broadcast did to LockScreen
    private String send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
        // Reading either queue consumes its entry, so each send() sees only what its own broadcast
        // caused; when both are present a start is reported.
        Intent start = shadowOf(app).getNextStartedService(), stop = shadowOf(app).getNextStoppedService();
        Intent i = start != null ? start : stop;
        if (i != null) assertEquals(LockScreen.class.getName(), i.getComponent().getClassName());
        return start != null ? "started" : stop != null ? "stopped" : "";
    }

    private List<View> views() {
        // Windows added through the WindowManager in order, which lock() and closed() rely on.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void lock(boolean overlay) {
        // Must be set before onCreate, which chooses between adding the window and sending the
        // user to the overlay settings.
        ShadowSettings.setCanDrawOverlays(overlay);
        s = Robolectric.buildService(LockScreen.class).create().get();
        idle();
        // The newest window is taken as the lock screen; null when none was added, as without
        // overlay permission.
        root = views().isEmpty() ? null : views().get(views().size() - 1);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int res(int id) {
        // Compares images by the resource id their drawable was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private WeatherEntity forecast(String latLng) throws Exception {
        // The \A delimiter makes next() return the whole response body as one token.
        return WeatherUtils.parseWeather(new Scanner(new URL(TestHost.server().baseUrl() + "forecast/" + latLng)
                .openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private WeatherEntity saved() {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", WeatherEntity.class, app);
    }

    private void shows(WeatherEntity w) {
        Currently c = w.getCurrently();
        // Expected text is formatTemperature(temperature, false) with a C appended; icon and
        // background are each checked against the resource WeatherUtils picks for the icon name.
        assertEquals(WeatherUtils.formatTemperature(c.getTemperature(), false) + "C", text(R.id.tv_lock_temperature));
        assertEquals(c.getSummary(), text(R.id.tv_lock_summary));
        assertEquals(WeatherUtils.getWeatherIcon(c.getIcon()), res(R.id.iv_lock_icon));
        assertEquals(WeatherUtils.getBackgroundResource(c.getIcon()), res(R.id.iv_bg_lock_screen));
    }

    private void closed() {
        // A closed screen must have stopped itself and removed its window, leaving the window list
        // empty.
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(root.isAttachedToWindow());
        assertTrue(views().isEmpty());
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOnOrBootStartsLockScreenOnlyWhenAllowed() {
        // KEY_LOCK_SCREEN is still unset, so screen on stops the service rather than starting it.
        assertEquals("stopped", send(Intent.ACTION_SCREEN_ON));
        pref("KEY_LOCK_SCREEN", true);
        assertEquals("started", send(Intent.ACTION_SCREEN_ON));
        assertEquals("started", send(Intent.ACTION_BOOT_COMPLETED));
        // A ringing or answered call stops the service for both broadcasts; back to idle it starts
        // again.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("stopped", send(Intent.ACTION_SCREEN_ON));
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("stopped", send(Intent.ACTION_BOOT_COMPLETED));
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("started", send(Intent.ACTION_SCREEN_ON));
        // Without an active network a screen-on stops the service even with the preference on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("stopped", send(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void ringingOrAnsweredCallStopsLockScreen() {
        // A phone-state broadcast while idle neither starts nor stops the service.
        assertEquals("", send(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("stopped", send(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("stopped", send(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Test
    public void lockScreenShowsSavedWeatherThenFetchesTheChosenAddress() throws Exception {
        WeatherEntity paris = forecast("48.85,2.35");
        paris.setAddressFormatted("Paris");
        PreferenceHelper.saveObjectSPR(paris, "KEY_ADD_DATABASE_WEATHER", app);
        lock(true);
        // Two windows are added; root is the later one.
        assertEquals(2, views().size());
        assertEquals("Paris", text(R.id.tv_lock_address));
        shows(paris);
        // Ends this screen before the next lock() builds a new service instance.
        s.onDestroy();
        // With only KEY_ADDRESS_LIST set, its first entry is fetched; the shown address is the
        // at() text, where 89 and 151 as doubles give 89.0,151.0.
        PreferenceHelper.saveObjectSPR(Collections.singletonList(at(89, 151)), Preference.KEY_ADDRESS_LIST, app);
        fetched("Etc/GMT-10", "89.0,151.0");
        // Once KEY_CURRENT_LOCATION is on, KEY_OBJECT_ADDRESS is fetched instead of the list, as
        // the different zone shows.
        pref("KEY_CURRENT_LOCATION", true);
        PreferenceHelper.saveObjectSPR(at(0, -151), "KEY_OBJECT_ADDRESS", app);
        fetched("Etc/GMT+10", "0.0,-151.0");
    }

    private Address at(double lat, double lng) {
        Address a = new Address();
        a.setGeometry(new Geometry(new Location(lat, lng)));
        a.setFormatted_address(lat + "," + lng);
        return a;
    }

    // a new lock screen saves and shows the weather of the zone
    private void fetched(final String zone, String address) throws Exception {
        lock(true);
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the expected zone and a positive update time, so an entry saved
                // by an earlier lock screen cannot end the wait.
                return zone.equals(saved().getTimezone()) && saved().getUpdatedTime() > 0;
            }
        }));
        // Lets the main looper apply the result to the views before they are read.
        idle();
        shows(saved());
        assertEquals(address, text(R.id.tv_lock_address));
    }

    @Test
    public void lockScreenWithoutOverlayPermissionOrNetwork() throws Exception {
        lock(false);
        // Without overlay permission the service opens the overlay permission settings, stops
        // itself and adds no window.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNull(root);
        PreferenceHelper.saveObjectSPR(Collections.singletonList(at(1, 1)), Preference.KEY_ADDRESS_LIST, app);
        // With an address to fetch but no active network, the service shows the network string as
        // a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lock(true);
        assertEquals(app.getString(R.string.network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageControls() {
        pref("KEY_LOCK_SCREEN", true);
        lock(true);
        // Done keeps the window while KEY_LOCK_SCREEN is on; with it off the next Done closes the
        // screen and sends the unlock action as the last broadcast.
        click(R.id.tvDoneLock);
        assertTrue(root.isAttachedToWindow());
        pref("KEY_LOCK_SCREEN", false);
        click(R.id.tvDoneLock);
        closed();
        List<Intent> b = shadowOf(app).getBroadcastIntents();
        assertEquals("com.garvedor.vlanew.unlock", b.get(b.size() - 1).getAction());
        // Each control below closes the screen: camera opens MainActivity, share opens a chooser,
        // rate opens a market URI for this package.
        lock(true);
        click(R.id.iv_unlock);
        closed();
        lock(true);
        click(R.id.iv_camera_lock);
        closed();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        lock(true);
        click(R.id.iv_share_details_lock);
        closed();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        lock(true);
        click(R.id.iv_rate_details_lock);
        closed();
        assertEquals("market://details?id=com.garvedor.vlanew", next().getDataString());
    }

    @Test
    public void pagerUserActions() {
        lock(true);
        // A touch down on a control inside the pager must stop the pager from intercepting the
        // gesture.
        root.findViewById(R.id.iv_share_details_lock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ViewPager p = (ViewPager) root.findViewById(R.id.viewpager_lock_screen);
        // ViewGroup.FLAG_DISALLOW_INTERCEPT
        assertTrue(((Integer) ReflectionHelpers.getField(p, "mGroupFlags") & 0x80000) != 0);
        // Clicking the page itself detaches the window and opens MainActivity.
        click(R.id.ll_lock_page);
        assertFalse(root.isAttachedToWindow());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        lock(true);
        ((ViewPager) root.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(1);
        idle();
        closed();
    }
}

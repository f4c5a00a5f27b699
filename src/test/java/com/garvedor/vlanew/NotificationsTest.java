/*
 * Runs the app's notification, alarm and widget paths under Robolectric against the test server
 * and checks what they post. setUp() counts requests queued on and finished by the shared Volley
 * queue. run() starts an IntentService, waits until both counts match, then reads the notification
 * posted under the given id. set() writes the preferences that pick the address and the display
 * units. now() fetches the same forecast the code under test gets, so expected text is derived
 * from that response's currently block rather than fixed.
 */
package com.garvedor.vlanew;

import android.Manifest;
import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.network.BaseApplication;
import com.garvedor.vlanew.network.UrlBuilder;
import com.garvedor.vlanew.service.AlarmService;
import com.garvedor.vlanew.service.NotificationService;
import com.garvedor.vlanew.widgets.WidgetsProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.URL;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted by the listener added in setUp(); run() treats equal counts as all network work
     * done.
     */
    private int queued, finished;
    /**
     * Raw body of the last now() call, which widgetUpdateRedrawsAll saves as weather.
     */
    private String json;

    @Before
    public void setUp() {
        TestHost.server();
        // Registered before each test so run() sees every request the services queue.
        BaseApplication.getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            public void onRequestEvent(Request<?> r, int e) {
                if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) queued++;
                if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) finished++;
            }
        });
    }

    @Test
    public void startRunsNotificationAndSchedulesAlarm() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(m).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(a.operation).isServiceIntent());
        assertEquals(AlarmService.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        // The alarm fires AlarmService through a service PendingIntent and repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        // a second launch keeps the alarm's time
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(a.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
        String started = "";
        // Drains the started-service queue, since each call consumes one entry and
        // NotificationService need not come first; the trailing space stops one class name
        // matching as the prefix of another.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started += i.getComponent().getClassName() + " ";
        assertTrue(started.contains(NotificationService.class.getName() + " "));
    }

    @Test
    public void notificationService() throws Exception {
        set("KEY_ADDRESS_LIST", Arrays.asList(addr("Paris", 48.85, 2.35)), "KEY_NOTIFICATION_SECOND", true,
                "KEY_TEMPERATURE", "true", "KEY_TIME_FORMAT", "true");
        View v = note();
        JsonObject c = now(48.85, 2.35);
        // KEY_TEMPERATURE set to the string true gives Fahrenheit: the rounded temperature, °F,
        // then the summary in brackets, e.g. 71.6 and Clear give 72°F (Clear).
        assertEquals(Math.round(c.get("temperature").getAsDouble()) + "°F (" + str(c, "summary") + ")", text(v, R.id.tv_temperature_second));
        assertEquals("Paris", text(v, R.id.tv_address_second));
        // KEY_TIME_FORMAT true gives a 12-hour clock such as 09:05 PM; false later gives 24-hour
        // time such as 21:05.
        assertTrue(text(v, R.id.tv_time_system).matches("(0[1-9]|1[0-2]):[0-5]\\d [AP]M"));
        assertEquals(icon(c), icon(v, R.id.iv_large_weather));
        assertEquals(icon(c), icon(v, R.id.iv_small_weather));
        set("KEY_CURRENT_LOCATION", true);
        // With current location on but no KEY_OBJECT_ADDRESS saved, no notification remains under
        // 1122.
        assertNull(run(NotificationService.class, 1122));
        set("KEY_OBJECT_ADDRESS", addr("Toronto", 43.65, -79.38), "KEY_TEMPERATURE", "false", "KEY_TIME_FORMAT", "false");
        v = note();
        c = now(43.65, -79.38);
        // KEY_TEMPERATURE false switches to Celsius, as computed by celsius().
        assertEquals(celsius(c) + " (" + str(c, "summary") + ")", text(v, R.id.tv_temperature_second));
        assertEquals("Toronto", text(v, R.id.tv_address_second));
        assertTrue(text(v, R.id.tv_time_system).matches("[0-2]\\d:[0-5]\\d"));
        set("KEY_NOTIFICATION_SECOND", false);
        // With KEY_NOTIFICATION_SECOND off, nothing remains under 1122.
        assertNull(run(NotificationService.class, 1122));
    }

    @Test
    public void alarmServiceKeepsOnFailure() throws Exception {
        set("KEY_ADDRESS_LIST", Arrays.asList(addr("Paris", 48.85, 2.35)));
        Notification n = run(AlarmService.class, 1100);
        JsonObject c = now(48.85, 2.35);
        assertEquals("Paris", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With no KEY_TEMPERATURE set the text is in Celsius.
        assertEquals(celsius(c) + " (" + str(c, "summary") + ")", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        set("KEY_CURRENT_LOCATION", true, "KEY_OBJECT_ADDRESS", addr("Nowhere", 91, 2.35));
        // Latitude 91 is out of range; the failed update leaves the very same earlier notification
        // object in place.
        assertSame(n, run(AlarmService.class, 1100));
        set("KEY_OBJECT_ADDRESS", null);
        // set() stores null through putString, which removes the key; with no address, the
        // notification is gone.
        assertNull(run(AlarmService.class, 1100));
    }

    @Test
    public void widgetUpdateRedrawsAll() throws Exception {
        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = w.createWidgets(WidgetsProvider.class, R.layout.widget_weather, 2);
        JsonObject c = now(48.85, 2.35);
        set("KEY_OBJECT_ADDRESS", addr("Quito", -0.18, -78.47), "KEY_ADD_DATABASE_WEATHER", json.replaceFirst("\\{", "{\"addressFormatted\":\"Paris\","));
        // setClass makes the broadcast explicit so it reaches WidgetsProvider.
        app.sendBroadcast(new Intent("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE").setClass(app, WidgetsProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            View v = w.getViewFor(id);
            assertEquals("Paris", text(v, R.id.tv_widget_address));
            assertEquals(celsius(c), text(v, R.id.tv_widget_temperature));
            assertEquals(str(c, "summary"), text(v, R.id.tv_widget_summary));
            assertEquals(icon(c), icon(v, R.id.iv_widget_icon));
        }
    }

    private Notification run(Class<? extends IntentService> type, int id) throws Exception {
        Robolectric.buildIntentService(type, new Intent(app, type)).create().handleIntent();
        // Replies can arrive after handleIntent returns, hence the wait; equal counts also end it
        // at once when nothing was queued.
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished == queued;
            }
        }));
        // Null when nothing is posted under id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View note() throws Exception {
        // Inflates the notification's custom RemoteViews into a throwaway parent so its text and
        // images can be read.
        return run(NotificationService.class, 1122).contentView.apply(app, new FrameLayout(app));
    }

    private void set(Object... kv) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // Values come in key-value pairs: booleans are stored as booleans, strings and null as
            // strings, and anything else as its Gson JSON, which is how addresses and lists are
            // saved.
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else e.putString(k, v == null || v instanceof String ? (String) v : new Gson().toJson(v));
        }
        e.commit();
    }

    private static Address addr(String name, double lat, double lng) {
        // Builds the Address through Gson from a JSON shape, so only the name and coordinates are
        // set.
        return new Gson().fromJson("{\"formatted_address\":\"" + name + "\",\"geometry\":{\"location\":{\"lat\":"
                + lat + ",\"lng\":" + lng + "}}}", Address.class);
    }

    private JsonObject now(double lat, double lng) throws Exception {
        // The doubles are concatenated as text, e.g. 48.85 and 2.35 give forecast/48.85,2.35, and
        // \A makes next() read the whole body.
        json = new Scanner(new URL(UrlBuilder.baseUrl + "forecast/" + lat + "," + lng).openStream(), "UTF-8").useDelimiter("\\A").next();
        return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("currently");
    }

    private static String str(JsonObject c, String key) {
        return c.get(key).getAsString();
    }

    private static String celsius(JsonObject c) {
        // Converts Fahrenheit to whole Celsius degrees: 68 gives (68 - 32) * 5 / 9 = 20, shown as
        // 20°C.
        return Math.round((c.get("temperature").getAsDouble() - 32) * 5 / 9) + "°C";
    }

    private int icon(JsonObject c) {
        // Turns the icon name into a drawable name by changing hyphens to underscores, e.g.
        // clear-day becomes ic_clear_day; the result is 0 when no such drawable exists.
        return app.getResources().getIdentifier("ic_" + str(c, "icon").replace('-', '_'), "drawable", app.getPackageName());
    }

    private static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

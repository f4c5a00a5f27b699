/*
 * Drives LocationService under Robolectric with a faked device geocoder and simulated GPS fixes.
 * It then reads back two results: the address the service saves under KEY_OBJECT_ADDRESS and the
 * place it stores through GeoPlaceStore. Each test calls start() first, which resets the geocoder
 * answer, grants permissions, enables GPS and runs the service's first start command. again()
 * later flips KEY_FULL_ADDRESS and issues another start command. locate() is the sync point: it
 * clears the saved address and recorded broadcasts, feeds a fix, and waits for the UI broadcast
 * before reading the result.
 */
package com.garvedor.vlanew;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.GeoPlace;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.UrlBuilder;
import com.garvedor.vlanew.service.LocationService;
import com.garvedor.vlanew.utils.GeoPlaceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.PROVIDERS_CHANGED_ACTION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.Geo.class)
public class LocationServiceTest {
    /**
     * Broadcast actions the service sends: locate() waits for UI, and some tests check whether
     * WIDGET went out since the last locate() cleared the recorded intents.
     */
    private static final String UI = "com.dailyforecast.weather.location.service",
            WIDGET = "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Set by start(); again() and failedWebLookupKeepsCoordinates reuse it, so start() must run
     * first in every test.
     */
    private ServiceController<LocationService> svc;

    // The platform Geocoder of the device: answers every point with the address set here
    @Implements(Geocoder.class)
    public static class Geo {
        static List<android.location.Address> found;

        /**
         * Ignores the point and max asked and returns the shared list; start() makes it empty, so
         * the service has to answer from the stored place or the web lookup.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    private void start(String... perms) {
        // Runs before the service is built, ahead of any lookup the first start command can begin;
        // only the given permissions are granted, so a test can leave one out.
        TestHost.server();
        Geo.found = new ArrayList<android.location.Address>();
        shadowOf(app).grantPermissions(perms);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        svc = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    private void again(boolean full) {
        // commit() writes synchronously, so the new KEY_FULL_ADDRESS is in place before the next
        // start command reads it; start id 2 follows the 1 used by start().
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_FULL_ADDRESS", full).commit();
        svc.startCommand(0, 2);
    }

    private static void lines(String... l) {
        android.location.Address a = new android.location.Address(Locale.US);
        // Each string becomes one address line in order, index 0 first; clearing the list first
        // leaves this as the only address any later lookup gets.
        for (int i = 0; i < l.length; i++) a.setAddressLine(i, l[i]);
        Geo.found.clear();
        Geo.found.add(a);
    }

    // Gives the device a fix (none for NaN) and returns the address saved once the UI is told
    private Address locate(double lat, double lng) throws Exception {
        // Removing the saved address means the value read at the end can only come from this call,
        // and clearing broadcasts keeps an earlier UI intent from ending the wait at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("KEY_OBJECT_ADDRESS").commit();
        shadowOf(app).clearBroadcastIntents();
        // With NaN no fix is simulated, so the test sees only what the service sends on its own,
        // as after a provider change.
        if (!Double.isNaN(lat)) {
            Location fix = new Location(GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent(UI);
            }
        }));
        // Null when the service told the UI without saving an address, as for the open-ocean point
        // in webLookupNamesUnknownPoint.
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app);
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    private static void check(Address a, String text, double lat, double lng) {
        // Coordinates are compared with zero tolerance: the saved address must carry the fix's own
        // coordinates, not the four-decimal strings used as store keys.
        assertEquals(text, a.getFormatted_address());
        assertEquals(lat, a.getGeometry().getLocation().getLat(), 0);
        assertEquals(lng, a.getGeometry().getLocation().getLng(), 0);
    }

    private void stored(String lat, String lng, String full, String shortName) {
        // Looks up by four-decimal coordinate strings, e.g. a fix at 21.028511, 105.854222 is
        // expected under 21.0285 and 105.8542.
        GeoPlace p = GeoPlaceStore.findGeoPlace(app, lat, lng);
        assertEquals(full, p.full_address_name);
        assertEquals(shortName, p.short_address_name);
    }

    @Test
    public void geocoderAddressIsSavedAndStored() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With four lines the short text joins the last two, giving Ha Noi, Vietnam, and the full
        // text the last three, which again(true) then returns.
        lines("12 Trang Tien", "Hoan Kiem", "Ha Noi", "Vietnam");
        check(locate(21.028511, 105.854222), "Ha Noi, Vietnam", 21.028511, 105.854222);
        stored("21.0285", "105.8542", "Hoan Kiem, Ha Noi, Vietnam", "Ha Noi, Vietnam");
        again(true);
        assertEquals("Hoan Kiem, Ha Noi, Vietnam", locate(21.0285, 105.8542).getFormatted_address());
        again(true);
        // A single line is returned whole as the full text.
        lines("7 Quai Voltaire, 75007 Paris, France");
        assertEquals("7 Quai Voltaire, 75007 Paris, France", locate(48.8584, 2.3309).getFormatted_address());
        // two lines after the first give no short text, so the web lookup names the point
        again(false);
        lines("1 Bay St", "Old Town", "Toronto");
        assertEquals(", Canada", locate(43.6532, -79.3832).getFormatted_address());
    }

    @Test
    public void storedPlaceAnswersWhenGeocoderFindsNothing() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        GeoPlace p = new GeoPlace();
        p.latitude = "21.0285";
        p.longitude = "105.8542";
        p.full_address_name = "Hoan Kiem, Ha Noi";
        p.short_address_name = "Ha Noi";
        GeoPlaceStore.saveGeoPlace(app, p);
        // Both probe points lie within 0.00005 degrees of the stored 21.0285, 105.8542, so the
        // stored names answer while the saved address keeps each probe's own coordinates.
        check(locate(21.02853, 105.85417), "Ha Noi", 21.02853, 105.85417);
        again(true);
        assertEquals("Hoan Kiem, Ha Noi", locate(21.02846, 105.85424).getFormatted_address());
    }

    @Test
    public void webLookupNamesUnknownPoint() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // With the geocoder list empty, the web lookup supplies the names: , Canada as short text
        // and Canada as full text.
        check(locate(43.6532, -79.3832), ", Canada", 43.6532, -79.3832);
        stored("43.6532", "-79.3832", "Canada", ", Canada");
        assertTrue(sent(WIDGET));
        again(true);
        assertEquals("France", locate(48.8566, 2.3522).getFormatted_address());
        again(false);
        // For this point nothing is saved, yet the UI broadcast still goes out while the widget
        // broadcast does not.
        assertNull(locate(-60.5, -30.5));
        assertFalse(sent(WIDGET));
    }

    @Test
    public void failedWebLookupKeepsCoordinates() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // No server is expected on port 1 of localhost, so the web lookup fails and the service
        // falls back to the txt_advertisement text with the fix's coordinates.
        UrlBuilder.baseUrl = "http://localhost:1/";
        try {
            check(locate(10.5, 20.25), app.getString(R.string.txt_advertisement), 10.5, 20.25);
            assertTrue(sent(WIDGET));
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("KEY_OBJECT_ADDRESS").commit();
            // Feeds a non-JSON body straight into the success callback; the saved address must
            // again hold the fallback text and the last coordinates.
            svc.get().onRequestSuccess(RequestType.ADDRESS_DETAILS, "<html>Bad Gateway</html>");
            check((Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, app),
                    app.getString(R.string.txt_advertisement), 10.5, 20.25);
        } finally {
            // Repeats start()'s server setup after the base URL was redirected, also when an
            // assertion above fails.
            TestHost.server();
        }
    }

    @Test
    public void providersChangedRestartsOrRefreshes() throws Exception {
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locate(21.0285, 105.8542);
        app.sendBroadcast(new Intent(PROVIDERS_CHANGED_ACTION));
        // Runs the receiver queued on the main looper before the next fix is sent; with GPS still
        // on, that fix is looked up as usual.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(", Canada", locate(43.6532, -79.3832).getFormatted_address());
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        // With GPS now off and no new fix, the service still saves and announces the last
        // looked-up address with its coordinates.
        app.sendBroadcast(new Intent(PROVIDERS_CHANGED_ACTION));
        check(locate(Double.NaN, 0), ", Canada", 43.6532, -79.3832);
    }

    @Test
    public void noUpdatesWithoutLocationPermission() {
        start(ACCESS_FINE_LOCATION);
        // With ACCESS_COARSE_LOCATION missing the service registers no location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}

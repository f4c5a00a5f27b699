/*
 * Runs MainActivity in Robolectric at a chosen GPS position. start() reads the coordinates and
 * calls launch(), then prints every visible non-empty text and asserts that the temperature
 * appeared. launch() prepares the host first: the server, the setting, the permissions and the GPS
 * provider. It then builds the activity, runs the services the activity started, and feeds the fix
 * last, so that listeners registered by then receive it. shown() is the success test for both
 * methods.
 */
package com.garvedor.vlanew;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: mvn test -Dtest=StartApp -Dlat=.. -Dlng=.. starts the stand-in server, turns
 * on the current-location setting, grants location, launches MainActivity, gives the device a GPS
 * fix and prints the texts the screen shows once the weather has come.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Defaults to 21.0285, 105.8542 when -Dlat or -Dlng is absent; a value that is not a
        // number throws NumberFormatException before anything starts.
        MainActivity activity = launch(Double.parseDouble(System.getProperty("lat", "21.0285")),
                Double.parseDouble(System.getProperty("lng", "105.8542")));
        print(activity.getWindow().getDecorView(), "");
        assertTrue("the weather did not come", shown(activity));
    }

    /**
     * Does all of the above but the printing; returns once the weather is shown, or after 10 s.
     */
    static MainActivity launch(double lat, double lng) throws Exception {
        TestHost.server();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the setting is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_CURRENT_LOCATION", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records startService calls made during setup(); this creates and runs
        // those services.
        TestHost.runStartedServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // A timeout is not reported here: waitFor's false result is dropped, and start() catches
        // it through shown().
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity);
            }
        });
        return activity;
    }

    private static boolean shown(MainActivity activity) {
        TextView temperature = (TextView) activity.findViewById(R.id.tvTemperature);
        return temperature != null && temperature.isShown() && temperature.getText().length() > 0;
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree; the same indent is passed down,
        // so all lines print at one level.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

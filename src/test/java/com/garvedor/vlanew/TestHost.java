/*
 * Lets tests stand in for the Android host. server() starts one ForecastServer per JVM and points
 * UrlBuilder.baseUrl at it. runStartedServices() runs the services the app asked to start.
 * waitFor() repeats looper idling and service runs while polling a condition.
 */
package com.garvedor.vlanew;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.garvedor.vlanew.network.UrlBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.ForecastServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part in tests and StartApp: the stand-in server, the services the app starts,
 * and waiting on the main looper for answers.
 */
public class TestHost {
    private static ForecastServer server;

    public static ForecastServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port; later calls reuse this server.
            server = ForecastServer.start(0);
        }
        UrlBuilder.baseUrl = server.baseUrl();
        return server;
    }

    /**
     * Creates and starts each service the app asked for, as Android would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The intent must name a component; an intent without one throws NullPointerException
            // here.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
            } else {
                // Other services each get onStartCommand with flags 0 and startId 1, every time.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Runs the main looper and the started services until the condition holds; false after 10 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep give at least 10 s before false is returned.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}

/*
 * Process-wide setup done once in onCreate: a started Volley queue with a disk cache in the volley
 * folder of the app's cache directory, a counter of resumed activities, and a receiver for
 * screen-on broadcasts. ApiRequest reaches the queue through the static getter, and isAppVisible
 * answers from the counter.
 */
package com.garvedor.vlanew.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.garvedor.vlanew.service.ReceiverLockScreen;

import java.io.File;

/**
 * Holds the Volley queue, counts the activities on screen and registers the screen-on receiver,
 * which the manifest cannot.
 */
public class BaseApplication extends Application {
    private static RequestQueue requestQueue;
    private static int visibleActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // A queue already held in the static field is stopped before it is replaced, so its
        // dispatcher threads do not keep running beside the new queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // BasicNetwork over HurlStack sends requests through HttpURLConnection; the disk cache
        // serves only requests that allow caching.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        // Reset here because a static field would otherwise keep its old value.
        visibleActivities = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming adds one and pausing removes one, so the count is the number of
                // activities between onResume and onPause. For example, one activity on screen
                // gives 1 and isAppVisible is true; once it pauses the count is 0.
                visibleActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                visibleActivities--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        registerReceiver(new ReceiverLockScreen(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static boolean isAppVisible() {
        return visibleActivities > 0;
    }
}

// Stand-in for the maker's utility library logger (com.utility.DebugLog), which is not served.
package com.utility;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "vlanew";

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void loge(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}

/*
 * Decides on each broadcast whether the lock screen service runs. First, the call state read from
 * TelephonyManager updates the ringing and off-hook flags. LockScreen restarts only for a
 * SCREEN_ON or BOOT_COMPLETED action with no call, KEY_LOCK_SCREEN on and a network available;
 * every other case stops it through WeatherUtils.stopLockScreen.
 */
package com.garvedor.vlanew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.utility.DebugLog;

public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * These are instance flags: a receiver declared in the manifest is created anew for each
     * broadcast, so they persist only while one instance stays registered in code. Answering a
     * call clears ringing and sets offHook; idle clears both.
     */
    public volatile boolean ringing = false;
    public volatile boolean offHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                ringing = false;
                offHook = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                ringing = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                offHook = true;
                ringing = false;
                break;
        }
        // Offline stops the lock screen whatever the action.
        if (WeatherUtils.isNetworkAvailable(context)) {
            if ((action.equals("android.intent.action.SCREEN_ON") || action.equals("android.intent.action.BOOT_COMPLETED"))
                    && !offHook
                    && !ringing
                    && PreferenceHelper.getBooleanSPR(
                    "KEY_LOCK_SCREEN", context)) {

                try {
                    Intent lockScreenIntent = new Intent(context, LockScreen.class);
                    // Stopping first makes the start run onCreate again, which re-adds the windows
                    // and reloads the saved weather. A start alone on a running service would not
                    // call onCreate.
                    context.stopService(lockScreenIntent);
                    lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startService(lockScreenIntent);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                WeatherUtils.stopLockScreen(context);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }

    }
}

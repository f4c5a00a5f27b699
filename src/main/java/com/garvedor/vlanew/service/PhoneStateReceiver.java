/*
 * Reads the current call state from TelephonyManager on every broadcast, ignoring the intent's
 * extras, and logs it. Ringing and off-hook both stop the lock screen through
 * WeatherUtils.stopLockScreen. Idle only logs, and nothing here starts the lock screen again.
 */
package com.garvedor.vlanew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garvedor.vlanew.utils.WeatherUtils;
import com.utility.DebugLog;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("PhoneStateReceiver");
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephony.getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                WeatherUtils.stopLockScreen(context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                WeatherUtils.stopLockScreen(context);
                break;
        }
    }
}

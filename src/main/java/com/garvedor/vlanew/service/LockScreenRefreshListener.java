/*
 * Forwards pull-to-refresh callbacks to the LockScreen it was built with, which picks an address
 * and requests weather.
 */
package com.garvedor.vlanew.service;

import android.support.v4.widget.SwipeRefreshLayout;

class LockScreenRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final LockScreen lockScreen;
    LockScreenRefreshListener(LockScreen lockScreen)
    {
        this.lockScreen = lockScreen;
    }
    @Override
    public void onRefresh() {
        lockScreen.refreshWeather();
    }
}

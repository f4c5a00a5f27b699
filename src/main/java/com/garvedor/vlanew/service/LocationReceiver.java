/*
 * On any broadcast, has the LocationService given to the constructor start location updates when
 * GPS is enabled, or refresh its location otherwise.
 */
package com.garvedor.vlanew.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationReceiver extends BroadcastReceiver {
    final LocationService locationService;

    LocationReceiver(LocationService locationService) {
        this.locationService = locationService;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (locationService.isGpsEnabled())
            locationService.startLocationUpdates();
        else {
            locationService.refreshLocation();
        }
    }
}

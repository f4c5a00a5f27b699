/*
 * Receives the reverse-geocoding result that FetchAddressIntentService sends back, and acts on it
 * for the owning LocationService. A non-empty text with result code 0 is stored as the current
 * Address, together with the service's last coordinates, and announced by broadcast. An empty text
 * or any other code passes the lookup on to the service's web request instead.
 */
package com.garvedor.vlanew.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Location.Geometry;
import com.garvedor.vlanew.models.Location.Location;
import com.utility.DebugLog;

class AddressResultReceiver extends ResultReceiver {
    final LocationService service;

    public AddressResultReceiver(LocationService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Cleared first, so that a later onConnected in LocationService does not start another
        // fetch for this answer.
        service.addressRequestPending = false;
        String mAddressOutput = resultData.getString("com.garvedor.vlanew.RESULT_DATA_KEY");
        // With no last location the result is dropped, since the saved Address needs its
        // coordinates.
        if (service.lastLocation != null) {
            if (resultCode == 0) {
                if (mAddressOutput != null && !mAddressOutput.isEmpty()) {
                    Address address = new Address();
                    Location addressLocation = new Location(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                    Geometry geometry = new Geometry(addressLocation);
                    address.setFormatted_address(mAddressOutput);
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", service.context);
                    Intent intentUpdateUI = new Intent("com.dailyforecast.weather.location.service");
                    service.sendBroadcast(intentUpdateUI);
                } else {
                    // Geocoder returned no text: ask the web service instead
                    service.requestAddressFromLatLng(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                }
            } else {
                DebugLog.loge("ERROR: " + mAddressOutput);
                service.requestAddressFromLatLng(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
            }
        }
    }
}

/*
 * Turns the location in the incoming intent into address text and sends it to the ResultReceiver
 * carried in the same intent, with code 0 for text and 1 for an error message. The platform
 * Geocoder is tried first. When it yields nothing, a place saved earlier in GeoPlaceStore under
 * the same coordinates, rounded to four decimals, is used instead. A Geocoder hit is answered with
 * the full or the short form, chosen by WeatherUtils.showFullAddress, and is then saved as a
 * GeoPlace for later lookups.
 */
package com.garvedor.vlanew.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.garvedor.vlanew.models.GeoPlace;
import com.garvedor.vlanew.utils.GeoPlaceStore;
import com.garvedor.vlanew.utils.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Set in onHandleIntent before sendResult runs; sendResult relies on it.
     */
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.garvedor.vlanew.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "Service not available";
        Location location = intent.getParcelableExtra("com.garvedor.vlanew.LOCATION_DATA_EXTRA");
        List<Address> addresses = null;
        receiver = intent.getParcelableExtra("com.garvedor.vlanew.RECEIVER");

        try {
            addresses = geocoder.getFromLocation( location.getLatitude(), location.getLongitude(),1);
            // Reached only if getFromLocation returned; an IOException keeps "Service not
            // available" as the message.
            errorMessage = "";
        } catch (IOException ioException) {

        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid latitude longitude";
        }
        // Rounds to at most four decimals, e.g. 51.507351 becomes "51.5074", so fixes that round
        // alike share one cache key.
        DecimalFormat df = new DecimalFormat("#.####");
        if (addresses == null || addresses.size() == 0) {
            // Geocoder gave nothing: fall back to a previously stored place
            GeoPlace place = GeoPlaceStore.findGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
            if (place != null) {
                String address = place.short_address_name;
                if (WeatherUtils.showFullAddress(this)) {
                    address = place.full_address_name;
                }
                sendResult(0, address);
            } else {
                // An empty message means the Geocoder ran but found nothing, as opposed to
                // failing.
                if (errorMessage.isEmpty()) {
                    errorMessage = "No address found";
                }
                sendResult(1, errorMessage);
            }
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();
            ArrayList<String> shortAddressFragments = new ArrayList<String>();

            // Address lines are collected from index 1, or from 0 when line 0 is the only one; the
            // last two form the short address
            int firstLineIndex = address.getMaxAddressLineIndex() > 0 ? 1 : 0;
            try {
                for (int i = firstLineIndex; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }

            } catch (Exception ex) {
            }
            if (addressFragments.size() > 2) {
                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
            }

            String full_address = TextUtils.join(", ", addressFragments);
            String short_address = TextUtils.join(", ", shortAddressFragments);

            if (!WeatherUtils.showFullAddress(this)) {
                // An empty short address makes AddressResultReceiver fall back to the web lookup.
                sendResult(0, short_address);
            } else {
                sendResult(0, full_address);
            }

            GeoPlace geoPlace = new GeoPlace();
            geoPlace.latitude = df.format(location.getLatitude());
            geoPlace.longitude = df.format(location.getLongitude());
            geoPlace.full_address_name = full_address;
            geoPlace.short_address_name = short_address;
            GeoPlaceStore.saveGeoPlace(this, geoPlace);
        }
    }
}

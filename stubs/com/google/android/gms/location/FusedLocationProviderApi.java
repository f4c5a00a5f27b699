// Stand-in for Google Play services' fused location provider: hands requests to the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        final LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener platform = new android.location.LocationListener() {
            private int fixes;

            @Override
            public void onLocationChanged(Location location) {
                if (++fixes >= request.numUpdates) lm.removeUpdates(this);
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Uses only the platform GPS provider on the main looper and returns nothing, unlike
            // the real fused provider, which draws on several sources and returns a PendingResult.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, platform, Looper.getMainLooper());
            client.addDisconnectHook(new Runnable() {
                @Override
                public void run() {
                    lm.removeUpdates(platform);
                }
            });
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e("FusedLocation", "no GPS updates: " + e);
        }
    }
}

/*
 * Finds the device's position once per start command and turns it into a stored address for the
 * rest of the app. onStartCommand reconnects the Google API client, and onConnected asks the fused
 * provider for a single high-accuracy fix. onLocationChanged stores that fix in lastLocation and
 * starts FetchAddressIntentService. Its answer comes back through AddressResultReceiver, which
 * either saves the address or calls requestAddressFromLatLng, whose web reply lands in
 * onRequestSuccess or an error callback. Every path that saves an Address writes it under
 * KEY_OBJECT_ADDRESS and sends the location-update broadcast, and the web paths also refresh
 * widgets.
 */
package com.garvedor.vlanew.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garvedor.vlanew.R;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.models.CurrentLocation.AddressLocation;
import com.garvedor.vlanew.models.CurrentLocation.Components;
import com.garvedor.vlanew.models.CurrentLocation.CurrentLocation;
import com.garvedor.vlanew.models.GeoPlace;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.models.Location.Geometry;
import com.garvedor.vlanew.network.ApiRequest;
import com.garvedor.vlanew.network.RequestType;
import com.garvedor.vlanew.network.ResponseListener;
import com.garvedor.vlanew.network.UrlBuilder;
import com.garvedor.vlanew.utils.GeoPlaceStore;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.widgets.WidgetsProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationService extends Service implements ErrorListener, GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener, ResponseListener {

    /**
     * True from startAddressFetch until AddressResultReceiver gets the answer; while it is set,
     * each onConnected starts the fetch again.
     */
    protected boolean addressRequestPending = false;
    /**
     * Latest fix from the fused provider; AddressResultReceiver and the address-saving methods
     * take their coordinates from it.
     */
    protected Location lastLocation;
    /**
     * Set to this in onCreate; buildApiClient and the preference writes need it, so it must be set
     * before the client is built.
     */
    Context context;
    /**
     * Registered for provider-change broadcasts in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver providerReceiver = new LocationReceiver(this);
    private GoogleApiClient apiClient;
    private AddressResultReceiver addressReceiver;

    /**
     * Returns null when the JSON can't be parsed, which onRequestSuccess treats like a failed
     * request.
     */
    private CurrentLocation parseCurrentLocation(String json) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
            Type type = new LocationCurrentLocationToken().getType();
            currentLocation = gson.fromJson(jsonObject, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return currentLocation;
    }

    // Builds "region, country" from the address components; falls back to the formatted address
    private String buildAddressText(AddressLocation locationResult) {
        String result;
        try {
            StringBuilder locationText = new StringBuilder();
            ArrayList<Components> addressComponents = locationResult.address_components;
            // Appends in list order, so a region "Bavaria" followed by the country "Germany" gives
            // "Bavaria, Germany".
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    locationText.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    locationText.append(", ").append(addressComponents.get(i).long_name);
                }
            }
            result = locationText.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            result = locationResult.getFormatted_address();
        }
        return result;
    }

    void requestAddressFromLatLng(double lat, double lng) {
        // Without network nothing is sent, so no callback follows and the stored address is left
        // as it was.
        if (WeatherUtils.isNetworkAvailable(this)) {
            DebugLog.loge("sendRequest sendRequest sendRequest");
            new ApiRequest().sendRequest(UrlBuilder.getAddressUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
        }
    }

    final void startLocationUpdates() {

        // Disconnecting first makes a repeated start command connect again, so that onConnected
        // requests a fresh fix.
        disconnectApiClient();

        if (apiClient == null) {
            buildApiClient();
        }

        apiClient.connect();
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private void sendWidgetUpdate() {
        Intent widgetUpdate = new Intent(this, WidgetsProvider.class);
        widgetUpdate.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
        this.sendBroadcast(widgetUpdate);
    }

    final void refreshLocation() {
        if (lastLocation != null) {
            this.startAddressFetch();
        }
    }

    /**
     * Used when the web lookup fails: the last coordinates are saved with the text of a fixed
     * string resource as their name.
     */
    private void saveFallbackAddress() {
        Address address = new Address();
        com.garvedor.vlanew.models.Location.Location location = new com.garvedor.vlanew.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude());
        Geometry geometry = new Geometry(location);
        address.setFormatted_address(getString(R.string.txt_advertisement));
        address.setGeometry(geometry);
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        Intent intentUpdateUI = new Intent("com.dailyforecast.weather.location.service");
        this.sendBroadcast(intentUpdateUI);
        sendWidgetUpdate();
    }

    synchronized protected void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String error) {
        // Only address lookups are handled; other request types are ignored here.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            saveFallbackAddress();
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response) {
        // A null or empty reply does nothing at all, not even a broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            CurrentLocation currentLocation = parseCurrentLocation(response);
            if (currentLocation == null) {
                // An unreadable answer is a failed lookup, as in onRequestError.
                saveFallbackAddress();
            } else if (currentLocation.getResults().isEmpty()) {
                // With no results nothing is saved, but listeners are still told to refresh from
                // the address already stored.
                Intent intentUpdateUI = new Intent("com.dailyforecast.weather.location.service");
                this.sendBroadcast(intentUpdateUI);
            } else {
                String location_display_name = currentLocation.getResults().get(0).getFormatted_address();
                String location_address_name = buildAddressText(currentLocation.getResults().get(0));
                // When short names are chosen, the region-and-country text from buildAddressText
                // replaces the formatted address.
                if (!WeatherUtils.showFullAddress(context)) {
                    location_display_name = location_address_name;
                }
                Address address = new Address();
                com.garvedor.vlanew.models.Location.Location location = new com.garvedor.vlanew.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude());
                Geometry geometry = new Geometry(location);
                address.setFormatted_address(location_display_name);
                address.setGeometry(geometry);
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                Intent intentUpdateUI = new Intent("com.dailyforecast.weather.location.service");
                this.sendBroadcast(intentUpdateUI);
                sendWidgetUpdate();

                // Coordinates are rounded to four decimals, the same key FetchAddressIntentService
                // uses, so a later Geocoder miss at this spot can reuse both names.
                DecimalFormat df = new DecimalFormat("#.####");
                GeoPlace geoPlace = new GeoPlace();
                geoPlace.latitude = df.format(lastLocation.getLatitude());
                geoPlace.longitude = df.format(lastLocation.getLongitude());
                geoPlace.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                geoPlace.short_address_name = location_address_name;
                GeoPlaceStore.saveGeoPlace(this, geoPlace);
            }
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int resultLocation = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse permission must be granted.
        return (result == PackageManager.PERMISSION_GRANTED &&
                resultLocation == PackageManager.PERMISSION_GRANTED);
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startAddressFetch() {
        // Marked before starting, so that a reconnect before the answer arrives fetches again.
        addressRequestPending = true;
        startFetchService();
    }

    protected void startFetchService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The receiver travels in the intent, and FetchAddressIntentService reads both extras back
        // under these same keys.
        intent.putExtra("com.garvedor.vlanew.RECEIVER", addressReceiver);
        intent.putExtra("com.garvedor.vlanew.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (hasLocationPermission(context)) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // One update only (setNumUpdates 1), wanted within about 10 s and accepted as often as
            // every 1 s. Without permission no fix is requested, but a pending fetch still
            // restarts below.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setNumUpdates(1);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            DebugLog.loge("Location permission not granted");
        }
        if (addressRequestPending) {
            startAddressFetch();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        disconnectApiClient();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client; onConnected then runs again.
        apiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The Handler is created on the thread running onCreate, so address results are delivered
        // there.
        addressReceiver = new AddressResultReceiver(this, new Handler());
        // Must follow the context assignment above, since the builder takes context.
        buildApiClient();
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error is treated like a failed address lookup.
        saveFallbackAddress();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are skipped; each non-null one replaces lastLocation and starts a new address
        // fetch.
        if (location != null) {
            this.lastLocation = location;
            this.startAddressFetch();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command restarts the client to get a new single fix.
        startLocationUpdates();
        return super.onStartCommand(intent, flags, startId);
    }
}

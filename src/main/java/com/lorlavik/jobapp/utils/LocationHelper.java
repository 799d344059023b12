/*
 * Obtains a device location through the Google Play services fused location API and, in
 * LOCATION_AND_ADDRESS mode, reverse-geocodes it. The constructor builds and connects a
 * GoogleApiClient; onConnected registers repeating updates, then delivers the cached last location
 * or asks for a single fix. A delivered location goes to onLocationFound, which starts the
 * geocoding task, disconnects the client and calls LocationCallback. The address arrives later on
 * the main thread through AddressListener.
 */
package com.lorlavik.jobapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public class LocationHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    private Location lastLocation;
    private GoogleApiClient apiClient;
    private LocationMode mode;
    private LocationCallback locationCallback;
    private AddressListener addressListener;

    private Context context;
    private LocationRequest locationRequest;
    private String address;

    /**
     * Interval and fastest interval, in milliseconds, for the repeating request built in
     * requestLocationUpdates.
     */
    private long updateInterval = 10000;
    private long fastestInterval = 2000;

    public LocationHelper(Context context, LocationMode mode, LocationCallback callback) {
        this(context, mode, callback, null);

    }

    public LocationHelper(Context context, LocationMode mode, LocationCallback callback, AddressListener addressListener) {
        this.locationCallback = callback;
        this.addressListener = addressListener;
        // Connecting starts during construction, so both callbacks can only be given here; a
        // failed or suspended connection is not reported to either of them.
        connect(context, mode);

    }

    private void connect(Context context, LocationMode mode) {
        this.mode = mode;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        apiClient.connect();
        this.context = context;
    }


    /**
     * Disconnecting here removes the update request after the first fix; the geocoding task uses
     * HTTP rather than the client, so it still completes.
     */
    private void onLocationFound(Location location) {
        lastLocation = location;
        reverseGeocode(location);
        disconnect();
        if (locationCallback != null) {
            locationCallback.onLocation(location);
        }
    }

    private void reverseGeocode(Location location) {
        // In LOCATION mode no lookup runs and AddressListener is never called.
        if (mode == LocationMode.LOCATION_AND_ADDRESS) {
            new GeocodeTask().execute(location);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            onLocationFound(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void disconnect() {
        if (apiClient != null) {
            // Updates are removed only while connected, but disconnect is called whenever a client
            // exists.
            if (apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    public enum LocationMode {
        LOCATION, LOCATION_AND_ADDRESS
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    public interface AddressListener {
        void onAddressResolved(String address);
    }

    private class GeocodeTask extends AsyncTask<Location, Void, String[]> {

        @Override
        protected String[] doInBackground(Location... locations) {
            Location location = locations[0];
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            GeocodingClient client = new GeocodingClient();
            return client.lookupAddress(latLng);
        }

        @Override
        protected void onPostExecute(String[] address) {
            super.onPostExecute(address);
            // address[0] is null when the lookup failed or found no result, and that null is still
            // passed to the listener.
            if (address != null) {
                LocationHelper.this.address = address[0];
                if (addressListener != null) {
                    addressListener.onAddressResolved(address[0]);
                }
            }
        }
    }

    protected void requestLocationUpdates(Context context) {
        if (apiClient != null && apiClient.isConnected()) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(updateInterval);
            locationRequest.setFastestInterval(fastestInterval);
            // Without fine or coarse permission nothing is requested, and onConnected likewise
            // delivers no location.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers the repeating high-accuracy request before the cached location is checked.
        requestLocationUpdates(context);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            onLocationFound(location);
        } else {
            // no cached location: ask for a single fix
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
        // Guarded by isConnected inside requestLocationUpdates, so it registers again only while
        // the client is still connected.
        requestLocationUpdates(context);
    }
}

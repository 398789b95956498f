// Stands in for Google Play services' LocationServices: the fused location is the device's
// last known location from Android's LocationManager (GPS, else network), or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        // throws SecurityException when the app lacks location permission, as the real one does
        public Location getLastLocation(GoogleApiClient client) {
            // Works whether or not the client has connected; the real API throws
            // IllegalStateException while the client is not connected yet.
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
            return location;
        }

        private static Location lastKnown(LocationManager manager, String provider) {
            try {
                return manager.getLastKnownLocation(provider);
            } catch (IllegalArgumentException e) {
                // no such provider on this device
                return null;
            }
        }
    }
}

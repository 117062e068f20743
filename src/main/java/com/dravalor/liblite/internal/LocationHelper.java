/*
 * Keeps static, process-wide location state. startUpdates registers one shared listener with every
 * enabled provider, the listener records each fix, and stopUpdates unregisters it.
 * buildLocationInfo reads the recorded fix, or asks the providers for their last known ones, and
 * converts the result to a GeoPoint. A missing permission is swallowed in both places.
 */
package com.dravalor.liblite.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dravalor.nix.api.model.GeoPoint;

/**
 * Follows the device's location while a LibLite flow runs, so card links and purchases can carry
 * it. Without the location permission it simply has no location.
 */
public class LocationHelper {

    private static LocationManager manager;
    private static Location lastLocation;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates arrive on the main looper. stopUpdates does not clear this field, so a fix
            // from an earlier flow stays available here.
            lastLocation = location;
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

    public static void startUpdates(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                // Asks each provider for updates with a 60 s minimum interval and a 50 m minimum
                // distance, delivered on the main thread.
                manager.requestLocationUpdates(provider, 60000, 50, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no permission: no location
        }
    }

    public static void stopUpdates() {
        if (manager != null) {
            manager.removeUpdates(listener);
            // The manager is cleared so that a second stop does nothing.
            manager = null;
        }
    }

    /**
     * The latest location seen, else the last known one of any provider; null if there is none.
     */
    public static GeoPoint buildLocationInfo(Context context) {
        Location location = lastLocation;
        if (location == null) {
            LocationManager locations = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : locations.getProviders(true)) {
                    Location known = locations.getLastKnownLocation(provider);
                    // Keeps the fix with the latest getTime across all enabled providers.
                    if (known != null && (location == null || known.getTime() > location.getTime())) {
                        location = known;
                    }
                }
            } catch (SecurityException e) {
                // no permission: no location
            }
        }
        // Accuracy is passed in metres, as Location reports it.
        return location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }
}

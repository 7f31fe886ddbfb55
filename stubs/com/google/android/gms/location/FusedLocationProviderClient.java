// Stand-in for Play services' FusedLocationProviderClient: the last location is the newest last known fix of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Succeeds with null when no provider has a fix; fails without the location permission. */
    public Task<Location> getLastLocation() {
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            return new Task<>(last, null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }
}

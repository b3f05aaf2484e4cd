// Stand-in for Google Play services FusedLocationProviderApi: reads and follows android.location.LocationManager (passive provider, so every provider's fixes count).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        checkPermission(client.getContext(), false);
        Location newest = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        checkPermission(client.getContext(), false);
        removeLocationUpdates(client, listener);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registered.put(listener, forward);
        // The LocationRequest argument is ignored in this stub: updates come from the passive
        // provider with no minimum time or distance. Play services instead uses the request's
        // interval and priority to decide how often and how precisely to get fixes.
        manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, forward, Looper.getMainLooper());
        final Location last = getLastLocation(client);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (registered.get(listener) == forward) {
                        listener.onLocationChanged(last);
                    }
                }
            });
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            manager.removeUpdates(forward);
        }
        return new PendingResult<>(new Status(0));
    }

    static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static void checkPermission(Context context, boolean fineOnly) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!fineOnly && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        throw new SecurityException("Client must have " + (fineOnly ? "" : "ACCESS_COARSE_LOCATION or ")
                + "ACCESS_FINE_LOCATION permission to perform this location operation.");
    }
}

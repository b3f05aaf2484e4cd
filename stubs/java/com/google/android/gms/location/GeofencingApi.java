// Stand-in for Google Play services GeofencingApi: keeps the fences per process, follows LocationManager and fires their PendingIntents on enter/exit.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final Context context;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent, int initialTrigger, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.context = context;
        }
    }

    private static final List<Fence> FENCES = new ArrayList<>();
    private static LocationManager watched;

    private static final LocationListener WATCHER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            evaluate(location);
        }
    };

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = FusedLocationProviderApi.locationManager(client);
        FusedLocationProviderApi.checkPermission(client.getContext(), true);
        synchronized (FENCES) {
            // A new LocationManager drops every fence registered so far, which Play services does
            // not do for a different client.
            if (manager != watched) {
                FENCES.clear();
                watched = manager;
                // Fences are checked only against fixes delivered to the passive provider, so
                // nothing fires unless something else requests locations, whereas Play services
                // drives its own location requests for geofencing.
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, WATCHER, Looper.getMainLooper());
            }
            for (Geofence geofence : request.getGeofences()) {
                removeIds(geofence.getRequestId());
                FENCES.add(new Fence(geofence, pendingIntent, request.getInitialTrigger(), client.getContext()));
            }
        }
        final Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluate(last);
                }
            });
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        FusedLocationProviderApi.locationManager(client);
        synchronized (FENCES) {
            for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); ) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        FusedLocationProviderApi.locationManager(client);
        synchronized (FENCES) {
            for (String id : geofenceRequestIds) {
                removeIds(id);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    static Geofence find(String requestId) {
        synchronized (FENCES) {
            for (Fence fence : FENCES) {
                if (fence.geofence.getRequestId().equals(requestId)) {
                    return fence.geofence;
                }
            }
        }
        return null;
    }

    private static void removeIds(String requestId) {
        for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); ) {
            if (it.next().geofence.getRequestId().equals(requestId)) {
                it.remove();
            }
        }
    }

    private static void evaluate(Location location) {
        Map<PendingIntent, List<Fence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, List<Fence>> exited = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        synchronized (FENCES) {
            for (Iterator<Fence> it = FENCES.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                Geofence geofence = fence.geofence;
                // Expiry is noticed only when a location arrives, and an expired fence is dropped
                // without any event.
                if (geofence.getExpirationTime() != Geofence.NEVER_EXPIRE && now > geofence.getExpirationTime()) {
                    it.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geofence.getLatitude(), geofence.getLongitude(), distance);
                boolean inside = distance[0] <= geofence.getRadius();
                // Only enter and exit are produced here; a DWELL transition, which Play services
                // reports after the loitering delay, never fires, and the DWELL initial trigger is
                // ignored.
                int transition = 0;
                if (fence.inside == null) {
                    if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (inside != fence.inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                fence.inside = inside;
                if ((geofence.getTransitionTypes() & transition) != 0) {
                    Map<PendingIntent, List<Fence>> group = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? entered : exited;
                    if (!group.containsKey(fence.pendingIntent)) {
                        group.put(fence.pendingIntent, new ArrayList<Fence>());
                    }
                    group.get(fence.pendingIntent).add(fence);
                }
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private static void send(Map<PendingIntent, List<Fence>> groups, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<Fence>> group : groups.entrySet()) {
            List<Fence> fences = group.getValue();
            String[] ids = new String[fences.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = fences.get(i).geofence.getRequestId();
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
            fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, new Location(location));
            try {
                group.getKey().send(fences.get(0).context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                synchronized (FENCES) {
                    FENCES.removeAll(fences);
                }
            }
        }
    }
}

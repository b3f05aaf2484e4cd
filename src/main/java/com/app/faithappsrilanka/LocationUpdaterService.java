/*
 * Background service: every geofence interval it takes the device location, asks the server for the
 * places near it in the user's nearby-interest categories, keeps them in the geofence table and
 * registers a geofence for each (request id = place id) whose PendingIntent starts
 * GeofenceIntentService. Each start (main screen, settings, boot) re-reads the interval and refreshes.
 */
package com.app.faithappsrilanka;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.app.faithappsrilanka.apicall.ServiceCall;
import com.app.faithappsrilanka.geofenching.GeofenceIntentService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUpdaterService extends Service implements GoogleApiClient.ConnectionCallbacks {

    GoogleApiClient mGoogleApiClient;
    /**
     * The main looper runs every refresh on the main thread, where the AsyncTask below is started.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Each run reschedules itself, re-reading getInterval, so a changed setting applies
            // from the next round; seconds become milliseconds, e.g. 300 gives 300000, and 0
            // reposts with no delay.
            updateGeofences();
            handler.postDelayed(this, getInterval() * 1000L);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dropping any pending run first keeps a single refresh chain however often the service is
        // started.
        handler.removeCallbacks(refresh);
        // One client per service instance; its connection callbacks come back to onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
        }
        // Already connected means refresh now; otherwise onConnected does the first run once
        // connect succeeds.
        if (mGoogleApiClient.isConnected()) {
            refresh.run();
        } else {
            mGoogleApiClient.connect();
        }
        // START_STICKY asks the system to restart the service after it is killed; the Intent is
        // not read, so a null one on restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected can come again after a suspension, so the pending run is removed before
        // starting a new chain.
        handler.removeCallbacks(refresh);
        refresh.run();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onDestroy() {
        // Stops the chain before disconnecting so that no later run uses a disconnected client.
        handler.removeCallbacks(refresh);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The user's interval (settings), but never shorter than the one the server forces (alert message).
    int getInterval() {
        // E.g. a user setting of 600 and a forced 900 give 900.
        return Math.max(PrefUtils.getGeoFenceInterval(this), PrefUtils.getForceGeoFenceInterval(this));
    }

    void updateGeofences() {
        UserProf user = PrefUtils.getCurrentUser(this);
        ArrayList<Integer> categories = new DatabaseHelper(this).getSelectedNearbyUserCat();
        Location location;
        try {
            // Without location permission getLastLocation throws SecurityException; this round is
            // skipped, but the next one is still scheduled.
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            return;
        }
        // With no user, no last location or no chosen category, nothing is sent and the current
        // fences stay.
        if (user == null || location == null || categories.isEmpty()) {
            return;
        }
        // Categories are joined as "2,5,7" for main_category.
        new SearchNearPlacesTask().execute(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                TextUtils.join(",", categories), String.valueOf(user.getUser_id()));
    }

    // Replaces the stored places and their fences with the places of the answer (none when null).
    void setGeofences(JSONArray places) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Every stored place is deleted before the new ones are written, so the table holds only
        // the latest answer.
        for (PlaceItem old : databaseHelper.getGeoFenceAllPlaces()) {
            databaseHelper.deleteGeoFence(old.getPlace_id());
        }
        ArrayList<Geofence> geofences = new ArrayList<>();
        for (int i = 0; places != null && i < places.length(); i++) {
            PlaceItem placeItem = new PlaceItem(places.optJSONObject(i).toString());
            // The distance is in kilometres, since it is multiplied by 1000 for the metre radius:
            // the default 0.1 gives 100 m, and "0.5" gives 500 m.
            float distance = 0.1F;
            if (!TextUtils.isEmpty(placeItem.getGeo_fenching_distance())) {
                distance = Float.parseFloat(placeItem.getGeo_fenching_distance());
            }
            // The request id is the place id, the same key as the stored row, so a triggered fence
            // can be looked up with getGeoFencePlaceItem.
            geofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(placeItem.getPlace_id()))
                    .setCircularRegion(Double.parseDouble(placeItem.getLat()), Double.parseDouble(placeItem.getLng()), distance * 1000)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
            databaseHelper.addGeoFencePlace(placeItem);
        }
        // The same request code and Intent give an equal PendingIntent on every run, which lets
        // removeGeofences find the fences added earlier; FLAG_MUTABLE lets location services add
        // the event extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, GeofenceIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // All fences of this PendingIntent are removed first, so an empty answer leaves no fences.
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, pendingIntent);
        if (!geofences.isEmpty()) {
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build(), pendingIntent);
        }
    }

    // search_place.php: lat, lng, main_category (comma list), user_id; the server keeps the user's nearby radius.
    class SearchNearPlacesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<Pair<String, String>> list = new ArrayList<>();
                list.add(new Pair<>("lat", strings[0]));
                list.add(new Pair<>("lng", strings[1]));
                list.add(new Pair<>("main_category", strings[2]));
                list.add(new Pair<>("user_id", strings[3]));
                return ServiceCall.post("https://www.placefinder.example/service/search_place.php", list, 5000);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A failed request leaves stored places and fences as they were, unlike a false
            // status, which clears them.
            if (response == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(response);
                // A false or missing status passes null, which clears all stored places and
                // fences.
                setGeofences(object.optBoolean("status") ? object.optJSONArray("data") : null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

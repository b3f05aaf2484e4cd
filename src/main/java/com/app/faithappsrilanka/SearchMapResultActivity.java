/*
 * Shows a list of places on a Google map and lets the user drill into them. The caller must fill
 * the static itemPlaces list before this screen starts, because onCreate only asks for the map and
 * onMapReady does the rest. onMapReady centres on the first place, downloads each place's icon in
 * the background and then adds one marker per place with coordinates, tagging each marker with the
 * place's unique id. Marker and info-window taps match that id back to a place and open its detail
 * screen. A long press opens street view at that point.
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SearchMapResultActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    FloatingActionButton fab_streetView;
    GoogleMap mapGoogle;

    /**
     * Shared with the screen that starts this activity; all marker building and tap lookup read
     * this same list by index.
     */
    public static ArrayList<PlaceItem> itemPlaces;

    /**
     * Request code that onRequestPermissionsResult matches to know the location request came from
     * this screen.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE = 1001;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapexploereractivity);
        // A null list becomes empty, so onMapReady skips the camera move and adds no markers
        // instead of failing.
        if (itemPlaces == null) {
            itemPlaces = new ArrayList<>();
        }
        fab_streetView = findViewById(R.id.fab_streetView);
        Toolbar toolbar=findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search Results");
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; mapGoogle stays null until then, which is why
        // the menu handlers check it.
        supportMapFragment.getMapAsync(this);
        fab_streetView.setVisibility(View.GONE);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapGoogle = googleMap;
        this.mapGoogle.setOnMapLongClickListener(this);
        this.mapGoogle.setOnCameraChangeListener(this);
        this.mapGoogle.setOnMarkerClickListener(this);
        this.mapGoogle.setOnInfoWindowClickListener(this);
        // Zoom 9.5 around the first place; with an empty list the camera keeps the map's default
        // position.
        if (!itemPlaces.isEmpty())
            mapGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(itemPlaces.get(0).getPosition(), 9.5f));
        // Icons are fetched off the UI thread, and markers are added in onPostExecute because the
        // map may only be changed on the UI thread.
        AsyncTask<String, String, Bitmap[]> asyncTask = new AsyncTask<String, String, Bitmap[]>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SearchMapResultActivity.this);
                // Not cancelable, so the user cannot dismiss the dialog and act on the map before
                // the markers are in place.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading Markers on map. Please Wait...");
                progressDialog.show();
            }

            @Override
            protected Bitmap[] doInBackground(String... strings) {
                // bitmaps[i] belongs to itemPlaces[i]; onPostExecute relies on this matching
                // order.
                Bitmap[] bitmaps = new Bitmap[itemPlaces.size()];
                for (int i = 0; i < itemPlaces.size(); i++) {

                    bitmaps[i] = getBitmapFromURL(itemPlaces.get(i).getPlace_gps_icon());
                    // Reports the 0-based index just finished, so with 5 places the dialog counts
                    // 0/5 up to 4/5.
                    publishProgress(String.valueOf(i));
                }
                return bitmaps;
            }

            @Override
            protected void onPostExecute(Bitmap[] bitmaps) {
                super.onPostExecute(bitmaps);

                try {
                    if (bitmaps != null){
                        for (int j = 0; j < bitmaps.length; j++) {
                            // Places without coordinates get no marker. The strings must parse as
                            // doubles, or the exception skips all the remaining places.
                            if (itemPlaces.get(j).getLat() != null && itemPlaces.get(j).getLng() != null) {
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(itemPlaces.get(j).getLat()), Double.parseDouble(itemPlaces.get(j).getLng()))).title(itemPlaces.get(j).getPlace_name());
                                if (bitmaps[j] != null) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmaps[j]));
                                } else {
                                    // Failed downloads fall back to the stock pin, tinted with a
                                    // hue of 30 degrees.
                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30));
                                }
                                // Replaces the place-name title from above with the unique id,
                                // which onMarkerClick and onInfoWindowClick compare against; the
                                // name moves to the snippet.
                                markerOptions.title(itemPlaces.get(j).getUnique_id());
                                markerOptions.snippet(itemPlaces.get(j).getPlace_name());
                                mapGoogle.addMarker(markerOptions);
                            }
                        }
                }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not adding markers threw, so the blocking dialog is always
                    // closed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(final String... values) {
                super.onProgressUpdate(values);
                SearchMapResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the "(i/total)" counter into the dialog text.
                        progressDialog.setMessage("Loading Markers on map. Please Wait...(" + values[0] + "/" + itemPlaces.size() + ")");
                    }
                });
            }
        };
        asyncTask.execute();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isLocationPermissionGranted(this)) {
                // Rechecks both permissions directly before enabling the location layer, which
                // needs at least one of fine or coarse location.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    return;
                }
                mapGoogle.setMyLocationEnabled(true);
            } else {
                // The answer comes back in onRequestPermissionsResult, which then enables the
                // location layer.
                PermissionUtils.requestPermissions(this, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            // Before Android M, location permissions are granted at install, so no runtime check
            // is made.
            mapGoogle.setMyLocationEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item only opens the submenu of map types, so it is consumed with nothing else
            // to do.
            case R.id.action_map_type:
                return true;
            case R.id.action_noramal:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.action_hybrid:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
            case R.id.action_satelite:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.action_terrain:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result, fine location, is checked, following the order the
                    // permissions were requested in.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mapGoogle.setMyLocationEnabled(true);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        intent.putExtra("lat", latLng.latitude);
        intent.putExtra("lng", latLng.longitude);
        startActivity(intent);
        // Sends the tapped coordinates as the "lat" and "lng" double extras that the street view
        // screen reads.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SearchMapResult Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.app.faithappsrilanka/http/host/path")
        );
        // Closes the client connection opened in onStart.
        client.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, 0);
        }
    }

    private double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    private double rad2deg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    /**
     * Uses the spherical law of cosines. acos gives the angle between the points; converted to
     * degrees and multiplied by 60 it is nautical miles, and by 1.1515 statute miles. Example:
     * points 1 degree apart on one meridian give 1 × 60 × 1.1515 ≈ 69.09 miles.
     */
    private double getDistanceTwoPlaces(double latOne, double lngOne, double latTwo, double lngTwo) {
        double distance = 0;
        double theta = lngOne - lngTwo;
        double radianDistance = Math.sin(deg2rad(latOne)) * Math.sin(deg2rad(latTwo)) +
                (Math.cos(deg2rad(latOne)) * Math.cos(deg2rad(latTwo)) * Math.cos(deg2rad(theta)));
        radianDistance = Math.acos(radianDistance);
        distance = rad2deg(radianDistance);
        distance = distance * 60.0 * 1.1515;
        return distance;

    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "SearchMapResult Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.app.faithappsrilanka/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * Blocking network read; call it only off the UI thread. inSampleSize 2 decodes at half width
     * and half height, a quarter of the pixels. Returns null on an I/O error, which onPostExecute
     * replaces with the default pin.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inSampleSize = 2;

            InputStream in = (InputStream) new URL(src).getContent();
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker whose info window is already open is left to the map's default handling.
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
            return false;
        }
        for (int i = 0; i < itemPlaces.size(); i++) {
            // The marker title holds the place's unique id (set in onPostExecute), so this finds
            // the place by id; the first match wins.
            if (marker.getTitle().equals(itemPlaces.get(i).getUnique_id())) {
                Intent intent = new Intent(SearchMapResultActivity.this, PlaceDetailActivity.class);
                intent.putExtra("place", itemPlaces.get(i));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                break;
            }
        }

        // Returning false keeps the map's default behaviour of centring on the marker and showing
        // its info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Same lookup by unique id as onMarkerClick; a marker with no matching place does nothing.
        for (int i = 0; i < itemPlaces.size(); i++) {
            if (marker.getTitle().equals(itemPlaces.get(i).getUnique_id())) {
                Intent intent = new Intent(SearchMapResultActivity.this, PlaceDetailActivity.class);
                intent.putExtra("place", itemPlaces.get(i));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
                break;
            }

        }
    }
}

/*
 * Shows one PlaceItem, passed in the launching intent under "place", on a Google map and links
 * from it to street view and to the place's details. onCreate reads the place and asks for the map
 * asynchronously. onMapReady then loads the marker icon off the UI thread, adds the marker and
 * zooms in once the icon arrives. It also draws a circle for the place's fence radius and turns on
 * the my-location layer when permission allows. The place's latitude and longitude are strings
 * parsed to doubles wherever they are used, so they must hold numeric text.
 */
package com.app.faithappsrilanka;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements the map listener interfaces itself so that onMapReady can register this one object
 * for long clicks, camera changes, marker clicks and info-window clicks.
 */
public class MapExplorerActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set once in onCreate before the map is requested, so every map callback and click handler
     * can read it.
     */
    PlaceItem itemPlace;
    /**
     * Null until onMapReady runs; the options menu checks it because menu items can be chosen
     * before the map arrives.
     */
    GoogleMap mapGoogle;
    FloatingActionButton fab_streetView;

    ArrayList<Geofence> mGeofences;
    /**
     * Parallel lists: index i of the coordinate list pairs with index i of the radius list, which
     * holds metres; initializeGeofencingData adds exactly one entry to each.
     */
    ArrayList<LatLng> mGeofenceCoordinates;
    ArrayList<Float> mGeofenceRadius;
    /**
     * Request code that ties the runtime permission request in onMapReady to its answer in
     * onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapexploereractivity);

        itemPlace = (PlaceItem) getIntent().getSerializableExtra("place");

        fab_streetView=(FloatingActionButton)findViewById(R.id.fab_streetView) ;

        // Distance in miles from a fixed coordinate to the place; it is only printed. Because the
        // place's strings are parsed here, a non-numeric latitude or longitude already throws in
        // onCreate.
        double distanceInMiles= getDistanceTwoPlaces(22.280220, 70.801923, Double.parseDouble(itemPlace.getLat()), Double.parseDouble(itemPlace.getLng()));
        System.out.println("Lat Lng....... Distance"+distanceInMiles);

        Toolbar toolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Maps");

        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later on the main thread, so nothing that touches the map
        // can run before that callback.
        mapFragment.getMapAsync(this);

        fab_streetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens street view at the place's own coordinates, passed as doubles under "lat"
                // and "lng".
                if (itemPlace != null) {
                    Intent intentStreetView = new Intent(MapExplorerActivity.this, StreetViewActivity.class);
                    intentStreetView.putExtra("lat", Double.parseDouble(itemPlace.getLat()));
                    intentStreetView.putExtra("lng", Double.parseDouble(itemPlace.getLng()));
                    startActivity(intentStreetView);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapGoogle = googleMap;

        // The download runs on a background thread, while onPostExecute runs back on the UI
        // thread, where the map may be touched. The camera moves only after the marker is added,
        // so the zoom follows the marker even when the download is slow.
        new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... args) {
                return getBitmapFromURL(itemPlace.getPlace_gps_icon());
            }

            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(Double.parseDouble(itemPlace.getLat()),
                        Double.parseDouble(itemPlace.getLng()))).title(itemPlace.getPlace_name());
                // A null bitmap from a failed download or undecodable data falls back to the
                // standard pin with hue 30.
                if (bitmap != null) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30));
                }
                markerOptions.title(itemPlace.getPlace_name());
                mapGoogle.addMarker(markerOptions);

                initCamera();
            }
        }.execute();

        mapGoogle.setOnMapLongClickListener(this);
        mapGoogle.setOnCameraChangeListener(this);
        mapGoogle.setOnMarkerClickListener(this);
        mapGoogle.setOnInfoWindowClickListener(this);

        // Must run before setGeofencingToMap, which loops over the lists created here; without it
        // those lists are still null.
        initializeGeofencingData();

        setGeofencingToMap();

        // From API 23, location permission is granted at runtime. The layer is enabled at once
        // only if permission is already held; otherwise it is requested and enabled in
        // onRequestPermissionsResult. Below 23 the permission comes with installation.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionUtils.isLocationPermissionGranted(MapExplorerActivity.this)) {

                mapGoogle.setMyLocationEnabled(true);
            } else {
                PermissionUtils.requestPermissions(MapExplorerActivity.this, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            mapGoogle.setMyLocationEnabled(true);

        }

    }

    private void setGeofencingToMap() {
        // Draws one circle per fence, taking the radius in metres from the parallel list; for
        // example, a fence distance of 0.5 gives a 500 m circle.
        for (int i = 0; i < mGeofenceCoordinates.size(); i++) {
            System.out.println("Geo Fench Radious " + mGeofenceRadius.get(i));
            mapGoogle.addCircle(new CircleOptions()
                    .center(mGeofenceCoordinates.get(i))
                    .radius(mGeofenceRadius.get(i)).
                            fillColor(0x40ff0000)
                    .strokeColor(Color.TRANSPARENT)
                    .strokeWidth(2));
        }
    }

    private void initCamera() {
        // Zoom 18 with zero bearing and zero tilt gives a close, north-up, flat view centred on
        // the place.
        CameraPosition position = CameraPosition.builder()
                .target(new LatLng(Double.parseDouble(itemPlace.getLat()), Double.parseDouble(itemPlace.getLng())))
                .zoom(18f)
                .bearing(0.0f)
                .tilt(0.0f)
                .build();

        // The null callback means nothing runs when the animation finishes or is cancelled.
        mapGoogle.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);

        return true;
    }

    /**
     * Builds one fence from the place. The distance text is in kilometres: null, empty or zero
     * becomes 0.1, a 100 m radius, while "2.5" gives 2500 m. Text that is not a number makes
     * Float.parseFloat throw.
     */
    void initializeGeofencingData() {

        mGeofences = new ArrayList<Geofence>();
        mGeofenceCoordinates = new ArrayList<LatLng>();
        mGeofenceRadius = new ArrayList<Float>();
        mGeofenceCoordinates.add(new LatLng(Double.parseDouble(itemPlace.getLat()), Double.parseDouble(itemPlace.getLng())));
        float distance;
        if (itemPlace.getGeo_fenching_distance() != null && !itemPlace.getGeo_fenching_distance().equals("")) {
            distance = Float.parseFloat(itemPlace.getGeo_fenching_distance());
        } else {
            distance = 0.1F;
        }
        if (distance == 0.0f) {
            distance = 0.1f;
        }

        // distance is in kilometres, the radius in metres
        mGeofenceRadius.add(distance * 1000);
        // The fence is keyed by the place's unique id, never expires and reports both entering and
        // leaving the circle.
        mGeofences.add(new Geofence.Builder()
                .setRequestId(itemPlace.getUnique_id())
                .setCircularRegion(mGeofenceCoordinates.get(0).latitude, mGeofenceCoordinates.get(0).longitude, mGeofenceRadius.get(0))
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the map-type parent item return true at once. The four map-type choices switch
        // the tile style, then break out to the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_hybrid:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
            case R.id.action_map_type:
                return true;

            case R.id.action_noramal:
                if (mapGoogle != null) {
                    mapGoogle.setMapType(GoogleMap.MAP_TYPE_NORMAL);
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

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE: {

                // Only the first result is checked, which belongs to fine location, the first
                // permission requested. mapGoogle is set by now because the request is only issued
                // from onMapReady.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mapGoogle.setMyLocationEnabled(true);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press on any map point opens street view at that point, not at the place.
        Intent intent = new Intent(MapExplorerActivity.this, StreetViewActivity.class);
        intent.putExtra("lat", latLng.latitude);
        intent.putExtra("lng", latLng.longitude);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the user is prompted again each time until Play services is
        // usable. getErrorDialog can return null, hence the check.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(this),
                    this, 0
            );
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    private double deg2rad(double degree) {
        return degree * Math.PI / 180;
    }

    private double rad2deg(double radian) {
        return radian * 180 / Math.PI;
    }

    // Great-circle distance in miles
    private double getDistanceTwoPlaces(double latitudePlace1, double longitudePlace1,
                                        double latitudePlace2, double longitudePlace2) {

        // The spherical law of cosines gives the central angle, which is turned into degrees, then
        // multiplied by 60 nautical miles per degree and by 1.1515 statute miles per nautical
        // mile. Example: two points on the equator 1° of longitude apart give acos(cos 1°) = 1°,
        // so 60 × 1.1515 ≈ 69.09 miles.
        double theta = longitudePlace1 - longitudePlace2;
        double dist = Math.sin(deg2rad(latitudePlace1)) *
                Math.sin(deg2rad(latitudePlace2)) +
                Math.cos(deg2rad(latitudePlace1)) *
                        Math.cos(deg2rad(latitudePlace2)) *
                        Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    /**
     * Downloads and decodes the image synchronously, so it must run off the UI thread, as the
     * AsyncTask does. An inSampleSize of 2 halves width and height, so a 128×128 icon decodes to
     * 64×64. Any IOException, a malformed URL included, yields null, and so does data that
     * BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            URL url = new URL(src);
            InputStream input = (InputStream) url.getContent();
            return BitmapFactory.decodeStream(input, null, options);
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        // Returning false lets the map also apply its default marker-click handling, which moves
        // the camera to the marker.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the details of the same place whichever marker was tapped, since only one marker
        // is ever added.
        Intent intent = new Intent(MapExplorerActivity.this, PlaceDetailActivity.class);
        intent.putExtra("place", itemPlace);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
    }
}

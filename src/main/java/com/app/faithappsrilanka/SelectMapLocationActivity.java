/*
 * Shows a map and returns a long-pressed point to the caller as a LatLng under "lat_lng" with
 * RESULT_OK; the back key returns RESULT_CANCELED. onCreate asks for the map asynchronously.
 * onMapReady registers the long-click listener, turns on the my-location layer or requests
 * location permission, and centres on PrefUtils.mLastLocation. onRequestPermissionsResult turns
 * the layer on once permission is granted.
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class SelectMapLocationActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMapLongClickListener {
    /**
     * Request code that links the permission result back to the request made in onMapReady.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE = 1001;
    GoogleMap mapGoogle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectmaplocationactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapSelectLocation);
        // mapGoogle stays null until onMapReady is called.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Only a non-null point produces a result; otherwise the activity stays open.
        if(latLng!=null){
            Intent intent=new Intent();
            intent.putExtra("lat_lng",latLng);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapGoogle = googleMap;
        this.mapGoogle.setOnMapLongClickListener(this);
        // Runtime permissions exist from Android M; on older versions permission is granted at
        // install, so the layer is enabled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isLocationPermissionGranted(SelectMapLocationActivity.this)) {
                // setMyLocationEnabled needs a location permission, so the method returns early
                // when neither is granted; that also skips the camera move below.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    this.mapGoogle.setMyLocationEnabled(true);
                }
            } else {
                PermissionUtils.requestPermissions(SelectMapLocationActivity.this, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            this.mapGoogle.setMyLocationEnabled(true);
        }

        if (PrefUtils.mLastLocation != null) {
            LatLng myLatLng = new LatLng(PrefUtils.mLastLocation.getLatitude(), PrefUtils.mLastLocation.getLongitude());
            // Zoom level 10 around the last known location, animated rather than jumped to.
            this.mapGoogle.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng,10));

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATIONANDCOARSE: {
                // Only the first result is checked, which is fine location in the order the
                // permissions were requested.
                boolean isPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isPermission) {
                    // mapGoogle is already set here, because the permission request is only made
                    // from onMapReady.
                    mapGoogle.setMyLocationEnabled(true);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED,null);
        finish();
    }
}

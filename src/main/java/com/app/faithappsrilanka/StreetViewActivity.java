/*
 * Shows a Google Street View panorama for the latitude and longitude passed in the Intent, with a
 * toolbar whose up button closes the screen. The panorama arrives asynchronously, so
 * showStreetView is tried once in onCreate and again from onStreetViewPanoramaReady. Only the call
 * after mPanorama has been set actually moves the camera.
 */
package com.app.faithappsrilanka;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {


    StreetViewPanoramaFragment streetViewPanoramaFragment;
    TextView txtStreetViewNoPreview;
    LatLng latLng;
    StreetViewPanorama mPanorama;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streetview_activity);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.map_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Street View");

        double latitude, longitude;

        // Missing extras default to 0, so the panorama is then requested at latitude 0, longitude
        // 0.
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);

        latLng = new LatLng(latitude, longitude);

        txtStreetViewNoPreview = findViewById(R.id.txtStreetViewNoPreview);

        streetViewPanoramaFragment = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

        // mPanorama is still null here unless the callback already ran, so this call usually
        // returns at once and the real positioning happens in onStreetViewPanoramaReady.
        showStreetView(latLng);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow only closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Does nothing until a panorama is available. It resets tilt, zoom and bearing to 0 with a 0
     * ms animation, so the view jumps there at once, then looks for imagery within a 300 metre
     * radius of the point and shows street names.
     */
    private void showStreetView(LatLng latLng) {
        if (mPanorama == null) {
            return;
        }
        StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder(
                mPanorama.getPanoramaCamera());
        builder.tilt(0.0f);
        builder.zoom(0.0f);
        builder.bearing(0.0f);
        mPanorama.animateTo(builder.build(), 0);
        mPanorama.setPosition(latLng, 300);
        mPanorama.setStreetNamesEnabled(true);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // Stored first because showStreetView returns early while mPanorama is null.
        mPanorama = panorama;
        showStreetView(latLng);

    }
}

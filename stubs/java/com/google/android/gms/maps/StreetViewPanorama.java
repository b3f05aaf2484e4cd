// Stand-in for Google Maps StreetViewPanorama: keeps position, camera and street-name setting; a panorama is taken to exist at every point.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private StreetViewPanoramaLocation location;
    private boolean streetNamesEnabled = true;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        setPosition(position, 50);
    }

    public void setPosition(LatLng position, int radius) {
        // The radius is ignored and any position yields a location whose panorama ID is its
        // coordinates; Play services gives null where no panorama is near.
        location = position == null ? null
                : new StreetViewPanoramaLocation(position, position.latitude + "," + position.longitude);
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    /**
     * The duration is ignored and the camera changes at once.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }

    public boolean isStreetNamesEnabled() {
        return streetNamesEnabled;
    }
}

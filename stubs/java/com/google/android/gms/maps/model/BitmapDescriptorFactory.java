// Stand-in for Google Maps BitmapDescriptorFactory: makes BitmapDescriptors.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no prior maps initialization here, unlike the Maps SDK factory.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null, HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360)");
        }
        return new BitmapDescriptor(null, hue);
    }
}

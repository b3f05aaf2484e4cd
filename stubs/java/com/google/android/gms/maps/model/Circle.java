// Stand-in for Google Maps Circle: a circle drawn on the map.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in circle options");
        }
        this.options = options;
    }

    /**
     * Reads the options live, so later CircleOptions edits show here, unlike the SDK.
     */
    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }
}

// Stand-in for Google Play services Geofence: a circular region with the transitions to report.
package com.google.android.gms.location;

import android.os.SystemClock;

/**
 * Play services declares Geofence as an interface, built through Geofence.Builder; here it is a
 * final class that holds the region, transitions, expiry and loitering delay itself.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    private final long expirationTime;
    private final int loiteringDelay;

    Geofence(String requestId) {
        this(requestId, 0, 0, 0, 0, NEVER_EXPIRE, -1);
    }

    private Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
                     long expirationTime, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationTime = expirationTime;
        this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1f;
        private int transitionTypes;
        private long expirationTime = Long.MIN_VALUE;
        private int loiteringDelay = -1;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationTime = durationMillis < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            loiteringDelay = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (expirationTime == Long.MIN_VALUE) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            // Unlike the Play services builder, which rejects a DWELL transition type unless a
            // non-negative loitering delay is set, this build accepts DWELL with the default delay
            // of -1.
            if (radius <= 0 || latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                throw new IllegalArgumentException("Geofence region not set or out of range.");
            }
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, expirationTime, loiteringDelay);
        }
    }
}

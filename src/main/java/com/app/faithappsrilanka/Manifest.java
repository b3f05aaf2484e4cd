/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package com.app.faithappsrilanka;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.faithappsrilanka.permission.C2D_MESSAGE";
    }
}

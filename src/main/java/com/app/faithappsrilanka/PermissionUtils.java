/*
 * Runtime permission helpers: whether fine location is granted, and asking for permissions on
 * behalf of an activity, a fragment, or a callback object declared inside one of them (the answer
 * then reaches that activity's or fragment's onRequestPermissionsResult).
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class PermissionUtils {

    public static boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static void requestPermissions(Object caller, int requestCode, String... permissions) {
        Object host = caller;
        while (host != null && !(host instanceof Activity) && !(host instanceof Fragment)) {
            host = enclosingInstance(host);
        }
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        }
    }

    // The outer object an inner or anonymous class instance was created in, or null.
    private static Object enclosingInstance(Object inner) {
        for (Field field : inner.getClass().getDeclaredFields()) {
            if (field.isSynthetic() && field.getName().startsWith("this$")) {
                try {
                    field.setAccessible(true);
                    return field.get(inner);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }
}

// Stand-in for Firebase FirebaseInstanceId: a token made once per install (random UUID kept in SharedPreferences "firebase_instance_id", key "token").
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    /**
     * Makes a local random id at once; the SDK's getToken may return null until a server token
     * arrives.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = app.getApplicationContext()
                    .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}

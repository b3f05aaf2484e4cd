/*
 * Sets up process-wide services when the app starts: Firebase, MultiDex, a StrictMode VM policy,
 * the Twitter kit through Fabric and the Facebook SDK. It keeps two statics, the device's
 * ANDROID_ID and the application instance. It also logs a Base64 SHA hash of each signing
 * certificate and hands connectivity listeners to ConnectivityReceiver's static field.
 */
package com.app.faithappsrilanka;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyApplication extends MultiDexApplication {

    /**
     * Filled in onCreate from Settings.Secure.ANDROID_ID; null before the application has been
     * created.
     */
    public static String deviceId;
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private static MyApplication mInstance;

    // Logs the key hash of the app's signing certificates
    public void printHashKey() {
        try {
            // Digests each signing certificate with SHA and logs the result Base64-encoded. A
            // missing package or digest algorithm is ignored without any output.
            FacebookSdk.sdkInitialize(getApplicationContext());
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.app.faithappsrilanka", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                System.out.println("::::::::" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate and outside the try block, so an exception here is not caught
        // by it.
        FirebaseApp.initializeApp(getApplicationContext());
        try {
            super.onCreate();

            mInstance = this;
            // MultiDex is installed here as well as in attachBaseContext. Any exception from this
            // block, super.onCreate included, is only printed.
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();

            StrictMode.setVmPolicy(builder.build());
        }
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig));
        printHashKey();
    }


    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // A static assignment: each call replaces the previous listener, so only the most recent
        // one is kept.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

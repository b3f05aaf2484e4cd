/*
 * Host setup under Robolectric, which uses this class in place of MyApplication (its "Test" prefix
 * convention): Android's own HTTP stack serves http and https, as on a phone, so the tasks may write
 * a POST body with doOutput false. Host names resolve to the stub server (-Djdk.net.hosts.file), whose
 * certificate the JVM trusts (-Djavax.net.ssl.trustStore), both set in the pom. URL.getContent() gives
 * the content's stream, as on a phone (the JVM's own handlers turn an image into an AWT source). The
 * app is signed, as an installed one always is.
 */
package com.app.faithappsrilanka;

import android.content.pm.Signature;

import org.robolectric.Shadows;

import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;

public class TestMyApplication extends MyApplication {

    private static boolean installed;

    @Override
    public void onCreate() {
        installHttpHandlers();
        Shadows.shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c0d")};
        super.onCreate();
    }

    static synchronized void installHttpHandlers() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler()
                    : "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySetByAnotherSandbox) {
            // the JVM keeps one factory of each; an earlier sandbox of this run installed them
        }
    }
}

/*
 * Host setup: Picasso installs an HttpResponseCache. Robolectric's own shadow of it installs a hollow
 * cache that the platform HTTP stack then fails on; as with no cache on a phone, install leaves none.
 */
package com.app.faithappsrilanka;

import android.net.http.HttpResponseCache;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(HttpResponseCache.class)
public class NoHttpResponseCache {
    @Implementation
    protected static HttpResponseCache install(File directory, long maxSize) {
        return null;
    }
}

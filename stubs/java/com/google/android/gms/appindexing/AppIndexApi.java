// Stand-in for the old Play services AppIndexApi: start/end of a viewed page; nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return new PendingResult<>(new Status(0));
    }
}

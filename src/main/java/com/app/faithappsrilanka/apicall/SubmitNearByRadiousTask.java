/* Sends the current user's nearby radius (km, params[0]) to nearby_radius.php. */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.UserProf;

import java.util.ArrayList;
import java.util.List;

public class SubmitNearByRadiousTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = "http://www.app-backend.example/mobile/service/nearby_radius.php";
            // Any failure from here on is caught below and only printed, whether it comes from
            // reading the stored user, a missing params[0] or the request itself. The task always
            // returns null, so callers learn nothing of the outcome.
            UserProf prof = PrefUtils.getCurrentUser(MyApplication.getInstance().getApplicationContext());
            List<Pair<String, String>> queryPairs = new ArrayList<>();
            queryPairs.add(new Pair<>("user_id", String.valueOf(prof.getUser_id())));
            // The caller must pass the radius as the first argument. With no argument, params[0]
            // throws ArrayIndexOutOfBoundsException, which the catch below swallows.
            queryPairs.add(new Pair<>("nearby_radius", params[0]));
            // Only logs the request as a query string. The real send is the post on the next line,
            // which uses the same pairs.
            System.out.println(url + PrefUtils.getQuery(queryPairs));
            System.out.println("Nearby radius::::" + ServiceCall.post(url, queryPairs));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

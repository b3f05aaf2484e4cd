/*
 * Loads the feature ads (feature_ads_list.php) and hands the whole answer to
 * SearchResultActivity.displayAdsData, or null when it fails so the places still show.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.SearchResultActivity;

import org.json.JSONObject;

public class GetFeatureAdsTask extends AsyncTask<String, String, String> {

    SearchResultActivity activity;
    String responseStr;

    public GetFeatureAdsTask(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Any failure leaves responseStr null, and onPostExecute handles that case.
            responseStr = ServiceCall.post("http://www.api-host.example/app/service/feature_ads_list.php", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // object ends up as the parsed answer only when status is true. A failed request, which
        // makes the constructor throw on a null string, and a false status both leave it null.
        JSONObject object = null;
        try {
            object = new JSONObject(responseStr);
            if (!object.optBoolean("status")) {
                object = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so it runs on every path, a parse failure included.
        activity.displayAdsData(object);
    }
}

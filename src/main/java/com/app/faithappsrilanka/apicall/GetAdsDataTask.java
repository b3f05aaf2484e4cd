/*
 * Loads the promo ads (ads_list.php) for the main screen and hands the whole answer to
 * FaithAppMainActivity.displayAdsData.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.FaithAppMainActivity;

import org.json.JSONObject;

public class GetAdsDataTask extends AsyncTask<String, String, String> {

    FaithAppMainActivity mContext;
    /**
     * Filled on the background thread and read in onPostExecute; doInBackground returns null, so
     * result carries nothing.
     */
    String responseStr;

    public GetAdsDataTask(FaithAppMainActivity activity) {
        mContext = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // null params sends the POST with no body.
            responseStr = ServiceCall.post("http://www.api-host.example/app/service/ads_list.php", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // There is no status check here: displayAdsData gets whatever object came back. A
            // failed request leaves responseStr null, the JSONObject constructor throws, and
            // displayAdsData is not called at all.
            mContext.displayAdsData(new JSONObject(responseStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

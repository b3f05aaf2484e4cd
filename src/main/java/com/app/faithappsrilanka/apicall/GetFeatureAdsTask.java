/*
 * Loads the feature ads (feature_ads_list.php) and hands the whole answer to
 * SearchResultActivity.displayAdsData, or null when it fails so the places still show.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.SearchResultActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetFeatureAdsTask extends AsyncTask<String, String, String> {

    SearchResultActivity activity;
    String responseStr;

    public GetFeatureAdsTask(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://www.api-host.example/app/service/feature_ads_list.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            BufferedInputStream bis = new BufferedInputStream(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line).append('\r');
            }
            br.close();
            responseStr = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        JSONObject object = null;
        try {
            object = new JSONObject(responseStr);
            if (!object.optBoolean("status")) {
                object = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.displayAdsData(object);
    }
}

/*
 * Loads the promo ads (ads_list.php) for the main screen and hands the whole answer to
 * FaithAppMainActivity.displayAdsData.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.FaithAppMainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetAdsDataTask extends AsyncTask<String, String, String> {

    FaithAppMainActivity mContext;
    String responseStr;

    public GetAdsDataTask(FaithAppMainActivity activity) {
        mContext = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://www.api-host.example/app/service/ads_list.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            BufferedInputStream bis;
            if (conn.getResponseCode() >= 400) {
                bis = new BufferedInputStream(conn.getErrorStream());
            } else {
                bis = new BufferedInputStream(conn.getInputStream());
            }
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
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            mContext.displayAdsData(new JSONObject(responseStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Splash chain: loads every sub-category (all_sub_cat_list.php) into PrefUtils.SUBCATEGORYLIST, as
 * SelectCategoryActivity does, then goes on with the alert messages on the splash screen.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.SplashScreenActivity;
import com.app.faithappsrilanka.SubCategoryItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllSubCategoryTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://www.catalog-service.example/app/service/all_sub_cat_list.php");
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
            JSONArray dataArray = new JSONObject(responseStr).optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                PrefUtils.SUBCATEGORYLIST.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    PrefUtils.SUBCATEGORYLIST.add(new SubCategoryItem(dataArray.optJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new DialogMessageTask(SplashScreenActivity.splashScreenActivity).execute();
        }
    }
}

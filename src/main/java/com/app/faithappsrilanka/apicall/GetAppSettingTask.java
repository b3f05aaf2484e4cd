/*
 * Splash chain: loads the app settings (setting_list.php) into PrefUtils.APPSETTINITEM and the
 * publish form fields (form_field_list.php) into PrefUtils.INPUT_FORM_FIELD, then goes on with the
 * packages.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.AppSettingItem;
import com.app.faithappsrilanka.InputFormField;
import com.app.faithappsrilanka.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAppSettingTask extends AsyncTask<String, String, String> {

    String settingStr, formFieldStr;

    @Override
    protected String doInBackground(String... params) {
        settingStr = read("http://www.mobileservice.example/app/service/setting_list.php");
        formFieldStr = read("http://www.mobileservice.example/app/service/form_field_list.php");
        return null;
    }

    private String read(String urlString) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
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
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject json = new JSONObject(settingStr);
            if (json.optBoolean("status")) {
                PrefUtils.APPSETTINITEM.clear();
                JSONArray jsonArray = json.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PrefUtils.APPSETTINITEM.add(new AppSettingItem(jsonArray.optJSONObject(i).toString()));
                }
            }
            json = new JSONObject(formFieldStr);
            if (json.optBoolean("status")) {
                PrefUtils.INPUT_FORM_FIELD.clear();
                JSONArray jsonArray = json.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PrefUtils.INPUT_FORM_FIELD.add(new InputFormField(jsonArray.optJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new GetPackageTask().execute();
        }
    }
}

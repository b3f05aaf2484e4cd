/*
 * Splash chain: loads the help & info page (cms_pages.php, pages=help_and_info) into
 * PrefUtils.HELPANDINFO, then goes on with the app settings.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.HelpAndInfoItem;
import com.app.faithappsrilanka.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetHelpAndInfoTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://www.mobileservice.example/app/service/cms_pages.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            List<Pair<String, String>> queryPairs = new ArrayList<>();
            queryPairs.add(new Pair<>("pages", "help_and_info"));
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(PrefUtils.getQuery(queryPairs));
            wr.flush();
            wr.close();

            BufferedInputStream result;
            if (urlConnection.getResponseCode() >= 400) {
                result = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                result = new BufferedInputStream(urlConnection.getInputStream());
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(result));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line).append('\r');
            }
            bufferedReader.close();
            responseStr = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject mainObject = new JSONObject(responseStr);
            if (mainObject.optBoolean("status")) {
                PrefUtils.HELPANDINFO = new HelpAndInfoItem(mainObject.optJSONObject("data").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new GetAppSettingTask().execute();
        }
    }
}

/* Sends the current user's nearby radius (km, params[0]) to nearby_radius.php. */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.UserProf;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SubmitNearByRadiousTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://www.app-backend.example/mobile/service/nearby_radius.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            UserProf prof = PrefUtils.getCurrentUser(MyApplication.getInstance().getApplicationContext());
            List<Pair<String, String>> queryPairs = new ArrayList<>();
            queryPairs.add(new Pair<>("user_id", String.valueOf(prof.getUser_id())));
            queryPairs.add(new Pair<>("nearby_radius", params[0]));
            System.out.println(url + PrefUtils.getQuery(queryPairs));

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
            System.out.println("Nearby radius::::" + stringBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
}

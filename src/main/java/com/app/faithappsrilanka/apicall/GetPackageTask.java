/*
 * Downloads the package list with a POST that carries no body and, on a true status, rebuilds the
 * shared PrefUtils.PACKAGE_LIST from the "data" array, one PackageItem per element. It needs no
 * context and shows no spinner; failures are only printed. After the reply is handled, the radio
 * task is started regardless of the outcome.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;

import com.app.faithappsrilanka.PackageItem;
import com.app.faithappsrilanka.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPackageTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
                URL url = new URL("http://www.portal-backend.example/mobile/service/package_list.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // No output stream is opened, so the request goes out without a form body.
                urlConnection.setDoOutput(false);
            BufferedInputStream inputStream;
            // Replies with a code of 400 or more are read from the error stream so their body
            // still reaches the parser.
            if (urlConnection.getResponseCode() >= 400)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\r');
            }
            br.close();
            // Set only on a completed request; a null value here makes the parse in onPostExecute
            // fail.
            responseStr = sb.toString();
            Log.d("Form Data::::", responseStr);
            System.out.println("Form Data::::" + responseStr);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject json = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            boolean status = json.optBoolean("status");
            if (status) {
                // Clearing first means a true status replaces the list rather than appending; if
                // "data" is missing, jsonArray is null, the length call throws into the generic
                // catch, and the list is left empty.
                PrefUtils.PACKAGE_LIST.clear();
                JSONArray jsonArray=json.optJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    // Each PackageItem is built from the element's JSON text; a non-object element
                    // gives null from optJSONObject, so its toString call throws and ends the
                    // loop, keeping the items added so far.
                    PrefUtils.PACKAGE_LIST.add(new PackageItem(jsonArray.optJSONObject(i).toString()));
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            // the radio list is loaded next, whether or not the packages loaded
            new GetRadioTask().execute();
        }
    }
}

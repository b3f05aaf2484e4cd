/*
 * Deletes a place by posting its id, then reports the server's status back to the
 * PlaceDetailActivity that started it. doInBackground sends the request and keeps the raw reply in
 * responseStr, returning null. onPostExecute parses that field on the UI thread and calls
 * deletePlaceStatus with the status it finds.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.app.faithappsrilanka.PlaceDetailActivity;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyPlaceTask extends AsyncTask<String, String, String> {
    PlaceDetailActivity mContext;
    /**
     * Stays null if the request throws, which makes the parse in onPostExecute fail.
     */
    String responseStr;

    public DeleteMyPlaceTask(PlaceDetailActivity mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlString = "http://www.appservice.example/app/service/place_delete.php"; // URL to call
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();
            // params[0] must be the place id; with no params the index error is caught and nothing
            // is sent.
            params1.add(Pair.create("place_id", params[0]));
            System.out.println(url.toString() + "?" + PrefUtils.getQuery(params1));
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(PrefUtils.getQuery(params1));
            wr.flush();
            wr.close();


            InputStream in;
            // Responses with status 400 or above are read from the error stream, so their body is
            // still parsed.
            if (urlConnection.getResponseCode() >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line).append('\r');
            }
            reader.close();
            responseStr = response.toString();


            Log.d("REgister token data::::", responseStr);
            System.out.println("Register ttoken data::::" + responseStr);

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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject jodata = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            // A missing status field reads as false, so the activity is told the delete failed.
            boolean status = jodata.optBoolean("status");

            mContext.deletePlaceStatus(status);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}

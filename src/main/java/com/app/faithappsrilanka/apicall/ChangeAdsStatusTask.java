/*
 * Posts a place id and a new status to the backend on a background thread, then reports back on
 * the UI thread. doInBackground reads both values from the execute arguments, sends them
 * form-encoded and only logs the reply. onPostExecute shows a toast and, if
 * ManagePostedAdsFragment is the fragment in the main frame layout, calls its onResume so it runs
 * its resume work again.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.ManagePostedAdsFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChangeAdsStatusTask extends AsyncTask<String, String, String>  {
    String responseStr;
    Context mContext;




    /**
     * The context must be an AppCompatActivity, because onPostExecute casts it to reach the
     * fragment manager.
     */
    public ChangeAdsStatusTask(Context context){
        mContext=context;

    }



    @Override
    protected String doInBackground(String... params) {


        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL( "http://www.app-backend.example/mobile/service/places_status_edit.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();
            // execute needs at least two arguments, place id first and status second; fewer throw
            // inside the try and no request is sent.
            params1.add(new Pair("place_id",params[0]));
            params1.add(new Pair("status",params[1]));


            // Only a log line; the pair is actually sent in the POST body below, not in the URL.
            System.out.println(url +"?"+PrefUtils.getQuery(params1));
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            printout.writeBytes(PrefUtils.getQuery(params1));
            printout.flush();
            printout.close();



            BufferedInputStream in = null;
            //Getting error stream if response fails for error message
            if (urlConnection.getResponseCode() >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuffer buf = new StringBuffer();
            String line;
            while ((line = r.readLine()) != null) {
                // Lines are joined with '\r', so a two-line reply "x\ny" becomes "x\ry\r".
                buf.append(line).append('\r');
            }
            r.close();
            responseStr=buf.toString();
            Log.d("Ads::::",responseStr);
            System.out.println("Ads::::"+responseStr);



        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (urlConnection != null) {     urlConnection.disconnect();   }
        }
        // The reply is only logged, so the result passed to onPostExecute is always null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The toast is shown whatever the request outcome was, including when doInBackground
        // caught an exception.
        Toast.makeText(mContext, "Your Ad Renewal request has been submitted for approval", Toast.LENGTH_SHORT).show();

        Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager()
                .findFragmentById(R.id.mainActivityframelayout);

        // Any other fragment in that container is left as it is.
        if (currentFragment instanceof ManagePostedAdsFragment) {
            ((ManagePostedAdsFragment) currentFragment).onResume();
        }
    }
}

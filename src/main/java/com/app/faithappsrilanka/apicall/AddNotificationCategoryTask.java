/*
 * Sends the stored user's id and a caller-supplied category id string to the backend as a form
 * POST on a background thread. The constructor keeps the context and ids; doInBackground builds
 * the body with PrefUtils.getQuery, writes it, and buffers the reply into responseStr rather than
 * returning it. onPostExecute then parses that shared field as JSON on the UI thread and reads its
 * "status" flag.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AddNotificationCategoryTask extends AsyncTask<String, String, String> {
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when the request throws
     * before the body is read.
     */
    String responseStr;
    Context mContext;

    /**
     * Sent unchanged as "category_id"; any list format is the caller's choice.
     */
    String categoryIds="";



    public AddNotificationCategoryTask(Context context, String categoryIds){
        mContext=context;
        this.categoryIds=categoryIds;

    }



    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL( "http://www.app-backend.example/mobile/service/noti_category_add.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Bounds only connecting (5000 ms); reading the reply has no timeout set here.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();

            // The user id comes from the saved profile, so a stored user is expected; any
            // exception here ends in the catch below.
            UserProf prof= PrefUtils.getCurrentUser(mContext);
            params1.add(new Pair("user_id",String.valueOf(prof.getUser_id())));
            params1.add(new Pair("category_id",categoryIds));

            System.out.println(url + PrefUtils.getQuery(params1));
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so the query string must
            // already be plain ASCII.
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
                // Each line break becomes '\r', so a body "a\nb" is stored as "a\rb\r".
                buf.append(line).append('\r');
            }
            r.close();
            responseStr=buf.toString();
            Log.d("REgister token data::::",responseStr);
            System.out.println("Register ttoken data::::"+responseStr);

        } catch (Exception e) {
            e.printStackTrace();



        } finally {
            if (urlConnection != null) {     urlConnection.disconnect();   }
        }
        // The AsyncTask result is always null; the reply travels through responseStr instead.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);



        try {
            System.out.println("REsponse on post"+ responseStr);

            // A null or non-JSON responseStr lands in the catch blocks and is only printed.
            JSONObject ob = new JSONObject(responseStr);
            boolean status = ob.optBoolean("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();

        }

    }
}

/*
 * Sends the given news value to the news service in the background, stores the raw reply, and on
 * completion passes the "data" array to the NewsFragment if that fragment fills the main frame
 * layout. A spinner shows from construction until the request ends. Unlike the place task, a false
 * status or an empty array triggers no callback, and errors only raise an alert with a fixed
 * message.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.NewsFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsDataTask extends AsyncTask<String, String, String> {

    Context mContext;
    TransparentProgressDialog progressDialog;
    String responseStr;
    /**
     * Posted as the "news" field; onPostExecute declares a local boolean of the same name, which
     * shadows this field there.
     */
    String status;

    public GetNewsDataTask(Context mContext,String status) {
        this.mContext = mContext;
        this.status=status;
        progressDialog =new TransparentProgressDialog(mContext,true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://www.portal-backend.example/mobile/service/news.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

                params.add(new Pair<String, String>("news",status));

            System.out.println(url + PrefUtils.getQuery(params));
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.writeBytes(PrefUtils.getQuery(params));
            out.flush();
            out.close();
            BufferedInputStream inputStream;
            // Error responses, those with a code of 400 or more, are read from the error stream so
            // their body can still be parsed.
            if (urlConnection.getResponseCode() >= 400)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // Lines are rejoined with a carriage return because readLine drops the original line
            // endings.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\r');
            }
            br.close();
            responseStr = sb.toString();
            Log.d("Splash data::::", responseStr);
            System.out.println("Splash data::::" + responseStr);
            // Always null; onPostExecute relies on responseStr instead.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both success and failure, so the spinner is always dismissed once the
            // request ends.
            if (progressDialog!=null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // A null responseStr, left when the request failed, makes this parse fail into one of
            // the catch branches.
            JSONObject json = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            boolean status = json.optBoolean("status");
            if (status) {
                JSONArray jsonArray=json.optJSONArray("data");
                // Delivered only when non-empty, so the fragment keeps its previous content if the
                // array is empty or absent.
                if(jsonArray!=null&&jsonArray.length()>0) {

                    Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);


                    if (currentFragment instanceof NewsFragment) {
                        ((NewsFragment) currentFragment).setResponseFromService(jsonArray);
                    }
                }


            }
        } catch (JSONException je) {
            je.printStackTrace();
            // Both catch branches show the same literal message rather than a string resource.
            PrefUtils.showAlertDialog(mContext, "Error", "There are some server resoponse error");
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", "There are some server resoponse error");

        }

    }


}

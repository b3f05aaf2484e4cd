/*
 * Posts the current user's id to the place-list service on a background thread, keeps the raw
 * reply in responseStr, and on completion parses it and hands the "data" array to whichever of
 * PublishFragment or ManagePostedAdsFragment sits in the main frame layout. A spinner is shown
 * when the task is constructed and dismissed when the request ends, whatever the outcome. The
 * value doInBackground returns is always null, so responseStr is the only channel into
 * onPostExecute. The context passed in must be an AppCompatActivity, because the result step casts
 * it to find the fragment.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.ManagePostedAdsFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.PublishFragment;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.UserProf;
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

public class GetMyPlacesTask extends AsyncTask<String, String, String> {
    Context mContext;
    /**
     * Raw reply body, set only when the whole request completes without an exception; it stays
     * null otherwise, which makes the later parse fail.
     */
    String responseStr;
    TransparentProgressDialog progressDialog;

    /**
     * The spinner appears as soon as the task is constructed, before execute is called.
     */
    public GetMyPlacesTask(Context context) {
        mContext = context;
        progressDialog =new TransparentProgressDialog(mContext,true);
        progressDialog.show();

    }


    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://www.portal-backend.example/mobile/service/place_user_list.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

            UserProf userProf=PrefUtils.getCurrentUser(mContext);

                // The stored user's id is the only parameter sent; String.valueOf turns it into
                // text whatever its type.
                params.add(new Pair<String, String>("user_id", String.valueOf(userProf.getUser_id())));

            System.out.println(url + PrefUtils.getQuery(params));
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            // The body is whatever PrefUtils.getQuery builds from the single user_id pair;
            // writeBytes writes only the low byte of each char.
            out.writeBytes(PrefUtils.getQuery(params));
            out.flush();
            out.close();
            BufferedInputStream inputStream;
            // For status codes of 400 and above, HttpURLConnection.getInputStream would throw, so
            // the error stream is read instead and a server error body still reaches the parser.
            if (urlConnection.getResponseCode() >= 400)
                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
            else
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line endings, so each line is rejoined with a carriage return: a
            // reply of "{" newline "}" becomes "{\r}\r", which the JSON parser skips as
            // whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\r');
            }
            br.close();
            responseStr = sb.toString();
            Log.d("Sub Category data::::", responseStr);
            System.out.println("Sub Category::::" + responseStr);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs after both success and failure, so the spinner is dismissed even when the
            // request throws.
            if (progressDialog != null && progressDialog.isShowing()) {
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
            // If the request threw, responseStr is null, this parse fails and one of the catch
            // branches below runs.
            JSONObject json = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            boolean status = json.optBoolean("status");
            // Only a non-empty "data" array is delivered; a true status with an empty or missing
            // array leaves the fragment untouched.
            if (status) {

                JSONArray jsonArray=json.optJSONArray("data");
                if(jsonArray!=null&&jsonArray.length()>0) {

                    Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);


                    if (currentFragment instanceof PublishFragment) {
                        ((PublishFragment) currentFragment).setResponseFromService(jsonArray);
                    }
                    else if (currentFragment instanceof ManagePostedAdsFragment) {
                        ((ManagePostedAdsFragment) currentFragment).setResponseFromService(jsonArray);
                    }
                }


            }else {
                // A false status passes null to the fragment, without an alert.
                Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);


                if (currentFragment instanceof PublishFragment) {
                    ((PublishFragment) currentFragment).setResponseFromService(null);
                }
                else if (currentFragment instanceof ManagePostedAdsFragment) {
                    ((ManagePostedAdsFragment) currentFragment).setResponseFromService(null);
                }

            }
        } catch (JSONException je) {
            // A parse failure and any other error both pass null to the fragment first and then
            // show the server_error string in an alert.
            je.printStackTrace();

            Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);


            if (currentFragment instanceof PublishFragment) {
                ((PublishFragment) currentFragment).setResponseFromService(null);
            }
            else if (currentFragment instanceof ManagePostedAdsFragment) {
                ((ManagePostedAdsFragment) currentFragment).setResponseFromService(null);
            }

            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();

            Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);


            if (currentFragment instanceof PublishFragment) {
                ((PublishFragment) currentFragment).setResponseFromService(null);
            }
            else if (currentFragment instanceof ManagePostedAdsFragment) {
                ((ManagePostedAdsFragment) currentFragment).setResponseFromService(null);
            }

            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));

        }
    }
}

/*
 * Sends the user's profile to user_register.php after a social login and then moves on.
 * doInBackground reads the stored user from PrefUtils, swaps in the social id that matches
 * loginUser's login type, works out a live GPS string and posts all of it as form pairs. It keeps
 * the reply in responseStr and dismisses the progress dialog the constructor showed. onPostExecute
 * saves the returned user_id into the stored user. It then uploads the profile picture through
 * UpdateProfileWithPicture when a picture path was given, and opens FaithAppMainActivity
 * otherwise. A false status or an unreadable reply shows an error alert.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.app.faithappsrilanka.FaithAppMainActivity;
import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.UserProf;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers or updates the stored user on the server. Most fields come from the stored current
 * user (storedUser). loginUser supplies login_type and the social id for that login type.
 */
public class UpdateLoginInfoTask extends AsyncTask<String, String, String> {
    /**
     * Must be an AppCompatActivity when no picture path is given, because the success path casts
     * it to start the next screen.
     */
    Context mContext;
    TransparentProgressDialog progressDialog;
    String responseStr;
    UserProf loginUser;
    /**
     * Set only by the three-argument constructor. A non-empty value sends a successful register to
     * the picture upload instead of the main screen.
     */
    String profileImagePath;

    public UpdateLoginInfoTask(Context mContext, UserProf loginUser) {
        if (mContext == null)
            this.mContext = MyApplication.getInstance().getApplicationContext();
        this.mContext = mContext;
        this.loginUser = loginUser;
        // Shown as soon as the task is built and dismissed in the finally block of doInBackground.
        progressDialog = new TransparentProgressDialog(this.mContext, false);
        progressDialog.show();
    }

    /**
     * Same as the two-argument constructor, plus the picture path used after a successful
     * register.
     */
    public UpdateLoginInfoTask(Context mContext, UserProf loginUser,String profileImagePath) {
        if (mContext == null)
            this.mContext = MyApplication.getInstance().getApplicationContext();
        this.mContext = mContext;
        this.loginUser = loginUser;
        this.profileImagePath=profileImagePath;
        progressDialog = new TransparentProgressDialog(this.mContext, false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params)
    {
        URL url = null;
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {


            url = new URL("https://www.placesguide.example/app/service/user_register.php");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Every posted field except login_type and the one matching social id is taken from
            // this stored copy, not from loginUser.
            UserProf storedUser=PrefUtils.getCurrentUser(mContext);
            List<Pair<String, String>> postParameter = new ArrayList<>();
            postParameter.add(new Pair<>("name", storedUser.getName()));
            postParameter.add(new Pair<>("username", storedUser.getUsername()));
            postParameter.add(new Pair<>("email", storedUser.getEmail()));
            postParameter.add(new Pair<>("password", storedUser.getPassword()));
            postParameter.add(new Pair<>("android_id", storedUser.getAndroid_id()));
            String fb_id=storedUser.getFacebook_id();
            // Login types are 0 facebook, 1 twitter, 2 google plus, as listed below. The branch is
            // chosen by the new login's type, so only the matching id is taken from loginUser and the
            // other ids keep their stored values.
            if(loginUser.getLogin_type()==PrefUtils.FACEBOOK_LOGIN_TYPE)
            {
                // if user type is facebook then contact it and update it too other wise not need to update on its corresponding fiedl.

                fb_id=loginUser.getFacebook_id();
            }
            postParameter.add(new Pair<>("facebook_id",fb_id));
            String tw_id=storedUser.getTwitter_id();
            if(loginUser.getLogin_type()==PrefUtils.TWITTER_LOGIN_TYPE)
            {
                // if user type is twitter then contact it and update it too other wise not need to update on its corresponding fiedl.

                tw_id=loginUser.getTwitter_id();
            }
            postParameter.add(new Pair<>("twitter_id", tw_id));
            String goog_id=storedUser.getGoogle_plus_id();
            if(loginUser.getLogin_type()==PrefUtils.GOOGLE_LOGIN_TYPE)
            {
                // if user type is goog_id then contact it and update it too other wise not need to update on its corresponding fiedl.

                goog_id=loginUser.getGoogle_plus_id();
            }
            postParameter.add(new Pair<>("google_plus_id", goog_id));
            // 0 FOR FACEBOOK LOGIN
            // 1 FOR TWITTER LOGIN
            // 2 FOR GOOGLE PLUS LOGIN
            postParameter.add(new Pair<>("login_type", String.valueOf(loginUser.getLogin_type())));
            postParameter.add(new Pair<>("photo_url", storedUser.getPhoto_url()));
            // String.valueOf turns a null reference into the text null, so any of these fields
            // that hold a null reference reach the server as that word.
            postParameter.add(new Pair<>("register_gps_location", String.valueOf(storedUser.getRegister_gps_location())));
            postParameter.add(new Pair<>("user_gps_location", String.valueOf(storedUser.getUser_gps_location())));
            postParameter.add(new Pair<>("remarks", String.valueOf(storedUser.getRemarks())));
            postParameter.add(new Pair<>("sex", String.valueOf(storedUser.getSex())));
            postParameter.add(new Pair<>("dob", String.valueOf(storedUser.getDob())));
            postParameter.add(new Pair<>("home_town", String.valueOf(storedUser.getHome_town())));
            postParameter.add(new Pair<>("telephone_no", String.valueOf(storedUser.getTelephone())));
            // The value is chosen in this order: the last fix in PrefUtils.mLastLocation, then the
            // newest entry of the stored user_gps_location, then this zero default.
            String liveGps = "0.0,0.0";
            if (PrefUtils.mLastLocation != null)
                liveGps = PrefUtils.mLastLocation.getLatitude() + "," + PrefUtils.mLastLocation.getLongitude();
            else {
                // no current fix: fall back to the last stored location of the user
                try {
                    String gpsResult = "";
                    String gpsJson = storedUser.getUser_gps_location();

                    if (gpsJson != null && !gpsJson.equals("")) {

                        // Expects an object holding a location array whose last element is the
                        // newest. For example,
                        // {"location":[{"lat":"1.5","lng":"2.5"},{"lat":"3.5","lng":"4.5"}]} gives
                        // "3.5,4.5".
                        JSONObject jobj = new JSONObject(gpsJson);

                        JSONArray jarr = jobj.optJSONArray("location");
                        if (jarr != null && jarr.length() > 0) {
                            JSONObject subObj = new JSONObject(jarr.get(jarr.length() - 1).toString());
                            // Missing lat and lng keys give empty strings, so the result is ","
                            // and that still replaces the default.
                            gpsResult = subObj.optString("lat") + "," + subObj.optString("lng");
                        }

                    }
                    if (gpsResult != null && !gpsResult.equals(""))
                        liveGps = gpsResult;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            postParameter.add(new Pair<>("live_gps", liveGps));
            System.out.println("USER LO>>>>>>>>>>" + storedUser.getUser_gps_location());
            System.out.println("REsiter LO>>>>>>>>>>" + storedUser.getRegister_gps_location());
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(PrefUtils.getQuery(postParameter));
            System.out.println(url);
            outputStream.flush();
            outputStream.close();
            InputStream inputStream = null;
            // Statuses of 400 and up are read from the error stream so that the server's error
            // body still reaches responseStr.
            if (connection.getResponseCode() >= 400) {// >=400 -- error
                inputStream = new BufferedInputStream(connection.getErrorStream());
            } else
                inputStream = new BufferedInputStream(connection.getInputStream());
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = responseStreamReader.readLine()) != null)
                stringBuffer.append(line).append('\r');
            responseStreamReader.close();
            responseStr = stringBuffer.toString();
            Log.d("Login data::::", responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The dialog is removed whatever happened, before onPostExecute runs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String content)
    {
        super.onPostExecute(content);
        try
        {

            JSONObject job = new JSONObject(responseStr);
            boolean status = job.optBoolean("status");
            if (status)
            {
                try
                {
                    // If data is missing, jobj is null and optInt throws. The catch below logs it
                    // and nothing is saved, but the finally block still moves on.
                    JSONObject jobj=job.optJSONObject("data");
                    UserProf currentUser = PrefUtils.getCurrentUser(mContext);
                    // optInt gives 0 when user_id is absent, and that 0 is stored.
                    currentUser.setUser_id(jobj.optInt("user_id"));
                    PrefUtils.setCurrentUser(currentUser, mContext);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // A null or empty path leads to the main screen; any other path uploads the
                    // picture first.
                    if(profileImagePath!=null && !profileImagePath.equalsIgnoreCase(""))
                    {
                        new UpdateProfileWithPicture(mContext,profileImagePath,true).execute();
                    }
                    else
                    {
                        //moving to place where we have to go, with the extras the log-in screen was given
                        ((AppCompatActivity) mContext).startActivity(new Intent(((AppCompatActivity) mContext), FaithAppMainActivity.class).putExtras(((AppCompatActivity) mContext).getIntent()));
                        ((AppCompatActivity) mContext).finish();
                        ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }

                }
            } else
            {
                // The alert's message is the status value itself as text, so a reply of
                // {"status":false} shows false.
                PrefUtils.showAlertDialog(mContext, "Error", job.optString("status"));
            }

        } catch (JSONException e) {
            // A reply that is not JSON shows the generic server error alert.
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}

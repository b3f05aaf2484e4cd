/*
 * Logs a user in by email, then saves and completes the local profile. The constructor shows a
 * progress dialog, doInBackground posts the email and stores the reply in responseStr, and finally
 * closes the dialog. onPostExecute parses the reply: on a true status with non-empty "data" it
 * builds a profile from the server data, copies the login type, photo URL and a social id from the
 * caller's profile, merges GPS locations and saves it. On a false status it saves the caller's
 * profile with the current location instead. Either way, if sex, birth date, home town and
 * telephone are all non-empty it starts UpdateLoginInfoTask, otherwise it asks the user for
 * personal details.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.app.faithappsrilanka.MyApplication;
import com.app.faithappsrilanka.PrefUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginTask extends AsyncTask<String, String, String> {
    String responseStr;
    Context mContext;
    /**
     * Supplies the login type, photo URL and username for the server profile, and is the profile
     * saved when the server reports a false status.
     */
    UserProf prof;
    TransparentProgressDialog progressDialog;
    View view;
    /**
     * May be null; passed on to PrefUtils.getloginLocationData and used for the "lat,lng" register
     * location.
     */
    Location location;



    /**
     * A null context falls back to the application context. The dialog is shown here, so the task
     * must be built on the UI thread before execute.
     */
    public CheckLoginTask(Context con, View view, UserProf prof, Location location){
        if (con==null){

            mContext= MyApplication.getInstance().getApplicationContext();
        } else
            mContext=con;
        this.view=view;
        this.prof=prof;
        this.location=location;
        progressDialog = new TransparentProgressDialog(mContext, false);
        progressDialog.show();

    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL( "https://www.app-backend.example/mobile/service/login_user.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();

            // Only the first execute argument, the email, is sent.
            params1.add(new Pair("email",params[0]));



            System.out.println(url +PrefUtils.getQuery(params1));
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
                buf.append(line).append('\r');
            }
            r.close();
            responseStr=buf.toString();
            Log.d("Login data::::",responseStr);
            System.out.println("Login data::::"+responseStr);



        } catch (Exception e) {
            e.printStackTrace();


        } finally {
            // Closed in finally so the dialog goes away on success or failure before onPostExecute
            // runs.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (urlConnection != null) {     urlConnection.disconnect();   }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);



        try {

            // A null or malformed reply throws here and reaches the catches at the end, which show
            // the server-error snackbar.
            JSONObject resObj = new JSONObject(responseStr);
            System.out.println("REsponse on post"+ responseStr);
            UserProf p;

            boolean status = resObj.optBoolean("status");
            if (status){

                JSONObject data=resObj.optJSONObject("data");
                // A true status without a non-empty "data" object saves nothing and shows no
                // message.
                if (data!=null && data.length()>0){

                    p = new UserProf(data.toString());
                    p.setLogin_type(prof.getLogin_type());

                    p.setPhoto_url(prof.getPhoto_url());
                    // The username goes into whichever id field matches the login type; any other
                    // type sets none of the three.
                    if(prof.getLogin_type() == PrefUtils.FACEBOOK_LOGIN_TYPE){
                        p.setFacebook_id(prof.getUsername());
                    }
                    if(prof.getLogin_type() == PrefUtils.TWITTER_LOGIN_TYPE){
                        p.setTwitter_id(prof.getUsername());
                    }
                    if(prof.getLogin_type() == PrefUtils.GOOGLE_LOGIN_TYPE){
                        p.setGoogle_plus_id(prof.getUsername());
                    }

                    // Merge the server's stored login location with the current one
                    try{
                        // A server location counts only if it is non-null, non-empty and not the
                        // text "null".
                        if(p.getUser_gps_location()!=null&&!p.getUser_gps_location().equals("")&&!p.getUser_gps_location().equals("null") && p.getUser_gps_location() != JSONObject.NULL){
                            // Combines the server's stored location with the current one. An
                            // existing register location is then replaced by the current position,
                            // e.g. latitude 6.9 and longitude 79.8 give "6.9,79.8"; an empty one
                            // stays "".
                            p.setUser_gps_location(PrefUtils.getloginLocationData(p.getUser_gps_location(), location!=null? location:null).toString());
                            if (p.getRegister_gps_location()!=null&&!p.getRegister_gps_location().equals(""))
                                p.setRegister_gps_location(String.valueOf(location.getLatitude()+","+String.valueOf(location.getLongitude())));
                            else
                                p.setRegister_gps_location("");

                        }
                        else {
                            // With no usable server location, the login location is built from the
                            // current position alone; if that is also empty, both fields are
                            // cleared.
                            String loc = PrefUtils.getloginLocationData(null, location!=null? location:null);
                            if(loc!=null&&!loc.equals("")&&!loc.equals("null") && loc != JSONObject.NULL){
                                p.setUser_gps_location(loc.toString());
                                if (location!=null)
                                    p.setRegister_gps_location(String.valueOf(location.getLatitude()+","+String.valueOf(location.getLongitude())));
                                else
                                    p.setRegister_gps_location("");
                            }
                            else {
                                p.setUser_gps_location("");
                                p.setRegister_gps_location("");
                            }
                        }
                    }catch (Exception e){
                        // A failure while merging locations, such as a null location on the
                        // register step, is only printed; the finally block still saves p.
                        e.printStackTrace();
                    }finally {
                        PrefUtils.setCurrentUser(p,mContext);
                        // All four fields must be non-null and non-empty for the profile to be
                        // treated as complete and sent on through UpdateLoginInfoTask.
                        if((p.getSex()!=null && !p.getSex().equals(""))  && (p.getDob() != null && !p.getDob().equals("")) && (p.getHome_town() != null && !p.getHome_town().equals("")) && (p.getTelephone() != null && !p.getTelephone().equals(""))){
                            new UpdateLoginInfoTask(mContext, p).execute();
                        }else {
                            PrefUtils.askUserPersonalInfo(p,mContext);
                        }
                    }

                }


        }else {
                try {
                    // For a false status the caller's profile gets the same location handling,
                    // with no server value to merge.
                    String loc = PrefUtils.getloginLocationData(null, location != null ? location : null);
                    if (loc == null || loc.equals("") || loc.equals("null")) {
                        prof.setUser_gps_location("");
                        prof.setRegister_gps_location("");

                    } else {
                        prof.setUser_gps_location(PrefUtils.getloginLocationData(null, location != null ? location : null).toString());
                        if (location != null)
                            prof.setRegister_gps_location(String.valueOf(location.getLatitude() + "," + String.valueOf(location.getLongitude())));
                        else
                            prof.setRegister_gps_location("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The caller's profile is saved and completed even if the location step threw.
                    PrefUtils.setCurrentUser(prof, mContext);
                    if ((prof.getSex() != null && !prof.getSex().equals("")) && (prof.getDob() != null && !prof.getDob().equals("")) && (prof.getHome_town() != null && !prof.getHome_town().equals("")) && (prof.getTelephone() != null && !prof.getTelephone().equals(""))) {
                        new UpdateLoginInfoTask(mContext, prof).execute();
                    } else {
                        PrefUtils.askUserPersonalInfo(prof, mContext);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The snackbar attaches to the view passed to the constructor and reports a server
            // error.
            PrefUtils.showSnackbarForErrorOrSuccess(view, mContext.getResources().getString(R.string.server_error),false);

        }catch (Exception e){
            e.printStackTrace();
            PrefUtils.showSnackbarForErrorOrSuccess(view, mContext.getResources().getString(R.string.server_error),false);
        }


    }
}

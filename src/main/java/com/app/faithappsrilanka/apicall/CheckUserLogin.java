/*
 * Signs a user in by posting an email and password from a background thread, then turns the JSON
 * reply into a saved UserProf on the UI thread. The constructor shows a progress dialog at once,
 * and doInBackground closes it in its finally block. doInBackground keeps the raw reply in
 * responseStr and returns null, so onPostExecute parses the field rather than its argument. On
 * success the device Location is merged into the profile's GPS fields and the user is saved. The
 * task then either starts UpdateLoginInfoTask or asks for missing personal info; a false status or
 * a parse failure ends in a snackbar on the given view.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserLogin extends AsyncTask<String, String, String> {
    Context mContext;
    /**
     * Holds the raw reply and stays null if the request throws; parsing it in onPostExecute then
     * fails into the server_error snackbar.
     */
    String responseStr;
    View view;
    TransparentProgressDialog progressDialog;
    Location location;
    /**
     * Set from params[1] on the background thread and read in onPostExecute, so the password is
     * stored on the saved profile.
     */
    String tempPassword;

    public CheckUserLogin(Context mContext, View view, Location location) {
        // A null context falls back to the application context, and the progress dialog is built
        // with whichever context results.
        if (mContext == null) {
            mContext = MyApplication.getInstance().getApplicationContext();
        }
        this.mContext = mContext;
        this.view = view;
        this.location = location;
        progressDialog = new TransparentProgressDialog(mContext, false);
        // The dialog is shown as soon as the task is constructed, before execute is called.
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String urlString = "https://www.appservice.example/app/service/login_user.php"; // URL to call
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> params1 = new ArrayList<Pair<String, String>>();
            // params[0] is the email and params[1] the password; with fewer than two params the
            // index error is caught below and responseStr stays null.
            params1.add(Pair.create("email", params[0]));
            params1.add(Pair.create("password", params[1]));
            tempPassword = params[1];
            System.out.println(url.toString());
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(PrefUtils.getQuery(params1));
            wr.flush();
            wr.close();


            InputStream in;
            // Status 400 and above is read from the error stream, so the server's error body still
            // reaches responseStr and is parsed.
            if (urlConnection.getResponseCode() >= 400) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line = "";
            // Lines are joined with '\r'; the JSON parser treats it as whitespace.
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                response.append(line).append('\r');
            }
            reader.close();
            responseStr = response.toString();
            Log.d("Login data::::", responseStr);
            System.out.println("Login data::::" + responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the dialog never outlives the request.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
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
            JSONObject jodata = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            // A missing or non-boolean status reads as false and is reported as a wrong username
            // or password.
            boolean status = jodata.optBoolean("status");
            UserProf instance = null;
            if (status) {
                JSONObject jsonObject = jodata.optJSONObject("data");
                // If status is true but data is missing or empty, nothing is saved and no message
                // is shown.
                if (jsonObject != null && jsonObject.length() > 0) {
                    instance = new UserProf(jsonObject.toString());
                    instance.setPassword(tempPassword);

                    try {
                        // A stored location counts only if it is non-null, non-empty and not the
                        // text "null"; it is then merged with the current Location by
                        // getloginLocationData.
                        if (instance.getUser_gps_location() != null && !instance.getUser_gps_location().equals("") && !instance.getUser_gps_location().equals("null") && instance.getUser_gps_location() != JSONObject.NULL) {
                            instance.setUser_gps_location(PrefUtils.getloginLocationData(instance.getUser_gps_location(), location != null ? location : null).toString());
                            // The register location is replaced with the current "lat,long" only
                            // when the server already sent one; for example 6.9 and 79.8 give
                            // "6.9,79.8".
                            if (instance.getRegister_gps_location() != null && !instance.getRegister_gps_location().equals(""))
                                instance.setRegister_gps_location(String.valueOf(location.getLatitude() + "," + String.valueOf(location.getLongitude())));
                            else {
                                instance.setRegister_gps_location("");
                            }
                        } else {
                            // With no stored location, one is built from the device Location
                            // alone, and both fields are cleared if that yields nothing usable.
                            String jsonStr = PrefUtils.getloginLocationData(null, location != null ? location : null);

                            if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("null") && jsonStr != JSONObject.NULL) {
                                instance.setUser_gps_location(jsonStr.toString());
                                if (location != null)
                                    instance.setRegister_gps_location(String.valueOf(location.getLatitude() + "," + String.valueOf(location.getLongitude())));
                                else {
                                    instance.setRegister_gps_location("");
                                }
                            } else {
                                instance.setUser_gps_location("");
                                instance.setRegister_gps_location("");
                            }
                        }

                    } catch (Exception e) {
                        // A failure while merging locations is only logged; the finally block
                        // still saves the user and moves on.
                        e.printStackTrace();
                    }

                    finally {
                        PrefUtils.setCurrentUser(instance, mContext);
                        // Personal info counts as complete only when sex, date of birth, home town
                        // and telephone are all non-null and non-empty.
                        if (instance.getSex() != null && !instance.getSex().equals("") && instance.getDob() != null && !instance.getDob().equals("")
                                && instance.getHome_town() != null && !instance.getHome_town().equals("") && instance.getTelephone() != null && !instance.getTelephone().equals("")) {
                            new UpdateLoginInfoTask(mContext, instance).execute();
                        } else {
                            PrefUtils.askUserPersonalInfo(instance, mContext);
                        }
                    }
                }

            } else {
                PrefUtils.showSnackbarForErrorOrSuccess(view, "Wrong username or password", false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            PrefUtils.showSnackbarForErrorOrSuccess(view, mContext.getResources().getString(R.string.server_error), false);
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showSnackbarForErrorOrSuccess(view, mContext.getResources().getString(R.string.server_error), false);
        }
    }
}

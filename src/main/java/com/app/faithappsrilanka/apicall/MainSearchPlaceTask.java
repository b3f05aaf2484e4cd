/*
 * Runs an advanced place search as a background POST and hands the result array to the home
 * screen. The constructor stores the query pairs and display flags and shows a progress dialog
 * straight away. doInBackground appends the current user's id, sends the form-encoded pairs and
 * keeps the raw body in responseStr. onPostExecute, on the main thread, parses that text and
 * passes the data array to the fragment in the main frame layout, but only when that fragment is a
 * HomeFragment. The context must be an AppCompatActivity for that fragment lookup to succeed.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.HomeFragment;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSearchPlaceTask extends AsyncTask<String, String, String> {
    /**
     * The caller's list object is kept as is, so the user_id pair added in doInBackground lands in
     * the caller's list too.
     */
    List<Pair<String, String>> params_request;
    Context mContext;
    /**
     * These flags are only passed on to setSearchResponse; this class never branches on them.
     */
    boolean isListResult, isLoadPicture, isPromoOnly;
    /**
     * Set on the worker thread and read in onPostExecute; it stays null if the request throws
     * before the body is read.
     */
    String responseStr;
    TransparentProgressDialog progressDialog;

    public MainSearchPlaceTask(Context mContext, List<Pair<String, String>> params, boolean isListResult, boolean isLoadPicture, boolean isPromoOnly) {
        this.mContext = mContext;
        this.params_request = params;
        this.isListResult = isListResult;
        this.isLoadPicture = isLoadPicture;
        this.isPromoOnly = isPromoOnly;
        // The dialog is shown from the constructor, so the task has to be created on the main
        // thread.
        progressDialog = new TransparentProgressDialog(this.mContext, true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        BufferedInputStream buffer;
        HttpURLConnection conn = null;
        DataOutputStream request;
        try {
            url = new URL("https://www.placefinder.example/service/search_adv_place.php");

            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Connecting and reading each get 5000 ms; a timeout throws, is caught below and
                // leaves responseStr null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                UserProf user = PrefUtils.getCurrentUser(mContext);

                // Each run adds another user_id pair, so running twice with the same list sends
                // the key twice.
                params_request.add(new Pair("user_id", String.valueOf(user.getUser_id())));

                System.out.println(url+""+PrefUtils.getQuery(params_request));

                request = new DataOutputStream(conn.getOutputStream());
                request.writeBytes(PrefUtils.getQuery(params_request));
                request.flush();
                request.close();

                int HttpResult = conn.getResponseCode();

                // For status 400 and above the body is read from the error stream, so the server's
                // error JSON still reaches onPostExecute.
                if (HttpResult >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    buffer = new BufferedInputStream(conn.getErrorStream());
                } else {
                    buffer = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(buffer));


                String line;

                StringBuffer stringBuffer = new StringBuffer();

                while ((line = br.readLine()) != null) {
                    // Line breaks become '\r', which the JSON parser skips as whitespace.
                    stringBuffer.append(line).append('\r');
                }

                br.close();

                responseStr = stringBuffer.toString();

                Log.d("Sub Category data::::", responseStr);
                System.out.println("Sub Category::::" + responseStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block runs on success and on failure, so the dialog is dismissed either
            // way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The body travels through responseStr, not the return value, so s in onPostExecute is
        // always null.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // A null or non-JSON body throws here and ends in one of the catch blocks, and both
            // show the server error alert.
            JSONObject object = new JSONObject(responseStr);
            System.out.println("REsponse on post"+responseStr);
            // A missing status counts as false and takes the else branch.
            if (object.optBoolean("status")) {
                JSONArray jsonArray = object.optJSONArray("data");

                // With status true, a missing or empty data array leaves the fragment untouched;
                // only a false status sends it null.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The cast throws if mContext is not an AppCompatActivity, and the generic
                    // catch then shows the alert.
                    Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                    if (currentFragment instanceof HomeFragment) {
                        ((HomeFragment) currentFragment).setSearchResponse(jsonArray, isListResult, isLoadPicture, isPromoOnly);
                    }
                }

            } else {
                Fragment currentFragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment) currentFragment).setSearchResponse(null, isListResult, isLoadPicture, isPromoOnly);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }

    }
}

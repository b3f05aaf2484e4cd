/*
 * Registers a device token for a user with the server in a background POST. The constructor falls
 * back to the application context when none is given and shows a progress dialog only when a
 * context was passed in. doInBackground builds the form body from its first two arguments, user id
 * then token, and keeps the reply in responseStr. onPostExecute parses the reply; on a parse error
 * it only logs, but on any other exception it shows the server error alert.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.app.faithappsrilanka.MyApplication;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceTokenTask extends AsyncTask<String, String, String> {
    Context mContext;
    String responseStr;
    TransparentProgressDialog progressDialog;

    public RegisterDeviceTokenTask(Context mContext) {
        // A null context is replaced so that getResources and the alert in onPostExecute still
        // have a context to use.
        if (mContext == null) {
            this.mContext = MyApplication.getInstance().getApplicationContext();
        } else {
            this.mContext = mContext;
        }
        // A dialog on the application context has no window token, so it is shown only for an
        // activity.
        progressDialog = new TransparentProgressDialog(this.mContext, false);
        if (mContext != null) progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        BufferedInputStream buffer;
        HttpURLConnection conn = null;
        DataOutputStream request;
        try {
            url = new URL("https://www.placefinder.example/service/device_token.php");

            try {
                conn = (HttpURLConnection) url.openConnection();
                // No connect or read timeout is set here, so the connection's defaults apply.
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                List<Pair<String, String>> params_request = new ArrayList<>();
                // execute must get at least two strings; with fewer, this line throws, the inner
                // catch logs it and nothing is sent.
                params_request.add(new Pair<>("user_id", params[0]));
                params_request.add(new Pair<>("device_token", params[1]));

                System.out.println(url+""+PrefUtils.getQuery(params_request));

                request = new DataOutputStream(conn.getOutputStream());
                request.writeBytes(PrefUtils.getQuery(params_request));
                request.flush();
                request.close();

                int HttpResult = conn.getResponseCode();

                // Codes of 400 and above are read from the error stream so their body is still
                // captured.
                if (HttpResult >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    buffer = new BufferedInputStream(conn.getErrorStream());
                } else {
                    buffer = new BufferedInputStream(conn.getInputStream());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(buffer));


                String line;

                StringBuffer stringBuffer = new StringBuffer();

                while ((line = br.readLine()) != null) {
                    stringBuffer.append(line).append('\r');
                }

                br.close();

                responseStr = stringBuffer.toString();

                Log.d("REgister token data::::", responseStr);
                System.out.println("Register ttoken data::::" + responseStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // When only the application context was available the dialog was never shown, so
            // isShowing is false and nothing is dismissed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // When the request failed and responseStr is null, this throws and one of the catch
            // blocks below handles it.
            JSONObject object = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);
            object.optBoolean("status");

        } catch (JSONException e) {
            // A body that is not JSON is only logged, with no alert.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception shows the server error alert on mContext, which may be the
            // application context.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }

    }
}

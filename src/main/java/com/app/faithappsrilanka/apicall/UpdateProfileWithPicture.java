/*
 * Sends the stored user's profile to user_profile_update.php, with the picture at imagePath (if
 * any) as the base64 "photo" field, and stores the user the server answers (photo_url now the
 * uploaded picture's URL). After registration (isRegister) it opens the main screen as
 * UpdateLoginInfoTask does; from the profile screen it says the profile is saved.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.faithappsrilanka.FaithAppMainActivity;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.UserProf;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateProfileWithPicture extends AsyncTask<String, String, String> {
    /**
     * mContext shows the dialogs and toasts and is cast to an activity after registration, so it
     * must be an activity, not the application context.
     */
    Context mContext;
    String imagePath;
    boolean isRegister;
    /**
     * Written in doInBackground and read in onPostExecute. If the request threw, it stays null,
     * and new JSONObject(null) then throws, which ends in the server-error dialog.
     */
    String responseStr;
    TransparentProgressDialog progressDialog;

    /**
     * The progress dialog is shown at construction, before execute, so the task must be built on
     * the UI thread. onPostExecute dismisses the dialog on both its success and error paths.
     */
    public UpdateProfileWithPicture(Context context, String imagePath, boolean isRegister) {
        this.mContext = context;
        this.imagePath = imagePath;
        this.isRegister = isRegister;
        progressDialog = new TransparentProgressDialog(mContext, false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            UserProf prof = PrefUtils.getCurrentUser(mContext);
            List<Pair<String, String>> postParameter = new ArrayList<>();
            postParameter.add(new Pair<>("user_id", String.valueOf(prof.getUser_id())));
            postParameter.add(new Pair<>("name", prof.getName()));
            postParameter.add(new Pair<>("email", prof.getEmail()));
            postParameter.add(new Pair<>("telephone_no", prof.getTelephone()));
            postParameter.add(new Pair<>("home_town", prof.getHome_town()));
            postParameter.add(new Pair<>("sex", prof.getSex()));
            postParameter.add(new Pair<>("dob", prof.getDob()));
            // Defaults to the empty string, so the "photo" field is sent on every request, empty
            // when no picture path is set.
            String photo = "";
            if (imagePath != null && !imagePath.equals("")) {
                InputStream in = new FileInputStream(imagePath);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads the whole file into memory in 8 KB chunks. read returns -1 at end of
                // stream, which stops the loop.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // NO_WRAP gives base64 text with no line breaks, so it travels as a single form
                // value.
                photo = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            }
            postParameter.add(new Pair<>("photo", photo));

            responseStr = ServiceCall.post("https://www.placesguide.example/app/service/user_profile_update.php", postParameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissed before parsing, so the spinner goes away whatever the response holds.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            JSONObject job = new JSONObject(responseStr);
            if (job.optBoolean("status")) {
                // The server's "data" object replaces the stored user, which brings in the new
                // photo_url. If "data" is missing, optJSONObject returns null and toString throws,
                // which leads to the server-error dialog.
                PrefUtils.setCurrentUser(new UserProf(job.optJSONObject("data").toString()), mContext);
                if (isRegister) {
                    // This cast needs the context to be an AppCompatActivity whenever isRegister
                    // is true.
                    AppCompatActivity activity = (AppCompatActivity) mContext;
                    // Carries this activity's intent extras over to the main screen, then finishes
                    // this one so back does not return to it.
                    activity.startActivity(new Intent(activity, FaithAppMainActivity.class).putExtras(activity.getIntent()));
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    Toast.makeText(mContext, "Profile updated", Toast.LENGTH_LONG).show();
                    // Refreshes the drawer header only when the profile screen runs inside the
                    // main activity.
                    if (mContext instanceof FaithAppMainActivity) {
                        ((FaithAppMainActivity) mContext).showUserInHeader();
                    }
                }
            } else {
                // Reached when "status" is false or absent. The server's "message" text is shown
                // as it is.
                PrefUtils.showAlertDialog(mContext, "Error", job.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}

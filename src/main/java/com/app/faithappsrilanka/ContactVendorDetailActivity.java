/*
 * Shows one contact record handed over by the caller, opens directions to the contact's GPS point,
 * and posts a remark for the record to the server. onCreate reads the record from the launching
 * Intent, fills the views from it, and wires the toolbar, the map icon and the update button. The
 * update button starts UpdateRemarkTask. That task posts the record id and the trimmed remark on a
 * background thread and keeps the raw reply in a field. onPostExecute reads that field on the main
 * thread, and when the status is true it closes the screen.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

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

public class ContactVendorDetailActivity extends AppCompatActivity {

    ImageView imgContactVendor,imgViewGpsOnMap;
    TextView txtName, txtTelephone,txtMessage,txtRemark,txtUpdatedDate,txtPostId  ;
    EditText edtRemarkContact;
    Button btnUpdateRemark;

    /**
     * Record shown by this screen, set once in onCreate from the "contact" extra; if the extra is
     * absent it stays null and the views keep their layout defaults.
     */
    ContactVendorModel contactVendorModel;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_vendor_detail_activity);

        // The caller must store a Serializable ContactVendorModel under the key "contact"; a
        // different Serializable type makes this cast throw ClassCastException.
        contactVendorModel = (ContactVendorModel) getIntent().getSerializableExtra("contact");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Details");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        // The toolbar arrow delegates to onBackPressed, so it and the system back button leave the
        // screen the same way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactVendorDetailActivity.this.onBackPressed();
            }
        });


        imgContactVendor = (ImageView) findViewById(R.id.imgContactVendor);
        txtName = (TextView) findViewById(R.id.txtName);
        txtTelephone = (TextView) findViewById(R.id.txtTelephone);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtRemark = (TextView) findViewById(R.id.txtRemark);
        txtUpdatedDate = (TextView) findViewById(R.id.txtUpdatedDate);
        txtPostId = (TextView) findViewById(R.id.txtPostId);
        imgViewGpsOnMap = (ImageView) findViewById(R.id.imgViewGpsOnMap);

        edtRemarkContact = (EditText) findViewById(R.id.edtRemarkContact);
        btnUpdateRemark = (Button) findViewById(R.id.btnUpdateRemark);


        if (contactVendorModel != null) {
            // Picasso loads the image asynchronously; a null or empty path skips the request, and
            // both that case and a failed load fall back to a random background colour from
            // PrefUtils so the slot is not left blank.
            if (contactVendorModel.getImage_path() != null && !contactVendorModel.getImage_path().equals("")) {
                Picasso.with(ContactVendorDetailActivity.this).load(contactVendorModel.getImage_path()).into(imgContactVendor, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        imgContactVendor.setBackgroundColor(PrefUtils.getRandomColor());
                    }
                });
            } else {
                imgContactVendor.setBackgroundColor(PrefUtils.getRandomColor());
            }


            txtName.setText(contactVendorModel.getName());


            txtTelephone.setText(contactVendorModel.getTel());
            txtMessage.setText(contactVendorModel.getMessage());
            txtRemark.setText(contactVendorModel.getRemarks_2());
            txtUpdatedDate.setText(contactVendorModel.getUpdate_date());
            // Post ids show as "NL" followed by the id zero-padded to eight digits, so "123"
            // becomes "NL00000123"; a null id shows "-", and a non-null id must parse as an int.
            String  postId = contactVendorModel.getPost_id() != null ? "NL" + String.format("%08d", Integer.valueOf(contactVendorModel.getPost_id())) : "-";
            txtPostId.setText(postId);

        }


        imgViewGpsOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // needs both the contact's GPS point and my current location
                if (contactVendorModel != null && contactVendorModel.getGps() != null && !contactVendorModel.getGps().equals("")
                        && PrefUtils.mLastLocation != null) {

                        // The start point is the location cached statically in PrefUtils, written
                        // as "latitude,longitude"; the contact's gps string is appended unchanged
                        // as the destination.
                        String sourceGps = PrefUtils.mLastLocation.getLatitude()+","+ PrefUtils.mLastLocation.getLongitude();
                        String map = "http://maps.google.com/maps?saddr="+sourceGps+"&daddr="+contactVendorModel.getGps();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
                        // Setting the package sends the directions URL straight to the Google Maps
                        // app instead of offering a chooser or a browser.
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                } else {
                    Toast.makeText(ContactVendorDetailActivity.this, "There No Gps Point Found for this contact", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnUpdateRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                UserProf userProf = PrefUtils.getCurrentUser(getApplicationContext());
                // The record's user_id is compared as a string with the signed-in user's numeric
                // id; when they match, the update is refused and no request is sent.
                if (contactVendorModel.getUser_id().equals(String.valueOf(userProf.getUser_id()))) {
                    Toast.makeText(ContactVendorDetailActivity.this, "you are not allowed to reply", Toast.LENGTH_SHORT).show();
                } else {
                    // Emptiness is decided by the trimmed text, so a remark made only of spaces is
                    // rejected and focus returns to the field.
                    if (edtRemarkContact.getText().equals("") || edtRemarkContact.getText().toString().trim().equals("")) {
                        edtRemarkContact.setError("Enter Remark");
                        edtRemarkContact.requestFocus();
                        return;
                    }


                    // Arguments are positional: index 0 is the record id and index 1 the trimmed
                    // remark, the order doInBackground reads them in.
                    new UpdateRemarkTask().execute(String.valueOf(contactVendorModel.getId()),edtRemarkContact.getText().toString().trim());
                }
            }
        });
    }


    /**
     * doInBackground always returns null, so the reply body reaches onPostExecute through
     * responseStr instead; it stays null if the request fails before the body is read.
     */
    class    UpdateRemarkTask   extends AsyncTask<String, String, String> {
        String  responseStr;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection conn = null;

            try {
                URL url = new URL("http://www.app-service.example/app/service/contact_vendor_edit.php");

                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The pairs go through PrefUtils.getQuery and are written as the raw POST body
                // under the keys id and remarks_2.
                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

                params.add(new Pair<String, String>("id", strings[0]));
                params.add(new Pair<String, String>("remarks_2", strings[1]));

                System.out.println(url + PrefUtils.getQuery(params));

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                wr.writeBytes(PrefUtils.getQuery(params));

                wr.flush();
                wr.close();


                int serverResponseCode = conn.getResponseCode();

                BufferedInputStream is;
                // Responses with a code of 400 or above carry their body on the error stream, so
                // reading it still passes the server's error reply on to onPostExecute.
                if (serverResponseCode >= 400) {
                    is = new BufferedInputStream(conn.getErrorStream());
                } else {
                    is = new BufferedInputStream(conn.getInputStream());
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                // Lines are joined back with '\r', which JSON parsing treats as whitespace, so the
                // body still parses.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();

                responseStr = response.toString();

                Log.d("Send Request", responseStr);
                System.out.println("Send Request:" + responseStr);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                System.out.println("REsponse on Send Request" + responseStr);
                JSONObject jsonObject = new JSONObject(responseStr);
                // optBoolean returns false when "status" is missing or cannot be read as a
                // boolean, so such replies count as failure and the screen stays open.
                if (!jsonObject.optBoolean("status")) {
                    PrefUtils.showAlertDialog(ContactVendorDetailActivity.this, "Error", getResources().getString(R.string.server_error));
                    return;
                }
                Toast.makeText(ContactVendorDetailActivity.this, "Remark Updated Successfully", Toast.LENGTH_SHORT).show();

                ContactVendorDetailActivity.this.finish();
            } catch (JSONException e) {
                e.printStackTrace();


            } catch (Exception e) {
                e.printStackTrace();
                PrefUtils.showAlertDialog(ContactVendorDetailActivity.this, "Error", getResources().getString(R.string.server_error));
            }

        }
    }

}

/*
 * Lets the user edit the enter and exit alert messages of the place passed in the "placeItem"
 * intent extra. onCreate fills the two fields from that place and checks on each button click that
 * neither is empty. It then starts UpdateMessageTask with the place id and both trimmed messages.
 * The task posts them as form fields on a background thread and keeps the raw reply in
 * responseStr. onPostExecute parses that reply and, when its "status" is true, shows a success
 * dialog whose Ok closes the activity.
 */
package com.app.faithappsrilanka;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

public class EditGeoMessageActivity extends AppCompatActivity {

    /**
     * Place being edited, taken from the intent extra; onCreate null-checks it before filling the
     * fields.
     */
    PlaceItem placeItem;
    Button btnEditGeoMessage;
    EditText edtEnterGeoMessage, edtExitGeoMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_geofence_activity);

        placeItem = (PlaceItem) getIntent().getSerializableExtra("placeItem");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Geo Alert Messages");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edtEnterGeoMessage = findViewById(R.id.edtEnterGeoMessage);
        edtExitGeoMessage = findViewById(R.id.edtExitGeoMessage);
        btnEditGeoMessage = findViewById(R.id.btnEditGeoMessage);

        // Each field is filled only when the place and its message are non-null; otherwise the
        // field keeps whatever the layout gives it.
        if (placeItem != null && placeItem.getGeo_enter_msg() != null) {
            edtEnterGeoMessage.setText(placeItem.getGeo_enter_msg());
        }
        if (placeItem != null && placeItem.getGeo_exit_msg() != null) {
            edtExitGeoMessage.setText(placeItem.getGeo_exit_msg());
        }

        btnEditGeoMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed before the test, so whitespace-only text counts as empty. The
                // enter field is checked first, so one click flags at most one field.
                if (edtEnterGeoMessage.getText().toString().trim().equals("")) {
                    edtEnterGeoMessage.requestFocus();
                    edtEnterGeoMessage.setError("Enter Geofence enter message");
                } else if (edtExitGeoMessage.getText().toString().trim().equals("")) {
                    edtExitGeoMessage.requestFocus();
                    edtExitGeoMessage.setError("Enter Geofence exit message");
                } else {
                    // Argument order is place id, enter message, exit message, matching indexes 0,
                    // 1 and 2 in doInBackground; the trimmed text is what gets sent.
                    new UpdateMessageTask().execute(String.valueOf(placeItem.getPlace_id()), edtEnterGeoMessage.getText().toString().trim(), edtExitGeoMessage.getText().toString().trim());
                }
            }
        });
    }

    /**
     * The progress dialog is built and shown in the constructor, which runs on the UI thread when
     * the task is created, before execute.
     */
    class UpdateMessageTask extends AsyncTask<String, String, String> {
        TransparentProgressDialog progressDialog = new TransparentProgressDialog(EditGeoMessageActivity.this, true);
        /**
         * Raw response body, filled by doInBackground and read by onPostExecute, since
         * doInBackground always returns null. It stays null when the request throws before the
         * body is read.
         */
        String responseStr;

        public UpdateMessageTask() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("http://www.geoservice.example/service/place_geo_edit.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Form fields in the order they are joined by PrefUtils.getQuery; the same string
                // is printed and then written as the POST body.
                List<Pair<String, String>> list = new ArrayList<>();
                list.add(new Pair("place_id", strings[0]));
                list.add(new Pair("geo_enter_msg", strings[1]));
                list.add(new Pair("geo_exit_msg", strings[2]));

                System.out.println(url + PrefUtils.getQuery(list));

                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the status.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(PrefUtils.getQuery(list));
                wr.flush();
                wr.close();

                // Error responses carry their body on the error stream
                InputStream inputStream;
                if (connection.getResponseCode() >= 400) {
                    inputStream = new BufferedInputStream(connection.getErrorStream());
                } else {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer result = new StringBuffer();
                String line = "";
                // readLine strips line breaks and each line gets a '\r' appended, so a two-line
                // body "a" and "b" becomes "a\rb\r"; JSON parsing treats the '\r' as whitespace.
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                    result.append('\r');
                }
                rd.close();
                responseStr = result.toString();
                Log.d("Splash data::::", responseStr);
                System.out.println("Splash data::::" + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs whether the request succeeds or throws, so the dialog is
                // dismissed and the connection released on both paths.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // When responseStr is null or not a JSON object, this throws and the catches below
                // swallow it. No dialog appears and the activity stays open.
                JSONObject jobj = new JSONObject(responseStr);
                System.out.println("REsponse on post" + responseStr);
                // optBoolean gives false when "status" is missing or not boolean-like; in that
                // case the user gets no message.
                if (jobj.optBoolean("status")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditGeoMessageActivity.this);
                    builder.setTitle("Success");
                    builder.setMessage("Geo Alert Message Updated Successfully");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Closes the editor only after the user acknowledges the success
                            // dialog.
                            finish();
                        }
                    });
                    builder.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/* Uploads a place's banner, map icon, QR image and five images (local files, base64), then closes the wizard. */
package com.app.faithappsrilanka.apicall;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import com.app.faithappsrilanka.PlaceItem;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubmitImageToServerTask extends AsyncTask<String, String, String> {
    /**
     * Any activity can start the upload; this is the one finished when it succeeds.
     */
    Activity mContext;
    PlaceItem placeItem;
    TransparentProgressDialog progressDialog;

    public SubmitImageToServerTask(Activity mContext, PlaceItem placeItem) {
        this.mContext = mContext;
        this.placeItem = placeItem;
        progressDialog = new TransparentProgressDialog(mContext, false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            List<Pair<String, String>> postParameter = new ArrayList<>();
            postParameter.add(new Pair<>("place_id", String.valueOf(placeItem.getPlace_id())));
            // place_id and unique_id are always sent, so the request goes out even when no file
            // qualifies and it carries no pictures.
            postParameter.add(new Pair<>("unique_id", placeItem.getUnique_id()));
            addFile(postParameter, "place_icon", placeItem.getPlace_icon());
            addFile(postParameter, "place_gps_icon", placeItem.getPlace_gps_icon());
            addFile(postParameter, "qrcode", placeItem.getQrcode_url());
            if (placeItem.getImageList() != null) {
                // At most five images are sent: with seven paths, i runs 0 to 4 and sends image1
                // to image5. A skipped slot keeps its number, so if the second path is a URL the
                // server gets image1 and image3 but no image2.
                for (int i = 0; i < placeItem.getImageList().size() && i < 5; i++) {
                    addFile(postParameter, "image" + (i + 1), placeItem.getImageList().get(i));
                }
            }
            return ServiceCall.post("https://www.placesguide.example/app/service/place_image_upload.php", postParameter);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Only a picture taken or made on the device is sent; a server URL or an empty slot stays as it is.
    void addFile(List<Pair<String, String>> postParameter, String name, String path) throws Exception {
        // null is tested first so startsWith never sees it; "http" also covers "https" URLs, and a
        // directory or a missing file is skipped too.
        if (path == null || path.equals("") || path.startsWith("http") || !new File(path).isFile()) {
            return;
        }
        // A read failure propagates to doInBackground's catch, so one unreadable file stops the
        // whole upload and ends in the error alert.
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        // NO_WRAP keeps the base64 text free of line breaks. The text is about 4/3 of the file
        // size, so a 3 MB picture becomes about 4 MB of form data.
        postParameter.add(new Pair<>(name, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            // Only status true closes the screen; a null response, unparsable text or status false
            // all fall through to the generic error alert, not the server's own message.
            if (new JSONObject(response).optBoolean("status")) {
                Toast.makeText(mContext, "Your place has been saved", Toast.LENGTH_SHORT).show();
                mContext.finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
    }
}

/* Stores the edited place (place_edit.php), then uploads its new pictures. */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.EditPlaceActivity;
import com.app.faithappsrilanka.PlaceItem;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditMyPlaceTask extends AsyncTask<String, String, String> {
    EditPlaceActivity mContext;
    PlaceItem placeItem;
    TransparentProgressDialog progressDialog;

    /**
     * The spinner is shown as soon as the task is constructed, before execute, so the task has to
     * be created on the UI thread; onPostExecute dismisses it whatever the outcome.
     */
    public EditMyPlaceTask(EditPlaceActivity mContext, PlaceItem placeItem) {
        this.mContext = mContext;
        this.placeItem = placeItem;
        progressDialog = new TransparentProgressDialog(mContext, false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // The pairs become the form body in this order. The keys are the names place_edit.php
        // reads, which differ from some PlaceItem getters: getCity_name is sent as "town", and
        // district and province are renamed the same way.
        try {
            List<Pair<String, String>> postParameter = new ArrayList<>();
            postParameter.add(new Pair<>("place_id", String.valueOf(placeItem.getPlace_id())));
            // The user id comes from the stored profile, read here on the background thread; if no
            // profile is stored, the resulting exception is caught below and the task returns
            // null.
            postParameter.add(new Pair<>("user_id", String.valueOf(PrefUtils.getCurrentUser(mContext).getUser_id())));
            postParameter.add(new Pair<>("subcat_id", placeItem.getSubcat_id()));
            postParameter.add(new Pair<>("place_name", placeItem.getPlace_name()));
            postParameter.add(new Pair<>("short_description", placeItem.getShort_description()));
            postParameter.add(new Pair<>("long_description", placeItem.getLong_description()));
            postParameter.add(new Pair<>("address", placeItem.getAddress()));
            postParameter.add(new Pair<>("town", placeItem.getCity_name()));
            postParameter.add(new Pair<>("district", placeItem.getDistrict_name()));
            postParameter.add(new Pair<>("province", placeItem.getProvince_name()));
            postParameter.add(new Pair<>("lat", placeItem.getLat()));
            postParameter.add(new Pair<>("lng", placeItem.getLng()));
            postParameter.add(new Pair<>("telephone", placeItem.getTelephone()));
            // The stored fax already carries its "94" prefix from place_add.
            postParameter.add(new Pair<>("fax", placeItem.getFax()));
            postParameter.add(new Pair<>("email", placeItem.getEmail()));
            postParameter.add(new Pair<>("website", placeItem.getWebsite()));
            postParameter.add(new Pair<>("expiry_dt", placeItem.getExpiry_dt()));
            postParameter.add(new Pair<>("is_promo", placeItem.getIs_promo()));
            postParameter.add(new Pair<>("keywords", placeItem.getKeywords()));
            postParameter.add(new Pair<>("tags", placeItem.getTags()));
            postParameter.add(new Pair<>("remarks", placeItem.getRemarks()));
            postParameter.add(new Pair<>("contact_person_name", placeItem.getContact_person_name()));
            postParameter.add(new Pair<>("contact_person_number", placeItem.getContact_person_number()));
            postParameter.add(new Pair<>("referred_person", placeItem.getReferred_person()));
            postParameter.add(new Pair<>("map_status", placeItem.getMapStatus()));
            // Place and package ids are numbers, so String.valueOf turns them into text, as every
            // form value must be a string.
            postParameter.add(new Pair<>("package_id", String.valueOf(placeItem.getPacakge_id())));
            return ServiceCall.post("https://www.placesguide.example/app/service/place_edit.php", postParameter);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including ServiceCall's IOException, yields null instead of a
            // response.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // The spinner is dismissed first, before an alert opens or the image task shows its own
        // spinner.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            // A null response makes the JSONObject constructor throw, so a failed request ends in
            // the catch with the generic server-error text; a parsed reply whose status is false
            // shows the server's own message instead.
            JSONObject job = new JSONObject(response);
            if (job.optBoolean("status")) {
                // Pictures are sent only after the text fields are accepted, with the same
                // activity, which SubmitImageToServerTask finishes once the upload succeeds.
                new SubmitImageToServerTask(mContext, placeItem).execute();
            } else {
                PrefUtils.showAlertDialog(mContext, "Error", job.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}

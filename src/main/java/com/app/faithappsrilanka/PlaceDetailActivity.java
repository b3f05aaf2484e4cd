/*
 * Detail screen of one place (extra "place", a PlaceItem): its fields, images and reviews, a new
 * review, favourite, a contact request to the owner and the map; the owner edits or deletes it.
 */
package com.app.faithappsrilanka;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.faithappsrilanka.apicall.DeleteMyPlaceTask;
import com.app.faithappsrilanka.apicall.GetPlaceImagesTask;
import com.app.faithappsrilanka.apicall.GetReviewListTask;
import com.app.faithappsrilanka.apicall.ServiceCall;
import com.app.faithappsrilanka.apicall.SubmitReviewTask;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One nested ServerTask carries the click, detail, favorite and contact calls, tagged with a
 * request code so that onServerAnswer knows how to read each answer. Images, reviews, review
 * submission and deletion go through separate task classes that call back into the public methods
 * here.
 */
public class PlaceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to ServerTask and back to onServerAnswer. CLICK has no branch there, so
     * its answer is ignored.
     */
    static final int DETAIL = 0, FAVORITE = 1, CONTACT = 2, CLICK = 3;

    PlaceItem placeItem;
    UserProf userProf;
    TextView txtPlaceName, txtPlaceDetail;
    ImageView imgPlaceIcon, imgQrCode;
    LinearLayout linPlaceImages, linReviews, linContactOwner, linOwner;
    EditText edtReview, edtContactMessage;
    RatingBar ratingReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail_activity);
        // The extra must hold a PlaceItem. It is replaced by the server's copy when a successful
        // DETAIL answer arrives.
        placeItem = (PlaceItem) getIntent().getSerializableExtra("place");
        // Used below without a null check, so a current user must be stored before this screen
        // opens.
        userProf = PrefUtils.getCurrentUser(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPlaceName = findViewById(R.id.txtPlaceName);
        txtPlaceDetail = findViewById(R.id.txtPlaceDetail);
        imgPlaceIcon = findViewById(R.id.imgPlaceIcon);
        imgQrCode = findViewById(R.id.imgQrCode);
        linPlaceImages = findViewById(R.id.linPlaceImages);
        linReviews = findViewById(R.id.linReviews);
        linContactOwner = findViewById(R.id.linContactOwner);
        linOwner = findViewById(R.id.linOwner);
        edtReview = findViewById(R.id.edtReview);
        edtContactMessage = findViewById(R.id.edtContactMessage);
        ratingReview = findViewById(R.id.ratingReview);
        // All seven buttons share onClick, which branches on the view id.
        int[] buttons = {R.id.btnViewOnMap, R.id.btnFavorite, R.id.btnContactOwner, R.id.btnEditPlace,
                R.id.btnEditGeoMessage, R.id.btnDeletePlace, R.id.btnSubmitReview};
        for (int id : buttons) {
            ((Button) findViewById(id)).setOnClickListener(this);
        }

        // Fields from the Intent show at once, and onResume then asks the server for the current
        // data.
        showPlace();
        String placeId = String.valueOf(placeItem.getPlace_id());
        String userId = String.valueOf(userProf.getUser_id());
        // The view is recorded once per creation of the screen, not on each resume.
        new ServerTask(CLICK).execute("http://api.example/app/service/user_click_add.php", "user_id", userId, "place_id", placeId);
        new GetPlaceImagesTask(this).execute(placeId);
        new GetReviewListTask(this).execute(placeId, userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the edit screens reloads the place and the owner
        // or visitor controls.
        new ServerTask(DETAIL).execute("http://www.api-host.example/app/service/place_detail.php",
                "place_id", String.valueOf(placeItem.getPlace_id()), "user_id", String.valueOf(userProf.getUser_id()));
    }

    /**
     * Rebuilds the whole detail text from placeItem. It is called at creation and again after each
     * successful DETAIL answer.
     */
    void showPlace() {
        getSupportActionBar().setTitle(placeItem.getPlace_name());
        txtPlaceName.setText(placeItem.getPlace_name());
        StringBuilder sb = new StringBuilder();
        addLine(sb, "Unique Id", placeItem.getUnique_id());
        addLine(sb, "Category", placeItem.getCat_name());
        addLine(sb, "Address", placeItem.getAddress());
        addLine(sb, "Town", placeItem.getCity_name());
        addLine(sb, "District", placeItem.getDistrict_name());
        addLine(sb, "Province", placeItem.getProvince_name());
        addLine(sb, "Telephone", placeItem.getTelephone());
        addLine(sb, "Fax", placeItem.getFax());
        addLine(sb, "Email", placeItem.getEmail());
        addLine(sb, "Website", placeItem.getWebsite());
        addLine(sb, "Description", placeItem.getLong_description());
        // short_description holds the form-field values as "fieldId:value;fieldId:value"
        if (placeItem.getShort_description() != null) {
            for (String pair : placeItem.getShort_description().split(";")) {
                // The split is made only at the first colon, so values may contain colons:
                // "12:Mass at 6:30" gives field 12 and value "Mass at 6:30". Pairs without a colon
                // are skipped.
                String[] data = pair.split(":", 2);
                if (data.length == 2) {
                    InputFormField field = null;
                    try {
                        // A non-numeric id is caught and leaves field null, so, as with an id that
                        // has no form field, the raw id is used as the label.
                        field = PrefUtils.getFormDataById(Integer.parseInt(data[0].trim()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    addLine(sb, field != null ? field.getName() : data[0], data[1]);
                }
            }
        }
        if ("1".equals(placeItem.getIs_promo())) {
            addLine(sb, getString(R.string.promotion), "until " + placeItem.getExpiry_dt());
        }
        // The package name is looked up from the stored package list by the place's package id.
        addLine(sb, "Package", PrefUtils.getPackageItemById(placeItem.getPacakge_id()).getPkg_name());
        // trim drops the newline that the last addLine leaves at the end.
        txtPlaceDetail.setText(sb.toString().trim());
        loadImage(placeItem.getPlace_icon(), imgPlaceIcon);
        loadImage(placeItem.getQrcode_url(), imgQrCode);
    }

    /**
     * Null, empty and whitespace-only values are left out, so absent fields leave no empty labels.
     */
    private void addLine(StringBuilder sb, String label, String value) {
        if (value != null && !value.trim().equals("")) {
            sb.append(label).append(": ").append(value).append('\n');
        }
    }

    private void loadImage(String url, ImageView imageView) {
        if (url != null && !url.equals("")) {
            Picasso.with(this).load(url).into(imageView);
        }
    }

    /**
     * Clears earlier thumbnails first. A null array shows a no-images text instead.
     */
    public void updateImageAfterTask(JSONArray jsonArray) {
        linPlaceImages.removeAllViews();
        if (jsonArray == null) {
            TextView txtNoImages = new TextView(this);
            txtNoImages.setText(R.string.pd_no_images);
            linPlaceImages.addView(txtNoImages);
            return;
        }
        // Thumbnails are 120 dp converted to pixels, so at density 2.0 each one is 240 × 240.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < jsonArray.length(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(jsonArray.optJSONObject(i).optString("image_path"));
            linPlaceImages.addView(imageView, new LinearLayout.LayoutParams(size, size));
            loadImage(jsonArray.optJSONObject(i).optString("image_path"), imageView);
        }
    }

    /**
     * Clears earlier reviews first, so a reload after a submit does not duplicate rows. A null
     * array shows a no-reviews text.
     */
    public void reviewResponseFromServer(JSONArray jsonArray) {
        linReviews.removeAllViews();
        if (jsonArray == null) {
            TextView txtNoReviews = new TextView(this);
            txtNoReviews.setText(R.string.pd_no_reviews);
            linReviews.addView(txtNoReviews);
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject review = jsonArray.optJSONObject(i);
            TextView txtReview = new TextView(this);
            txtReview.setPadding(0, 8, 0, 8);
            // Each review becomes one text block: the name with its rating out of 5, then the
            // review text, then its creation time.
            txtReview.setText(review.optString("name") + " (" + review.optString("rating") + "/5)\n"
                    + review.optString("review") + "\n" + review.optString("create_at"));
            linReviews.addView(txtReview);
        }
    }

    /**
     * After a successful submit the form is reset and the reviews are fetched again, so the new
     * review appears.
     */
    public void reviewSubmittedStatus(boolean status) {
        if (status) {
            edtReview.setText("");
            ratingReview.setRating(0);
            Toast.makeText(this, R.string.pd_review_submitted, Toast.LENGTH_SHORT).show();
            new GetReviewListTask(this).execute(String.valueOf(placeItem.getPlace_id()), String.valueOf(userProf.getUser_id()));
        } else {
            PrefUtils.showAlertDialog(this, "Error", getString(R.string.pd_review_not_submitted));
        }
    }

    /**
     * A successful delete closes the screen. A failure keeps it open with an error dialog.
     */
    public void deletePlaceStatus(boolean status) {
        if (status) {
            Toast.makeText(this, R.string.pd_place_deleted, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            PrefUtils.showAlertDialog(this, "Error", getString(R.string.pd_place_not_deleted));
        }
    }

    @Override
    public void onClick(View v) {
        String placeId = String.valueOf(placeItem.getPlace_id());
        String userId = String.valueOf(userProf.getUser_id());
        switch (v.getId()) {
            case R.id.btnViewOnMap:
                // The extra key differs by screen: "placeItem" for the geo-message editor and
                // "place" for the map and place editor.
                openScreen(MapExplorerActivity.class, "place");
                break;
            case R.id.btnEditPlace:
                openScreen(EditPlaceActivity.class, "place");
                break;
            case R.id.btnEditGeoMessage:
                openScreen(EditGeoMessageActivity.class, "placeItem");
                break;
            case R.id.btnFavorite:
                // The favorite flag is sent as "1". The result is shown by onServerAnswer.
                new ServerTask(FAVORITE).execute("http://www.app-service.example/app/service/user_favorite_add.php",
                        "user_id", userId, "place_id", placeId, "favorite", "1");
                break;
            case R.id.btnContactOwner:
                String message = edtContactMessage.getText().toString().trim();
                // An empty message is not sent. The field shows an error and takes focus instead.
                if (message.equals("")) {
                    edtContactMessage.requestFocus();
                    edtContactMessage.setError(getString(R.string.pd_enter_message));
                    break;
                }
                // GPS is sent as "latitude,longitude" from the last known location, or as an empty
                // string while none is known.
                String gps = PrefUtils.mLastLocation == null ? ""
                        : PrefUtils.mLastLocation.getLatitude() + "," + PrefUtils.mLastLocation.getLongitude();
                new ServerTask(CONTACT).execute("http://www.app-service.example/app/service/contact_vendor_add.php",
                        "user_id", userId, "post_id", placeId, "name", userProf.getName(),
                        "tel", userProf.getTelephone(), "message", message, "gps", gps);
                break;
            case R.id.btnSubmitReview:
                String review = edtReview.getText().toString().trim();
                if (review.equals("")) {
                    edtReview.requestFocus();
                    edtReview.setError(getString(R.string.pd_enter_review));
                    break;
                }
                // The star rating is truncated to a whole number, so 3.5 stars is sent as 3.
                new SubmitReviewTask(this).execute(placeId, userId, review, String.valueOf((int) ratingReview.getRating()));
                break;
            case R.id.btnDeletePlace:
                // Deletion runs only after the user confirms. DeleteMyPlaceTask then reports back
                // through deletePlaceStatus.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.pd_delete_place_confirm)
                        .setPositiveButton(R.string.pd_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteMyPlaceTask(PlaceDetailActivity.this).execute(String.valueOf(placeItem.getPlace_id()));
                            }
                        })
                        .setNegativeButton(R.string.pd_no, null)
                        .show();
                break;
        }
    }

    /**
     * Passes the current placeItem, which after a DETAIL answer is the server's copy, and slides
     * the new screen in.
     */
    private void openScreen(Class<?> screen, String extra) {
        Intent intent = new Intent(this, screen);
        intent.putExtra(extra, placeItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.back_slide_out);
    }

    /**
     * A missing or unparseable answer arrives as an empty object, so status reads false. For
     * DETAIL that changes nothing; for favorite or contact an error dialog shows the generic
     * server error.
     */
    void onServerAnswer(int what, JSONObject answer) {
        boolean status = answer.optBoolean("status");
        if (what == DETAIL && status) {
            JSONObject data = answer.optJSONObject("data");
            // The server's data replaces the Intent's copy, so later actions and screens use its
            // fields.
            placeItem = new PlaceItem(data.toString());
            // Ownership is decided by the user_id in the fresh data. The owner sees the edit and
            // delete controls, and everyone else sees the contact form.
            boolean isOwner = data.optInt("user_id") == userProf.getUser_id();
            linOwner.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            linContactOwner.setVisibility(isOwner ? View.GONE : View.VISIBLE);
            showPlace();
        } else if ((what == FAVORITE || what == CONTACT) && !status) {
            PrefUtils.showAlertDialog(this, "Error", answer.optString("message", getString(R.string.server_error)));
        } else if (what == FAVORITE) {
            Toast.makeText(this, R.string.pd_favorite_added, Toast.LENGTH_SHORT).show();
        } else if (what == CONTACT) {
            edtContactMessage.setText("");
            Toast.makeText(this, R.string.pd_request_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Posts args[1..] as name/value pairs to the URL args[0] and hands the JSON answer to onServerAnswer. */
    class ServerTask extends AsyncTask<String, Void, String> {
        final int what;

        ServerTask(int what) {
            this.what = what;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<Pair<String, String>> params = new ArrayList<>();
                // Pairs args[1] with args[2], args[3] with args[4], and so on, so an odd trailing
                // value is dropped. With six values after the URL, i takes 1, 3 and 5.
                for (int i = 1; i + 1 < args.length; i += 2) {
                    params.add(new Pair<>(args[i], args[i + 1]));
                }
                // Any exception here turns into a null response.
                return ServiceCall.post(args[0], params);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            JSONObject answer;
            try {
                // A null or non-JSON response falls back to an empty object, so onServerAnswer
                // always receives an object.
                answer = new JSONObject(response);
            } catch (Exception e) {
                answer = new JSONObject();
            }
            onServerAnswer(what, answer);
        }
    }
}

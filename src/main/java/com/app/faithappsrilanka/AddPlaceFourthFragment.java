/*
 * Fourth page of a multi-page form for publishing a place, hosted by PublishNewPlaceActivity,
 * whose PLACEITEM object every page reads and writes. When the view is built, the text fields and
 * any saved QR image are restored from PLACEITEM, and setFourthData copies edits back into it. The
 * generate button builds QR text from the place's fields, renders it as a bitmap and saves it as a
 * PNG. The saved file's path is what enables the submit button. Submit checks connectivity and all
 * four page validators, then hands PLACEITEM to SubmitNewPlaceTask.
 */
package com.app.faithappsrilanka;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.apicall.SubmitNewPlaceTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class AddPlaceFourthFragment extends Fragment {
    /**
     * These stay null until onCreateView runs initializeView, which is why setFourthData
     * null-checks each one.
     */
    EditText edtKeywords, edtTags, edtReamrk, edtContactPersonName, edtContactPersonNumber, edtReferPersonName;
    Button btnGenerateQr, btnSubmitPlace;
    ImageView imgBarcode;

    /**
     * An empty or null value means no QR image has been saved yet; this gates both setQrcode_url
     * and the submit button's enabled state.
     */
    String qrImagePath = "";

    /**
     * Side length in pixels requested from the QR writer, also used as the row stride in
     * encodeAsBitmap.
     */
    public static final int WIDTH = 500;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_fourthpage, container, false);
        initializeView(view);

        btnGenerateQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves this page's fields into PLACEITEM before the checks read it; with no QR
                // path yet, it also leaves submit disabled.
                setFourthData();
                PlaceItem item = ((PublishNewPlaceActivity) getActivity()).PLACEITEM;
                if (item != null) {
                    if (TextUtils.isEmpty(item.getPlace_name())) {
                        PrefUtils.showSnackbarForErrorOrSuccess(btnGenerateQr, "Please enter place name in page one", false);
                    } else if (TextUtils.isEmpty(item.getTelephone())) {
                        PrefUtils.showSnackbarForErrorOrSuccess(btnGenerateQr, "Please enter telephone in page three", false);
                    } else {
                        // The QR image is generated first so that qrImagePath is set; the second
                        // setFourthData stores that path on PLACEITEM and enables the submit
                        // button.
                        generateNewBarCode();
                        setFourthData();
                    }
                } else {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnGenerateQr, "Please fill all detail first", false);
                }
            }
        });
        btnSubmitPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain short-circuits: if offline, no validator runs, and the first
                // failing page stops the later validators from being called.
                if (checkConnection() &&
                        ((PublishNewPlaceActivity) getActivity()).isValidFirstPage()
                        && ((PublishNewPlaceActivity) getActivity()).isValidSecondPage()
                        && ((PublishNewPlaceActivity) getActivity()).isValidThirdPage()
                        && ((PublishNewPlaceActivity) getActivity()).isValidFourthPage()) {
                    // A null or empty city is replaced by "0" before submitting.
                    if (((PublishNewPlaceActivity) getActivity()).PLACEITEM.getCity_name() == null
                            || ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getCity_name().equals("")) {
                        ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setCity_name("0");
                    }
                    new SubmitNewPlaceTask((PublishNewPlaceActivity) getActivity(), ((PublishNewPlaceActivity) getActivity()).PLACEITEM).execute();
                }

            }
        });
        return view;
    }

    /**
     * Shows the snackbar only when offline, passing the false result as its success flag.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            PrefUtils.showSnackbarForErrorOrSuccess(btnSubmitPlace, "Sorry! Not connected to internet", isConnected);
        }
        return isConnected;
    }

    private void initializeView(View view) {

        imgBarcode = (ImageView) view.findViewById(R.id.imgBarcode);
        btnGenerateQr = (Button) view.findViewById(R.id.btnGenerateQr);
        btnSubmitPlace = (Button) view.findViewById(R.id.btnSubmitPlace);

        edtKeywords = (EditText) view.findViewById(R.id.edtKeywords);
        edtTags = (EditText) view.findViewById(R.id.edtTags);
        edtReamrk = (EditText) view.findViewById(R.id.edtReamrk);

        edtContactPersonName = (EditText) view.findViewById(R.id.edtContactPersonName);
        edtContactPersonNumber = (EditText) view.findViewById(R.id.edtContactPersonNumber);
        edtReferPersonName = (EditText) view.findViewById(R.id.edtReferPersonName);

        // Prefilling from PLACEITEM restores earlier input when this page's view is recreated.
        edtKeywords.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getKeywords());
        edtTags.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getTags());
        edtReamrk.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getRemarks());


        edtContactPersonName.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getContact_person_name());
        edtContactPersonNumber.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getContact_person_number());
        edtReferPersonName.setText(((PublishNewPlaceActivity) getActivity()).PLACEITEM.getReferred_person());


        // A path saved earlier reloads the image from that file; fit() scales it to the
        // ImageView's size.
        qrImagePath = ((PublishNewPlaceActivity) getActivity()).PLACEITEM.getQrcode_url();
        if (qrImagePath != null && !qrImagePath.equals("")) {
            Picasso.with(getActivity()).load(new File(qrImagePath)).fit().into(imgBarcode);
        }
    }

    private void SaveImage(Bitmap finalBitmap) {

        // Files go under faithapp/qr_code in the external storage root; mkdirs' result is ignored,
        // so an existing folder is fine.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/faithapp/qr_code/");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // n falls in 0..9999, so for example n = 42 gives "Image-42.png".
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".png";
        File file = new File(myDir, fname);
        // A file already holding that name is deleted and then written anew.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The path is recorded only once the file is written.
            qrImagePath = file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the trimmed text of each existing field into PLACEITEM, then sets submit enabled
     * exactly when a QR path is present.
     */
    void setFourthData() {
        try {
            System.out.println("Destroy Fourth...............");
            if (edtKeywords != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setKeywords(edtKeywords.getText().toString().trim());
            }
            if (edtTags != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setTags(edtTags.getText().toString().trim());
            }
            if (edtReamrk != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setRemarks(edtReamrk.getText().toString().trim());
            }
            if (edtContactPersonName != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setContact_person_name(edtContactPersonName.getText().toString().trim());
            }
            if (edtContactPersonNumber != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setContact_person_number(edtContactPersonNumber.getText().toString().trim());
            }
            if (edtReferPersonName != null) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setReferred_person(edtReferPersonName.getText().toString().trim());
            }
            // Only a non-empty path is written, so a previously stored QR URL is never cleared
            // here.
            if (qrImagePath != null && !qrImagePath.equals("")) {
                ((PublishNewPlaceActivity) getActivity()).PLACEITEM.setQrcode_url(qrImagePath);
            }

            if (btnSubmitPlace != null) {
                if (qrImagePath != null && !qrImagePath.equals("")) {
                    btnSubmitPlace.setEnabled(true);
                } else {
                    btnSubmitPlace.setEnabled(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This builds the QR text from the store link plus whichever place fields are non-empty. For
     * example, a name "A" with telephone "1" gives "<link> A Telephone: 1 ", with a unique id
     * segment after the link when one is set.
     */
    void generateNewBarCode() {

        // When PLACEITEM is null, this empty string is what gets encoded.
        String barCodeString = "";
        PlaceItem placeItem = ((PublishNewPlaceActivity) getActivity()).PLACEITEM;
        if (placeItem != null) {

            barCodeString = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " ";

            // Only null is checked here, so an empty id still adds "Unique Id:, ".
            if (placeItem.getUnique_id() != null) {
                barCodeString = barCodeString + "Unique Id:" + placeItem.getUnique_id() + ", ";
            }
            if (placeItem.getPlace_name() != null && !placeItem.getPlace_name().equals("")) {
                barCodeString = barCodeString + placeItem.getPlace_name() + " ";
            }
            if (placeItem.getAddress() != null && !placeItem.getAddress().equals("")) {
                barCodeString = barCodeString + placeItem.getAddress() + " ";
            }
            if (placeItem.getTelephone() != null && !placeItem.getTelephone().equals("")) {
                barCodeString = barCodeString + "Telephone: " + placeItem.getTelephone() + " ";
            }
            if (placeItem.getFax() != null && !placeItem.getFax().equals("")) {
                barCodeString = barCodeString + "Fax: " + placeItem.getFax() + " ";
            }

            if (placeItem.getWebsite() != null && !placeItem.getWebsite().equals("")) {
                // Website is the last field and gets no trailing space.
                barCodeString = barCodeString + "Website: " + placeItem.getWebsite();
            }
        }

        try {
            // A null bitmap here means the text could not be encoded; SaveImage then calls
            // compress on null, which throws inside its catch, and qrImagePath is left as it was.
            Bitmap bitmap = encodeAsBitmap(barCodeString);
            imgBarcode.setImageBitmap(bitmap);
            SaveImage(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes contents as a WIDTH×WIDTH QR BitMatrix and paints each set module black and each
     * unset module white into an ARGB_8888 bitmap.
     */
    Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so with w = 500, point (3, 2) lands at index 2·500 + 3
            // = 1003.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Both colours are looked up from resources for every pixel, using the fragment's
                // activity as the Context.
                pixels[offset + x] = result.get(x, y) ? ContextCompat.getColor(getActivity(), R.color.black) : ContextCompat.getColor(getActivity(), R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride is WIDTH, which equals w only while the writer returns a matrix of exactly
        // WIDTH columns; otherwise setPixels reads the wrong rows.
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }

}

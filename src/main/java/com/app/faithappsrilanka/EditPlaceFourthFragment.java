/*
 * Provides the fourth page of the place-editing flow, which works on the shared PLACEITEM held by
 * EditPlaceActivity. On creation it fills the keyword, tag, remark and contact fields from
 * PLACEITEM and shows any stored QR image. The QR button first checks for a place name and
 * telephone, then builds a text from the place fields, encodes it as a QR bitmap, shows it and
 * writes it to storage as a PNG. It then copies the fields and the image path back into PLACEITEM.
 * The submit button sends PLACEITEM with EditMyPlaceTask only when the device is online and all
 * four pages pass the activity's validation.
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

import com.app.faithappsrilanka.apicall.EditMyPlaceTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class EditPlaceFourthFragment extends Fragment {

    EditText edtKeywords, edtTags, edtReamrk,
            edtContactPersonName, edtContactPersonNumber, edtReferPersonName;

    Button btnGenerateQr, btnSubmitPlace;

    ImageView imgBarcode;

    /**
     * Holds either a remote URL read from PLACEITEM or the absolute path of a file written by
     * SaveImage; null or empty means there is no QR yet, and setFourthData then disables submit.
     */
    String qrImagePath = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_place_fourthpage, container, false);
        initializeView(view);

        btnGenerateQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PLACEITEM is read from the host activity on every click, so values that earlier
                // pages have stored through their setters are seen here.
                PlaceItem PLACEITEM = ((EditPlaceActivity) getActivity()).PLACEITEM;
                if (PLACEITEM != null) {
                    if (TextUtils.isEmpty(PLACEITEM.getPlace_name())) {
                        PrefUtils.showSnackbarForErrorOrSuccess(btnGenerateQr, "Please enter place name in page one", false);
                    } else if (TextUtils.isEmpty(PLACEITEM.getTelephone())) {
                        PrefUtils.showSnackbarForErrorOrSuccess(btnGenerateQr, "Please enter telephone in page three", false);
                    } else {
                        // The QR is generated before setFourthData so that SaveImage has already
                        // updated qrImagePath when it is copied into PLACEITEM and used to enable
                        // submit.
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
                // The && chain short-circuits: connectivity is checked first, then pages one to
                // four in order, stopping at the first failure, so the task is only started when
                // every check passes.
                if (checkConnection() &&
                        ((EditPlaceActivity) getActivity()).isValidFirstPage() &&
                        ((EditPlaceActivity) getActivity()).isValidSecondPage() &&
                        ((EditPlaceActivity) getActivity()).isValidThirdPage() &&
                        ((EditPlaceActivity) getActivity()).isValidFourthPage()) {
                    // The task gets the shared PLACEITEM, so it sends whatever each page last
                    // wrote into it.
                    new EditMyPlaceTask((EditPlaceActivity) getActivity(), ((EditPlaceActivity) getActivity()).PLACEITEM).execute();
                }
            }
        });
        return view;
    }

    /**
     * When offline, shows an error snackbar (the false flag) anchored on the submit button and
     * returns false.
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

        //Setting data form place model
        edtKeywords.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getKeywords());
        edtTags.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getTags());
        edtReamrk.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getRemarks());
        edtContactPersonName.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getContact_person_name());
        edtContactPersonNumber.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getContact_person_number());
        edtReferPersonName.setText(((EditPlaceActivity) getActivity()).PLACEITEM.getReferred_person());

        // The stored QR reference may be a server URL or a local file path left by an earlier
        // SaveImage.
        qrImagePath = ((EditPlaceActivity) getActivity()).PLACEITEM.getQrcode_url();

        // A null or empty reference leaves the image view as the layout defines it.
        if (qrImagePath != null && !qrImagePath.equals("")) {
            // Any value containing "http" is loaded as a URL, and anything else as a local file;
            // for example "/storage/.../faithapp/qr_code/Image-42.png" goes through the File
            // branch.
            if (qrImagePath.contains("http")) {
                Picasso.with(getActivity()).load(qrImagePath).fit().into(imgBarcode);
            } else {
                Picasso.with(getActivity()).load(new File(qrImagePath)).fit().into(imgBarcode);
            }
        }
    }


    /**
     * Writes the QR bitmap as a PNG under faithapp/qr_code on external storage and points
     * qrImagePath at it once written; a failed write leaves qrImagePath as it was.
     */
    private void SaveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/faithapp/qr_code/");
        // The mkdirs result is ignored; it is false when the directory already exists, which is
        // harmless here.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // nextInt(10000) yields 0 to 9999, so a draw of 42 gives the name "Image-42.png".
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".png";
        File file = new File(myDir, fname);
        // An existing file with the same random name is deleted and then replaced by the new
        // image.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            qrImagePath = file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is null-checked because the views are only assigned in initializeView, and its
     * trimmed text is written into PLACEITEM.
     */
    void setFourthData() {

        System.out.println("Destroy Fourth...............");
        if (edtKeywords != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setKeywords(edtKeywords.getText().toString().trim());
        }
        if (edtTags != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setTags(edtTags.getText().toString().trim());
        }
        if (edtReamrk != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setRemarks(edtReamrk.getText().toString().trim());
        }

        if (edtContactPersonName != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setContact_person_name(edtContactPersonName.getText().toString().trim());
        }
        if (edtContactPersonNumber != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setContact_person_number(edtContactPersonNumber.getText().toString().trim());
        }
        if (edtReferPersonName != null) {
            ((EditPlaceActivity) getActivity()).PLACEITEM.setReferred_person(edtReferPersonName.getText().toString().trim());
        }
        // An empty path does not overwrite a QR URL that PLACEITEM already holds.
        if (qrImagePath != null && !qrImagePath.equals(""))
            ((EditPlaceActivity) getActivity()).PLACEITEM.setQrcode_url(qrImagePath);


        // Submit is enabled only while a QR path is known, and it is re-evaluated on every call.
        if (btnSubmitPlace != null) {
            if (qrImagePath != null && !qrImagePath.equals("")) {
                btnSubmitPlace.setEnabled(true);
            } else {
                btnSubmitPlace.setEnabled(false);
            }

        }
    }


    //Genrate new qrcode on the basis of current values entered
    void generateNewBarCode() {
        PlaceItem PLACEITEM = ((EditPlaceActivity) getActivity()).PLACEITEM;
        String barCodeString = "";

        // If PLACEITEM is null, barCodeString stays empty and is still passed to the encoder.
        if (PLACEITEM != null) {
            // The text starts with the store link for this app's package, and each non-empty field
            // adds a label and a trailing space; for example unique id "U1", name "St Mary" and
            // telephone "011" give "...id=<package> Unique Id:U1, St Mary Telephone: 011 ".
            barCodeString = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " ";
            // Unique id is added whenever it is non-null, even if empty, unlike the fields below.
            if (PLACEITEM.getUnique_id() != null)
                barCodeString = barCodeString + "Unique Id:" + PLACEITEM.getUnique_id() + ", ";
            if (PLACEITEM.getPlace_name() != null && !PLACEITEM.getPlace_name().equals("")) {
                barCodeString = barCodeString + PLACEITEM.getPlace_name() + " ";
            }
            if (PLACEITEM.getAddress() != null && !PLACEITEM.getAddress().equals("")) {
                barCodeString = barCodeString + PLACEITEM.getAddress() + " ";
            }
            if (PLACEITEM.getTelephone() != null && !PLACEITEM.getTelephone().equals("")) {
                barCodeString = barCodeString + "Telephone: " + PLACEITEM.getTelephone() + " ";
            }
            if (PLACEITEM.getFax() != null && !PLACEITEM.getFax().equals("")) {
                barCodeString = barCodeString + "Fax: " + PLACEITEM.getFax() + " ";
            }
            if (PLACEITEM.getWebsite() != null && !PLACEITEM.getWebsite().equals("")) {
                // Website is appended last and without a trailing space.
                barCodeString = barCodeString + "Website: " + PLACEITEM.getWebsite();
            }
        }

        try {
            // encodeAsBitmap returns null on IllegalArgumentException, and that null is passed on
            // to the image view and SaveImage, whose write then fails.
            Bitmap bitmap = encodeAsBitmap(barCodeString);
            imgBarcode.setImageBitmap(bitmap);
            SaveImage(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requested width and height, in pixels, of the QR code matrix.
     */
    public static final int WIDTH = 500;

    /**
     * Encodes the text as a QR matrix and turns each set module into the black colour resource and
     * each unset module into white, producing an ARGB_8888 bitmap.
     */
    Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents,
                    BarcodeFormat.QR_CODE,
                    WIDTH, WIDTH, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so with w = 500 the point x = 3, y = 2 lands at index
            // 1003.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? ContextCompat.getColor(getActivity(), R.color.black) : ContextCompat.getColor(getActivity(), R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        return bitmap;
    }
}

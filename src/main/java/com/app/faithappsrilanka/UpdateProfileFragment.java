/*
 * Lets the signed-in user edit their stored profile and pick a new picture. setData fills the form
 * from PrefUtils' current user, and the save button checks the fields, writes them back to that
 * user and starts UpdateProfileWithPicture. A picture goes from chooseImageDialog through the
 * camera or gallery to onActivityResult, then to resizeImageTask's background decode, then to
 * saveBitmapResized, which writes a new JPEG and shows it. profileImagePath is the state shared by
 * all of these: setImageUri overwrites it whenever it makes a file name, and pathBeforeCamera
 * holds the earlier value so a cancelled capture can restore it.
 */
package com.app.faithappsrilanka;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.apicall.UpdateProfileWithPicture;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateProfileFragment extends Fragment {
    TransparentProgressDialog progressDialog;

    CircleImageView imgProfileLogo;
    EditText input_name,input_email,input_town,input_telephone;
    Spinner spinnerDate;
    RadioGroup genderGroup;
    Button btnUserRegister;
    /**
     * Stays empty until a picture is picked or a camera file name is made; whatever it holds when
     * the user saves is the path handed to the upload task.
     */
    String profileImagePath="";
    /**
     * Snapshot of profileImagePath taken just before the camera opens, because setImageUri
     * replaces the path even if the user then cancels.
     */
    String pathBeforeCamera="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.update_profile_fragment, null);
        // Must run before the listeners below are set, since it assigns every view field and fills
        // the form through setData.
        initializeView(rootView);

        btnUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure shows a snackbar and stops; trim makes
                // a whitespace-only entry count as empty.
                if (input_name.getText().toString().trim().equals("")) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Name",false);
                } else if (input_email.getText().toString().trim().equals("")) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Email Address",false);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString().trim()).matches()) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Valid Email Address",false);
                } else if (input_town.getText().toString().trim().equals("")) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Town",false);
                } else if (input_telephone.getText().toString().trim().equals("")) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Telephone",false);
                } else {
                    // The edited values are saved to the stored user before the upload starts, so
                    // the upload task can read them from there.
                    UserProf prof  = PrefUtils.getCurrentUser(getActivity());
                    prof.setName(input_name.getText().toString().trim());
                    prof.setEmail(input_email.getText().toString().trim());
                    prof.setTelephone(input_telephone.getText().toString().trim());
                    prof.setHome_town(input_town.getText().toString());
                    // Only the male button yields "M"; any other checked id gives "F".
                    prof.setSex( genderGroup.getCheckedRadioButtonId() == R.id.radioMale ? "M" : "F");
                    prof.setDob(spinnerDate.getSelectedItem().toString());
                    PrefUtils.setCurrentUser(prof, getActivity());
                    // If a picture was picked and resized, saveBitmapResized has already pointed
                    // profileImagePath at the resized copy, so that copy is what gets sent.
                    new UpdateProfileWithPicture(getActivity(), profileImagePath, false).execute();
                }
            }
        });

        imgProfileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImageDialog();
            }
        });

        return rootView;
    }

    private void initializeView(View rootView) {
        imgProfileLogo = (CircleImageView) rootView.findViewById(R.id.imgProfileLogo);
        input_name = (EditText)rootView. findViewById(R.id.input_name);
        input_email = (EditText) rootView.findViewById(R.id.input_email);
        input_town = (EditText) rootView.findViewById(R.id.input_town);
        input_telephone = (EditText) rootView.findViewById(R.id.input_telephone);
        spinnerDate = (Spinner)rootView. findViewById(R.id.spinnerDate);
        genderGroup = (RadioGroup)rootView. findViewById(R.id.genderGroup);
        btnUserRegister = (Button) rootView.findViewById(R.id.btnUserRegister);
        setData();
    }
    /**
     * Builds the year list from the current year down to 1970, newest first, and remembers the
     * index that matches the stored birth year. For example, a stored year equal to the current
     * year minus 3 gives positionBack 3. An empty or out-of-range value leaves the selection at
     * index 0, the current year.
     */
    public void setData(){
        UserProf prof = PrefUtils.getCurrentUser(getActivity());
        int positionBack=0;
        int i=0;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        List<String> years=new ArrayList<String>();
        while(year>=1970){
            years.add(String.valueOf(year));
            if(prof.getDob() != null && !prof.getDob().equals("") && String.valueOf(year).equals(prof.getDob())){
                positionBack=i;
            }
            year=year-1;
            i++;
        }

        ArrayAdapter yearAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, years);
        spinnerDate.setAdapter(yearAdapter);
        spinnerDate.setSelection(positionBack);
        input_name.setText(prof.getName());
        input_email.setText(prof.getEmail());
        input_telephone.setText(prof.getTelephone());
        input_town.setText(prof.getHome_town());

        // A null sex or any value other than "F" (case-insensitive) selects male, so one button is
        // always checked when the form opens.
        if(prof.getSex() != null && prof.getSex().equalsIgnoreCase("F")){
            genderGroup.check(R.id.radioFemale);
        }else{
            genderGroup.check(R.id.radioMale);
        }

        // With no photo URL, the image view keeps whatever the layout gives it.
        if(prof.getPhoto_url() != null && !prof.getPhoto_url().equals("")){
            Picasso.with(getActivity()).load(prof.getPhoto_url()).into(imgProfileLogo);
        }
    }

    void chooseImageDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Set Profile Picture");
        builder.setItems(new CharSequence[]{"Take a Photo", "Choose from Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera with request code 1213 and item 1 opens the gallery with
                // 1212; onActivityResult tells the two apart by these codes.
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Must come before setImageUri, which overwrites profileImagePath with the
                        // new camera file.
                        pathBeforeCamera = profileImagePath;
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                        cameraIntent.putExtra("return-data", true);
                        startActivityForResult(cameraIntent, 1213);
                        break;
                    case 1:
                        Intent galleryIntent = new Intent();
                        galleryIntent.setType("image/*");
                        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), 1212);
                        break;
                }
            }
        });
        builder.show();
    }
    /**
     * Creates the faithapp folder if it is missing and names the file after the current
     * millisecond time, so each call gives a new file. As a side effect, it makes that file the
     * current profileImagePath.
     */
    public Uri setImageUri() {
        // Store image in the faithapp folder on external storage
        File file = new File(Environment.getExternalStorageDirectory() + "/faithapp");
        if (!file.exists()) {
            file.mkdir();
        }

        Date date = new Date();
        String nameSuffix = date.getTime() + "_.jpg";
        file = new File(Environment.getExternalStorageDirectory() + "/faithapp/", "image_" + nameSuffix);
        final Uri imgUri = Uri.fromFile(file);
        profileImagePath = file.getAbsolutePath();
        return imgUri;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 means the picker or camera was cancelled, so nothing is resized and
        // profileImagePath goes back to what it was before the camera was opened.
        if (resultCode != Activity.RESULT_CANCELED) {
            // For the gallery, the returned URI is turned into a file path by
            // FilePathPref.getPath. An empty result keeps the previous picture, and a null one
            // throws inside the try and is only logged.
            if (requestCode == 1212) {
                String selectedImagePath = FilePathPref.getPath(getActivity(), data.getData());
                try {
                    if (!selectedImagePath.equals("")) {
                        profileImagePath=selectedImagePath;
                        resizeImageTask();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }else if (requestCode == 1213) {
                // For the camera, the photo was written to the path setImageUri set when the
                // intent was built, so the resize reads that file.
                try {
                    resizeImageTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1213) {
            profileImagePath = pathBeforeCamera;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    void resizeImageTask(){
        // The file path is read when the task is built, but the background step reads
        // profileImagePath itself.
        final Uri imgUri=Uri.fromFile(new File(profileImagePath));

        final AsyncTask<Void,Void,Bitmap> resizeTask=new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the decode, so the progress dialog is up while the
                // bitmap is loaded off the main thread.
                progressDialog = new TransparentProgressDialog(getActivity(), false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Any exception from the decode becomes a null result rather than leaving the
                    // task.
                    return PrefUtils.decodeFile(profileImagePath);
                }catch (Exception e){
                    e.printStackTrace();
                    if(progressDialog != null && progressDialog.isShowing()){progressDialog.dismiss();}
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null bitmap leaves the image view alone and profileImagePath still pointing at
                // the unresized source.
                if(result != null){
                    saveBitmapResized(result);
                }else{
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }
            }
        };

        resizeTask.execute();
    }

    /**
     * Writes the bitmap to a fresh file from setImageUri, which also makes that file the upload
     * path, and then shows it in the profile image.
     */
    void saveBitmapResized(Bitmap bm){
        String mediaPath="";
        try {
            Uri imageUri=setImageUri();
            mediaPath=imageUri.getPath();
            FileOutputStream fileOutputStream = new FileOutputStream(new File(imageUri.getPath()));
            // JPEG at quality 75 on the 0–100 scale, which cuts file size compared with the
            // source.
            bm.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch(OutOfMemoryError e3){
            e3.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs even if writing failed, so the view may load a partial file, or an empty path
            // if setImageUri itself threw.
            Picasso.with(getActivity()).load(new File(mediaPath)).into(imgProfileLogo);
        }
    }
}

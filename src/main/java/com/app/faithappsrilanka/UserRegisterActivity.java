/*
 * Collects a new user's registration details, checks them field by field, saves them as the
 * current user, then asks the server whether the email is already registered before handing the
 * user to UpdateLoginInfoTask. A profile picture can come from the camera or the gallery.
 * onActivityResult updates profileImagePath, resizeImageTask decodes that file off the main
 * thread, and saveBitmapResized writes a compressed JPEG copy and shows it. profileImagePath is
 * the shared state between these steps, and its value when the email check finishes is what is
 * passed on for upload. CheckLoginTaskLocal reads the user back through PrefUtils.getCurrentUser,
 * so setCurrentUser must run before the task starts.
 */
package com.app.faithappsrilanka;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.app.faithappsrilanka.apicall.UpdateLoginInfoTask;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends AppCompatActivity {

    AppCompatEditText input_name,input_email,input_password,input_confirm_password,input_town,input_telephone;
    Spinner spinnerDate;
    Button btnUserRegister;
    RadioGroup genderGroup;
    ImageView imgProfileLogo;
    /**
     * Path of the most recently chosen or resized image, or empty when none has been picked; every
     * call to setImageUri overwrites it.
     */
    String profileImagePath = "";
    /**
     * Copy of profileImagePath taken just before the camera launches, so a cancelled capture can
     * restore the earlier selection.
     */
    String pathBeforeCamera = "";
    /**
     * Created fresh in each resize task's onPreExecute and dismissed when decoding ends.
     */
    TransparentProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("New User Registration");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation returns to SplashScreenLogin and finishes this screen, so it is
                // not left on the back stack.
                Intent in = new Intent(UserRegisterActivity.this,SplashScreenLogin.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            }
        });

        input_name = (AppCompatEditText)findViewById(R.id.input_name);
        input_email = (AppCompatEditText)findViewById(R.id.input_email);
        input_password = (AppCompatEditText)findViewById(R.id.input_password);
        input_confirm_password = (AppCompatEditText)findViewById(R.id.input_confirm_password);
        input_town = (AppCompatEditText)findViewById(R.id.input_town);
        input_telephone = (AppCompatEditText)findViewById(R.id.input_telephone);
        spinnerDate = (Spinner)findViewById(R.id.spinnerDate);
        genderGroup = (RadioGroup)findViewById(R.id.genderGroup);
        btnUserRegister = (Button)findViewById(R.id.btnUserRegister);
        imgProfileLogo = (ImageView)findViewById(R.id.imgProfileLogo);

        // Year choices run from the current year down to 1970 inclusive, newest first, so the
        // spinner's default selection is the current year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        for (int i = year; i >= 1970; i--)
            yearList.add(String.valueOf(i));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, yearList);
        spinnerDate.setAdapter(arrayAdapter);

        btnUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failing one shows a snackbar;
                // nothing is saved or sent until every check passes.
                if (input_name.getText().toString().trim().equals("")){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Name",false);
                }else if (input_email.getText().toString().trim().equals("")){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Email Address",false);
                }else if (!Patterns.EMAIL_ADDRESS.matcher(input_email.getText().toString().trim()).matches()){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Valid Email Address",false);
                }else if (input_password.getText().toString().trim().equals("")) {
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister, "Enter Password", false);
                }else if (input_confirm_password.getText().toString().trim().equals("")){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter confirm Password",false);
                }else if (!input_password.getText().toString().trim().equals(input_confirm_password.getText().toString())){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Confirm password not match",false);
                }else if (input_town.getText().toString().trim().equals("")){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Town",false);
                }else if (input_telephone.getText().toString().trim().equals("")){
                    PrefUtils.showSnackbarForErrorOrSuccess(btnUserRegister,"Enter Telephone",false);
                }else {
                    // The email is used both as the username and as the contact email; the social
                    // network ids are blank for this registration path.
                    String email = input_email.getText().toString().trim();
                    UserProf userProf = new UserProf();
                    userProf.setFacebook_id("");
                    userProf.setTwitter_id("");
                    userProf.setGoogle_plus_id("");

                    userProf.setUsername(email);
                    userProf.setEmail(email);
                    userProf.setPassword(input_password.getText().toString().trim());
                    userProf.setName(input_name.getText().toString());
                    userProf.setHome_town(input_town.getText().toString().trim());
                    userProf.setTelephone(input_telephone.getText().toString().trim());

                    // Any checked button other than radioMale, including no selection at all,
                    // records "F".
                    if (genderGroup.getCheckedRadioButtonId() == R.id.radioMale)
                        userProf.setSex("M");
                    else
                        userProf.setSex("F");

                    // Date of birth holds only the selected year string, not a full date.
                    userProf.setDob(spinnerDate.getSelectedItem().toString());

                    userProf.setLogin_type(PrefUtils.USER_LOGIN_TYPE);
                    userProf.setAndroid_id(MyApplication.deviceId);
                    userProf.setPhoto_url("");

                    // An existing location string that is not null, empty, the literal text "null"
                    // or JSONObject.NULL is merged with the last known fix through
                    // getloginLocationData; otherwise a fresh one is built in the else branch.
                    if (userProf.getUser_gps_location()!=null && !userProf.getUser_gps_location().equals("") &&
                            !userProf.getUser_gps_location().equals("null") && userProf.getUser_gps_location()!= JSONObject.NULL){

                        userProf.setUser_gps_location( PrefUtils.getloginLocationData(userProf.getUser_gps_location(), PrefUtils.mLastLocation != null ? PrefUtils.mLastLocation : null ).toString());

                        if (userProf.getRegister_gps_location() != null && !userProf.getRegister_gps_location().equals("")){
                            // Registration location is stored as "latitude,longitude"; a fix at
                            // 6.9 and 79.8 becomes "6.9,79.8".
                            userProf.setRegister_gps_location(String.valueOf(PrefUtils.mLastLocation.getLatitude()+","+String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                        }else {
                            userProf.setRegister_gps_location("");
                        }
                    }else {
                        // With no stored location, one is kept only if getloginLocationData
                        // returns something usable; the registration point then uses mLastLocation
                        // when present and is blank otherwise.
                        String location = PrefUtils.getloginLocationData(null, PrefUtils.mLastLocation != null ? PrefUtils.mLastLocation : null );
                        if (location == null || location.equals("") || location.equals("null") || location== JSONObject.NULL){
                            userProf.setUser_gps_location("");
                            userProf.setRegister_gps_location("");
                        }else {
                            userProf.setUser_gps_location( location.toString());
                            if (PrefUtils.mLastLocation != null)
                            userProf.setRegister_gps_location(String.valueOf(PrefUtils.mLastLocation.getLatitude()+","+String.valueOf(PrefUtils.mLastLocation.getLongitude())));
                            else
                                userProf.setRegister_gps_location("");
                        }
                    }

                    // Saving comes first because CheckLoginTaskLocal reads the email back from the
                    // saved current user rather than from the form.
                    PrefUtils.setCurrentUser(userProf,UserRegisterActivity.this);
                    new CheckLoginTaskLocal().execute();
                }
            }
        });

        imgProfileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImageDialog();
            }
        });
    }

    /**
     * Item 0 starts the camera writing into a new file (request 1213); item 1 opens a gallery
     * chooser for any image type (request 1212). onActivityResult tells the two apart by these
     * codes.
     */
    void chooseImageDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(UserRegisterActivity.this);
        builder.setTitle("Set Profile Picture");
        builder.setItems(new CharSequence[]
                        {"Take a Photo", "Choose from Gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Must be saved before setImageUri runs, because setImageUri
                                // repoints profileImagePath at the new, not yet written, camera
                                // file.
                                pathBeforeCamera = profileImagePath;
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, 1213);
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
     * Creates the faithapp folder under external storage if needed and names the file from the
     * current time in milliseconds, e.g. image_<millis>_.jpg. It also points profileImagePath at
     * that file, which both the camera launch and saveBitmapResized depend on.
     */
    public Uri setImageUri() {
        File folderF = new File(Environment.getExternalStorageDirectory() + "/faithapp");
        if (!folderF.exists()) {
            folderF.mkdir();
        }
        String nameSuffix = new Date().getTime() + "_.jpg";
        File imageFile = new File(Environment.getExternalStorageDirectory()
                + "/faithapp/", "image_" + nameSuffix);
        Uri imgUri = Uri.fromFile(imageFile);
        profileImagePath = imageFile.getAbsolutePath();
        return imgUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera has already written to the path set before launch, so that result is resized
        // directly; a gallery result is first turned from a content Uri into a file path by
        // FilePathPref.getPath.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1212) {
                String imagePath = FilePathPref.getPath(UserRegisterActivity.this, data.getData());
                try {
                    // An empty path leaves the current selection unchanged; a null path throws
                    // inside the try and is only logged.
                    if(!imagePath.equals("")){
                        profileImagePath = imagePath;
                        resizeImageTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1213) {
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

    /**
     * Decodes the image at profileImagePath on a background thread via PrefUtils.decodeFile, then
     * passes the bitmap to saveBitmapResized on the main thread. A null bitmap is only logged, and
     * the preview is not changed.
     */
    void resizeImageTask(){
        Uri uri = Uri.fromFile(new File(profileImagePath));
        AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new TransparentProgressDialog(UserRegisterActivity.this,false);
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try{
                    return PrefUtils.decodeFile(profileImagePath);
                }catch (Exception e){
                    e.printStackTrace();
                    if (progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (bitmap!=null){
                    saveBitmapResized(bitmap);
                }else {
                    System.out.println("Bitamp is null to geeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                }
            }
        };
        task.execute();
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 to a new file. Because setImageUri also repoints
     * profileImagePath, the path later sent for upload is this compressed copy, not the original.
     */
    void saveBitmapResized(Bitmap resizedBitmap){
        //create a file to write bitmap data
        String resizedImagePath="";
        try {
            //write the bytes in file
            resizedImagePath = setImageUri().getPath();
            FileOutputStream fo = new FileOutputStream(new File(resizedImagePath));
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fo);
            fo.flush();
            fo.close();
        }
        catch (OutOfMemoryError ex){
            ex.printStackTrace();
        }catch (Exception e){
          e.printStackTrace();
        }finally {
            // Runs in finally, so the preview is loaded from whatever path was reached even if
            // writing failed.
            Picasso.with(UserRegisterActivity.this).load(new File(resizedImagePath)).into(imgProfileLogo);
        }

    }

    /**
     * Posts the saved user's email as a form-encoded body and keeps the raw reply in responseStr
     * instead of returning it. onPostExecute parses that reply to decide between warning that the
     * user exists and registering.
     */
    class CheckLoginTaskLocal extends AsyncTask<String,String,String>
    {
        String responseStr;
        @Override
        protected String doInBackground(String... strings) {

            URL url;
            HttpURLConnection connection = null;
            try {
                url = new URL("https://www.appservice.example/app/service/login_user.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                List<Pair<String, String>> nameValuePair = new ArrayList<>();

                UserProf userProf = PrefUtils.getCurrentUser(UserRegisterActivity.this);
                nameValuePair.add(new Pair<String, String>("email",userProf.getEmail()));

                // Prints the URL followed by the encoded query, which helps trace the exact
                // request sent.
                System.out.println(url+ PrefUtils.getQuery(nameValuePair));

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(PrefUtils.getQuery(nameValuePair));
                wr.flush();
                wr.close();

                InputStream in;
                // For status codes 400 and above the error stream is read instead, so a server
                // error body still reaches parsing.
                if (connection.getResponseCode() >= 400){
                    in = new BufferedInputStream(connection.getErrorStream());
                } else{
                    in = new BufferedInputStream(connection.getInputStream());
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String line;
                StringBuffer response = new StringBuffer();

                // Each line is kept with a trailing carriage return, so a two-line reply "a","b"
                // becomes "a\rb\r".
                while((line = bufferedReader.readLine()) != null)
                {
                    response.append(line);
                    // Append a carriage return to the end of each line
                    response.append('\r');
                }

                bufferedReader.close();
                responseStr=response.toString();
                Log.d("Login data::::", responseStr);
                System.out.println("Login data::::"+responseStr);

            }catch (Exception e){
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The return value is always null; the reply is carried in responseStr.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A true "status" with a non-empty "data" object means the email is taken and
                // shows an alert. A true status with missing or empty data, or any other status,
                // goes on to registration with the current profileImagePath. Any exception while
                // parsing or acting on the reply shows the server_error snackbar.
                JSONObject response = new JSONObject(responseStr);
                System.out.println("REsponse on post"+responseStr);
                if(response.optBoolean("status")){
                    JSONObject object = response.optJSONObject("data");
                    if (object!=null && object.length()>0){
                        PrefUtils.showAlertDialog(UserRegisterActivity.this,"User Exist","This email address is already registered with us, Pls login or use \"Forgot Password\" to recover your account OR use new email address.");
                    }else {
                        new UpdateLoginInfoTask(UserRegisterActivity.this, PrefUtils.getCurrentUser(UserRegisterActivity.this),profileImagePath).execute();
                    }
                }else{
                    new UpdateLoginInfoTask(UserRegisterActivity.this, PrefUtils.getCurrentUser(UserRegisterActivity.this),profileImagePath).execute();
                }

            }catch (final JSONException e){
                e.printStackTrace();
                PrefUtils.showSnackbarForErrorOrSuccess(input_email,getResources().getString(R.string.server_error),false);
            }catch (Exception e){
                e.printStackTrace();
                PrefUtils.showSnackbarForErrorOrSuccess(input_email,getResources().getString(R.string.server_error),false);
            }
        }
    }
}

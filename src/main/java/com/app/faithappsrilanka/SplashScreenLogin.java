/*
 * The log-in screen the splash opens: email + password (CheckUserLogin), Facebook / Twitter /
 * Google+ (CheckLoginTask with login_type 0 / 1 / 2, the account coming from the sign-in SDK),
 * registration (UserRegisterActivity) and guest use (login_type 3, name "Guest"). With "remember
 * me" ticked at sign-in, a later start goes straight on to the main screen. The splash's extras
 * go on to FaithAppMainActivity with the intent of whichever screen opens it.
 */
package com.app.faithappsrilanka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.app.faithappsrilanka.apicall.CheckLoginTask;
import com.app.faithappsrilanka.apicall.CheckUserLogin;
import com.app.faithappsrilanka.apicall.UpdateLoginInfoTask;

import standin.signin.SocialSignIn;

public class SplashScreenLogin extends AppCompatActivity implements View.OnClickListener {

    EditText input_email, input_password;
    CheckBox chkRememberMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProf remembered = PrefUtils.getCurrentUser(this);
        // A stored profile whose user id is still 0, as newUser leaves it, does not count, and the
        // log-in screen is shown instead.
        if (PrefUtils.getRememberMe(this) && remembered != null && remembered.getUser_id() != 0) {
            startActivity(new Intent(this, FaithAppMainActivity.class).putExtras(getIntent()));
            // finish keeps this screen off the back stack, and return skips setContentView so no
            // layout is inflated for a screen that is already leaving.
            finish();
            return;
        }
        setContentView(R.layout.splash_screen_login);
        input_email = findViewById(R.id.input_email);
        input_password = findViewById(R.id.input_password);
        chkRememberMe = findViewById(R.id.chkRememberMe);
        int[] buttons = {R.id.btnLogin, R.id.btnFacebook, R.id.btnTwitter, R.id.btnGoogle, R.id.btnRegister, R.id.btnGuest};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The checkbox is saved on every button press, before any sign-in starts, so register and
        // guest also store whatever it shows.
        PrefUtils.setRememberMe(chkRememberMe.isChecked(), this);
        int id = v.getId();
        if (id == R.id.btnLogin) {
            // The email is trimmed but the password goes exactly as typed, so surrounding spaces
            // in a password are kept.
            new CheckUserLogin(this, v, PrefUtils.mLastLocation)
                    .execute(input_email.getText().toString().trim(), input_password.getText().toString());
        } else if (id == R.id.btnFacebook) {
            socialLogin(PrefUtils.FACEBOOK_LOGIN_TYPE, "Facebook");
        } else if (id == R.id.btnTwitter) {
            socialLogin(PrefUtils.TWITTER_LOGIN_TYPE, "Twitter");
        } else if (id == R.id.btnGoogle) {
            socialLogin(PrefUtils.GOOGLE_LOGIN_TYPE, "Google+");
        } else if (id == R.id.btnRegister) {
            startActivity(new Intent(this, UserRegisterActivity.class).putExtras(getIntent()));
            finish();
            // The transition is set right after startActivity and finish so the slide replaces the
            // default animation.
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else if (id == R.id.btnGuest) {
            UserProf guest = newUser(PrefUtils.GUEST_LOGIN_TYPE, "Guest", "Guest", "");
            // The guest profile is stored as the current user before UpdateLoginInfoTask is
            // started with it.
            PrefUtils.setCurrentUser(guest, this);
            new UpdateLoginInfoTask(this, guest).execute();
        }
    }

    /**
     * loginType is final because the callback reads it later, when the sign-in returns; the
     * account's email is what CheckLoginTask is executed with.
     */
    private void socialLogin(final int loginType, String provider) {
        SocialSignIn.signIn(this, provider, new SocialSignIn.Callback() {
            @Override
            public void onSignedIn(String id, String name, String email) {
                new CheckLoginTask(SplashScreenLogin.this, input_email, newUser(loginType, id, name, email),
                        PrefUtils.mLastLocation).execute(email);
            }
        });
    }

    /** A user as the sign-in hands it over; CheckLoginTask reads username as the social id. */
    private UserProf newUser(int loginType, String id, String name, String email) {
        UserProf prof = new UserProf();
        prof.setLogin_type(loginType);
        prof.setUsername(id);
        prof.setName(name);
        prof.setEmail(email);
        // The device id from MyApplication goes into every profile built here, guests included.
        prof.setAndroid_id(MyApplication.deviceId);
        prof.setPhoto_url("");
        // Only the id field that matches loginType gets the id, and the other two get "":
        // TWITTER_LOGIN_TYPE with id "42" gives twitter_id "42" and empty facebook_id and
        // google_plus_id, while a guest gets all three empty.
        prof.setFacebook_id(loginType == PrefUtils.FACEBOOK_LOGIN_TYPE ? id : "");
        prof.setTwitter_id(loginType == PrefUtils.TWITTER_LOGIN_TYPE ? id : "");
        prof.setGoogle_plus_id(loginType == PrefUtils.GOOGLE_LOGIN_TYPE ? id : "");
        return prof;
    }
}

/*
 * From the launcher to the main screen, through the real screens and the stub server:
 * the splash loads everything, log-in by email and by a social account, completing the profile,
 * registration with a photo, remember me, and the error paths they check.
 */
package com.app.faithappsrilanka;

import static com.app.faithappsrilanka.AppFlow.dialogWith;
import static com.app.faithappsrilanka.AppFlow.follow;
import static com.app.faithappsrilanka.AppFlow.noSnackbar;
import static com.app.faithappsrilanka.AppFlow.serverUser;
import static com.app.faithappsrilanka.AppFlow.shows;
import static com.app.faithappsrilanka.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LogInJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the splash screen the way the launcher would start it, with the given extras merged
     * into the launch intent; setup() takes it through create, start and resume before it is
     * returned.
     */
    private SplashScreenActivity launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class).putExtras(extras);
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /**
     * Works for any view that extends TextView, such as an EditText; an id that is missing or
     * names a different view type fails with an exception rather than typing nothing.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void launcherLoadsEverythingThenEmailLogInReachesTheMainScreen() throws Exception {
        // These lists are static and live across tests, so clearing them first means the non-empty
        // checks below only pass if this splash run filled them.
        List<List<?>> lists = Arrays.asList(PrefUtils.APPSETTINGITEM, PrefUtils.INPUT_FORM_FIELD, PrefUtils.PACKAGE_LIST,
                PrefUtils.RADIO_LIST, PrefUtils.SUBCATEGORYLIST, PrefUtils.DIALOG_MSG_LIST, PrefUtils.PROVINCELIST);
        for (List<?> list : lists) {
            list.clear();
        }
        // Reset along with the lists, so the help text expected at the end of the test depends on
        // this launch.
        PrefUtils.HELPANDINFO = new HelpAndInfoItem();
        launch(new Intent());
        SplashScreenLogin login = follow(SplashScreenLogin.class);
        for (List<?> list : lists) {
            assertFalse(list.isEmpty());
        }
        // The expected values are the ones the stub server returns for its settings and form
        // fields.
        assertEquals(10, PrefUtils.getAppSettingByName("Nearby Radius KM").getValue());
        assertEquals("Denomination", PrefUtils.getFormDataById(2).getName());

        type(login, R.id.input_email, "anne@users.example");
        type(login, R.id.input_password, "anne123");
        // Ticking remember me before logging in is what makes getRememberMe true after the main
        // screen opens.
        login.findViewById(R.id.chkRememberMe).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        FaithAppMainActivity main = follow(FaithAppMainActivity.class);
        // Anne is user 1 on the stub server, the same id the social log-in test expects for her
        // email.
        assertEquals(1, PrefUtils.getCurrentUser(app).getUser_id());
        assertTrue(PrefUtils.getRememberMe(app));
        TextView name = main.navigationView.getHeaderView(0).findViewById(R.id.txtUserName);
        assertEquals("Anne Perera", name.getText().toString());

        // The ads screen opens after the main screen, and its list holds three ads.
        AdsDisplayActivity ads = follow(AdsDisplayActivity.class);
        assertEquals(3, AdsDisplayActivity.adslist.size());
        // Polled because the ad details are filled in after the screen appears, not during setup.
        waitFor(() -> shows(ads, "Denomination : Catholic") && shows(ads, "Fort Bible Bookshop"));
        // Skip has to finish the ads screen, which leaves the main screen underneath.
        ads.findViewById(R.id.intro_btn_skip).performClick();
        assertTrue(ads.isFinishing());

        // Opens the options menu item for help, which must show a dialog with the help text loaded
        // by the splash.
        shadowOf(main).clickMenuItem(R.id.actionHelp);
        assertNotNull(dialogWith("Browse categories, search by keyword"));
    }

    @Test
    public void wrongPasswordGetsItsMessage() throws Exception {
        // Built directly, without the splash, so no settings lists are loaded for this test.
        SplashScreenLogin login = Robolectric.buildActivity(SplashScreenLogin.class).setup().get();
        type(login, R.id.input_email, "anne@users.example");
        type(login, R.id.input_password, "anne321");
        login.findViewById(R.id.btnLogin).performClick();
        // The message arrives after the server replies, so it is polled; after that, no screen may
        // have been started and no user stored.
        waitFor(() -> shows(login, "Wrong username or password"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(PrefUtils.getCurrentUser(app));
    }

    @Test
    public void offlineSplashSaysSoAndLoadsWhenTheConnectionComesBack() throws Exception {
        // The current network is kept so it can be restored later to simulate the connection
        // coming back.
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the device counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        // Cleared first so the null check below shows the splash downloaded nothing while offline.
        PrefUtils.splashImagePath = null;
        SplashScreenActivity splash = launch(new Intent());
        waitFor(() -> shows(splash, "Sorry! Not connected to internet"));
        assertNull(PrefUtils.splashImagePath);

        shadowOf(manager).setActiveNetworkInfo(online);
        // The splash must react to this connectivity broadcast by loading and moving on to the
        // log-in screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        follow(SplashScreenLogin.class);
    }

    /**
     * Finds the sign-in dialog by its text1 view, enters the email and display name into text1 and
     * text2, then confirms. It uses the framework AlertDialog class, not the androidx one.
     */
    private static void socialSignIn(String email, String name) throws Exception {
        // The dialog is looked up once in the wait and again here, because the lambda cannot
        // assign a local variable.
        waitFor(() -> dialogWith(android.R.id.text1) != null);
        Dialog signIn = dialogWith(android.R.id.text1);
        ((TextView) signIn.findViewById(android.R.id.text1)).setText(email);
        ((TextView) signIn.findViewById(android.R.id.text2)).setText(name);
        ((android.app.AlertDialog) signIn).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void socialLogInsSendTheirTypeAndANewUserCompletesTheProfile() throws Exception {
        // Facebook log-in with an empty name: Anne's account already exists and has user id 1.
        Robolectric.buildActivity(SplashScreenLogin.class).setup().get().findViewById(R.id.btnFacebook).performClick();
        socialSignIn("anne@users.example", "");
        follow(FaithAppMainActivity.class);
        UserProf anne = PrefUtils.getCurrentUser(app);
        assertEquals(1, anne.getUser_id());
        assertEquals(PrefUtils.FACEBOOK_LOGIN_TYPE, anne.getLogin_type());
        // The stored profile must carry a Facebook id after a Facebook log-in.
        assertFalse(anne.getFacebook_id().isEmpty());

        // Google log-in with an email that has no account yet, so the profile completion dialog
        // must appear.
        Robolectric.buildActivity(SplashScreenLogin.class).setup().get().findViewById(R.id.btnGoogle).performClick();
        socialSignIn("nila@users.example", "Nila Silva");
        waitFor(() -> dialogWith(R.id.input_town) != null);
        AlertDialog profile = (AlertDialog) dialogWith(R.id.input_town);
        // Confirming with the town and telephone empty must leave the dialog open, as the next
        // line checks.
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(profile.isShowing());
        ((TextView) profile.findViewById(R.id.input_town)).setText("Matara");
        ((TextView) profile.findViewById(R.id.input_telephone)).setText("0701112223");
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(FaithAppMainActivity.class);
        // Reads what the stub server stored for this email, to compare it with the locally stored
        // user.
        JSONObject nila = serverUser("nila@users.example");
        UserProf stored = PrefUtils.getCurrentUser(app);
        assertEquals(nila.getInt("user_id"), stored.getUser_id());
        assertEquals("Nila Silva", nila.getString("name"));
        assertEquals("Matara", nila.getString("home_town"));
        assertEquals(PrefUtils.GOOGLE_LOGIN_TYPE, nila.getInt("login_type"));
        assertEquals(stored.getGoogle_plus_id(), nila.getString("google_plus_id"));
    }

    /**
     * Values go in the order of the ids below; passing fewer than six throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void fill(UserRegisterActivity reg, String... values) {
        int[] ids = {R.id.input_name, R.id.input_email, R.id.input_password, R.id.input_confirm_password,
                R.id.input_town, R.id.input_telephone};
        for (int i = 0; i < ids.length; i++) {
            type(reg, ids[i], values[i]);
        }
    }

    @Test
    public void registeringWithAPhotoStoresTheUserOnTheServer() throws Exception {
        Robolectric.buildActivity(SplashScreenLogin.class).setup().get().findViewById(R.id.btnRegister).performClick();
        UserRegisterActivity reg = follow(UserRegisterActivity.class);
        // Tapping the photo opens a chooser dialog; the item at position 1 starts an activity for
        // a result, which the test then answers.
        reg.imgProfileLogo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "me.png");
        // Writes a real 40×40 PNG into the cache, so the app has readable image data to copy.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits until the app has copied the picked image to a path containing "/faithapp/image_"
        // and that file is non-empty.
        waitFor(() -> reg.profileImagePath.contains("/faithapp/image_") && new File(reg.profileImagePath).length() > 0);

        fill(reg, "Kamal Perera", "kamal@users.example", "kamal123", "kamal123", "Galle", "0712223334");
        reg.btnUserRegister.performClick();
        follow(FaithAppMainActivity.class);
        JSONObject kamal = serverUser("kamal@users.example");
        UserProf stored = PrefUtils.getCurrentUser(app);
        assertEquals(kamal.getInt("user_id"), stored.getUser_id());
        assertEquals("Kamal Perera", kamal.getString("name"));
        assertEquals(PrefUtils.USER_LOGIN_TYPE, kamal.getInt("login_type"));
        // The server must have turned the uploaded photo into an http URL, and the same URL must
        // be stored locally.
        assertTrue(kamal.getString("photo_url").startsWith("http"));
        assertEquals(kamal.getString("photo_url"), stored.getPhoto_url());
    }

    @Test
    public void registrationRefusesEmptyMismatchedOrTakenDetails() throws Exception {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // With every field empty, the first error must be about the name.
        reg.btnUserRegister.performClick();
        waitFor(() -> shows(reg, "Enter Name"));
        // The confirm password deliberately differs from the password, so the mismatch message
        // must follow.
        fill(reg, "Anne", "anne@users.example", "anne123", "anne321", "Colombo", "0771234567");
        noSnackbar(reg);
        reg.btnUserRegister.performClick();
        waitFor(() -> shows(reg, "Confirm password not match"));
        // Once the passwords match, Anne's email is already taken, so the server's User Exist
        // dialog must appear and no screen may start.
        type(reg, R.id.input_confirm_password, "anne123");
        reg.btnUserRegister.performClick();
        waitFor(() -> dialogWith("User Exist") != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rememberedUserGoesStraightOnWithTheSplashExtras() throws Exception {
        // Stores Ravi as the current user and marks him as remembered, so the splash can go on
        // without any typing.
        AppFlow.storeUser("ravi@users.example", "ravi123");
        PrefUtils.setRememberMe(true, app);
        launch(new Intent().putExtra("noti", true));
        // The log-in screen must finish straight away instead of waiting for input.
        assertTrue(follow(SplashScreenLogin.class).isFinishing());
        FaithAppMainActivity main = follow(FaithAppMainActivity.class);
        // The noti extra passed to the splash must end with the main screen showing
        // MessageFragment in its frame.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout) instanceof MessageFragment);
    }
}

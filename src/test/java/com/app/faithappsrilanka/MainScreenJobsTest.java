/*
 * The main screen through the real screens and the stub server: guest use and its
 * refusals, Back on Home, the drawer's radio item, and sign-out.
 */
package com.app.faithappsrilanka;

import static com.app.faithappsrilanka.AppFlow.dialogWith;
import static com.app.faithappsrilanka.AppFlow.follow;
import static com.app.faithappsrilanka.AppFlow.shows;
import static com.app.faithappsrilanka.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits until the app starts `screen`, passing over other screens, without building it. */
    private void started(Class<?> screen) throws Exception {
        // A one-element array is used because the lambda cannot assign a local variable. Each poll
        // takes the next started intent, so intents for other screens are dropped until one names
        // `screen`.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
    }

    @Test
    public void guestUsesTheAppButIsRefusedPublishingAndManagingAds() throws Exception {
        // The guest button must store a guest-type user whose id is above 2 and who is shown as
        // "Guest" in the drawer header.
        Robolectric.buildActivity(SplashScreenLogin.class).setup().get().findViewById(R.id.btnGuest).performClick();
        FaithAppMainActivity main = follow(FaithAppMainActivity.class);
        UserProf guest = PrefUtils.getCurrentUser(app);
        assertEquals(PrefUtils.GUEST_LOGIN_TYPE, guest.getLogin_type());
        assertTrue(guest.getUser_id() > 2);
        TextView name = main.navigationView.getHeaderView(0).findViewById(R.id.txtUserName);
        assertEquals("Guest", name.getText().toString());

        // Each of the two items must show Access Denied. The dialog is dismissed each time so the
        // next lookup finds the new dialog.
        for (int item : new int[]{R.id.nav_publishplace, R.id.nav_mangeads}) {
            main.navigationView.getMenu().performIdentifierAction(item, 0);
            Dialog denied = dialogWith("Access Denied");
            assertNotNull(denied);
            denied.dismiss();
        }
        // After both refusals, Home is still the fragment on screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout) instanceof HomeFragment);
    }

    @Test
    public void backOnHomeAsksDrawerOpensRadioAndSignOutClearsTheUser() throws Exception {
        // A remembered user stored beforehand, so the main screen can be built directly.
        AppFlow.storeUser("anne@users.example", "anne123");
        PrefUtils.setRememberMe(true, app);
        FaithAppMainActivity main = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        // The first Back only shows the exit snackbar; the activity finishes only when its action
        // is clicked.
        main.onBackPressed();
        waitFor(() -> shows(main, "Are you sure want to exit from app?"));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.snackbar_action).performClick();
        assertTrue(main.isFinishing());

        // A fresh main screen, because the first one has finished.
        FaithAppMainActivity again = Robolectric.buildActivity(FaithAppMainActivity.class).setup().get();
        again.navigationView.getMenu().performIdentifierAction(R.id.nav_radio, 0);
        started(RadioActivity.class);
        again.navigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        started(SplashScreenActivity.class);
        assertTrue(again.isFinishing());
        // Sign-out must leave a user with id 0 and turn off remember me.
        assertEquals(0, PrefUtils.getCurrentUser(app).getUser_id());
        assertFalse(PrefUtils.getRememberMe(app));
    }
}

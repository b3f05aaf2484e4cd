/*
 * Test helpers for the app's flows: run the main looper while the app's tasks talk to the stub
 * server, follow the screens the app starts, find shown texts and dialogs, ask the server.
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

final class AppFlow {

    interface Check {
        boolean holds() throws Exception;
    }

    static boolean waitFor(long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (check.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    static void waitFor(Check check) throws Exception {
        if (!waitFor(15000, check)) {
            fail("condition not met in 15 s");
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment open(FaithAppMainActivity main, int navId) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(navId));
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
    }

    /** The next screen started from `activity` of this class, passing over others. */
    static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Waits until the app starts `screen` (passing over other screens started meanwhile) and builds it. */
    static <T extends Activity> T follow(Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && screen.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Waits on the looper's clock until no snackbar shows. A snackbar shown meanwhile is queued behind the
     * showing one and held only weakly, so a garbage collection can drop it; after this it shows at once.
     */
    static void noSnackbar(Activity activity) {
        for (int i = 0; i < 100 && activity.findViewById(R.id.snackbar_text) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The showing dialog that holds a view with this id, or null. */
    static Dialog dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    static JSONObject post(String url, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The server's user with this email (its answer to login_user.php), or null. */
    static JSONObject serverUser(String email) throws Exception {
        return post("http://www.appservice.example/app/service/login_user.php", "email", email).optJSONObject("data");
    }

    /** Stores the seeded user as CheckUserLogin does after log-in. */
    static void storeUser(String email, String password) throws Exception {
        JSONObject user = post("https://www.appservice.example/app/service/login_user.php", "email", email, "password", password)
                .getJSONObject("data");
        PrefUtils.setCurrentUser(new UserProf(user.toString()), RuntimeEnvironment.getApplication());
    }
}

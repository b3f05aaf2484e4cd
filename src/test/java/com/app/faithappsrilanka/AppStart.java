/*
 * The program's start, run by hand with the stub server up (see README), not part of the test run:
 *   bash stubs/run-with-server mvn -B -q test -Dtest=AppStart [-Dstart.email=... -Dstart.password=...]
 * It launches SplashScreenActivity as the launcher does and lets the app go on by itself, following
 * each screen it opens, and prints each screen's class and the texts its views show, saving a PNG of
 * it under target/screens/. At the log-in screen, start.email / start.password are typed in and
 * Log In pressed, to go on to the main screen.
 */
package com.app.faithappsrilanka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("start.email");
        String password = System.getProperty("start.password", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            intent = next(8000);
            AppFlow.waitFor(1500, () -> false);
            show(n, screen);
            if (intent == null && screen instanceof SplashScreenLogin && email != null) {
                ((EditText) screen.findViewById(R.id.input_email)).setText(email);
                ((EditText) screen.findViewById(R.id.input_password)).setText(password);
                email = null;
                screen.findViewById(R.id.btnLogin).performClick();
                intent = next(15000);
            }
        }
        System.out.println("(the app waits here for the user)");
    }

    /** Idles the main looper while the tasks talk to the server, until an app screen is started or time is up. */
    private static Intent next(long millis) throws Exception {
        final Intent[] started = new Intent[1];
        AppFlow.waitFor(millis, () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started[0] != null && started[0].getComponent() == null) {
                System.out.println("-> asks the system: " + started[0].getAction());
                started[0] = null;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void show(int n, Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        System.out.println("== " + n + " " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        System.out.println("   " + (texts.isEmpty() ? "(no texts)" : String.join(" | ", texts)));
        View root = screen.getWindow().getDecorView();
        File png = new File("target/screens", n + "-" + screen.getClass().getSimpleName() + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png);
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString().trim());
            } else if (text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

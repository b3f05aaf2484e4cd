/*
 * Background work: the location updater service and its geofences, the near-you notification, boot, and
 * the device token; against the stub server (user 1, nearby radius 10 km) and the location stand-in.
 */
package com.app.faithappsrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.faithappsrilanka.geofenching.GeofenceIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives LocationUpdaterService with simulated GPS fixes and checks the place ids it stores as
 * fenced in DatabaseHelper. The geofence intents it causes are run through GeofenceIntentService
 * to check the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Each point is {latitude, longitude}, read by moveTo as point[0] and point[1]. WOLVENDAAL is
     * about 1.6 km from COLOMBO, which is inside the 10 km radius; KANDY is far outside it.
     */
    private static final double[] COLOMBO = {6.9271, 79.8612};
    private static final double[] WOLVENDAAL = {6.9410, 79.8570};
    private static final double[] KANDY = {7.2906, 80.6337};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Raised before every fix so that successive simulated locations never share a time: 1, 2, 3
     * and so on within a test.
     */
    private long fixTime;

    @Before
    public void logInAnne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service needs the location permissions to request updates. The stored user carries
        // id 1 and nearby_radius 10, the values the tests' expected place ids rest on.
        PrefUtils.setCurrentUser(new UserProf("{\"user_id\":1,\"name\":\"Anne Perera\",\"email\":\"anne@users.example\",\"nearby_radius\":10}"), app);
    }

    @Test
    public void serviceFencesTheNearbyPlacesOfTheChosenCategories() throws Exception {
        startFencingChurchesAtColombo();
        // Churches 3 (Negombo) and 10 lie outside the 10 km; 5, 6 and 9 are near but in other categories.

        moveTo(WOLVENDAAL);
        // The fence set up at Colombo is entered at Wolvendaal, and this shows up as a start of
        // GeofenceIntentService carrying the event.
        GeofencingEvent event = GeofencingEvent.fromIntent(nextFenceIntent());
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        Geofence fence = event.getTriggeringGeofences().get(0);
        // The request id is the place id as text, and place 2 is Wolvendaal Church; the fence
        // radius is 100 m.
        assertEquals("2", fence.getRequestId());
        assertEquals(100f, fence.getRadius(), 0.01f);
    }

    @Test
    public void enteringAndLeavingAFencePostTheOwnersMessagesAndTheTapOpensThePlace() throws Exception {
        // Saves the enter and exit messages of place 2 through the editor first, so that the
        // places fetched for fencing carry them.
        Intent edit = new Intent(app, EditGeoMessageActivity.class)
                .putExtra("placeItem", new PlaceItem("{\"place_id\":2,\"place_name\":\"Wolvendaal Church\"}"));
        EditGeoMessageActivity editor = Robolectric.buildActivity(EditGeoMessageActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edtEnterGeoMessage)).setText("Welcome, mass at 6 pm");
        ((EditText) editor.findViewById(R.id.edtExitGeoMessage)).setText("Thank you for visiting");
        editor.findViewById(R.id.btnEditGeoMessage).performClick();
        // The confirmation dialog means the save has finished; fencing started earlier could fetch
        // place 2 without its messages.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        startFencingChurchesAtColombo();
        moveTo(WOLVENDAAL);
        // The notification text is the place name, a space, then the enter message.
        Notification notification = notify(nextFenceIntent(), "Wolvendaal Church Welcome, mass at 6 pm");
        assertEquals(app.getString(R.string.nearyou_msg_str), notification.extras.getString(Notification.EXTRA_TITLE));
        // The sound URI names a resource of the app package by its numeric id, which is generated
        // with the resources and can change when they change.
        assertEquals(Uri.parse("android.resource://com.app.faithappsrilanka/2131755029"), notification.sound);
        // The wake lock taken while posting must be released again once the notification is up.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Going back to Colombo, about 1.6 km away, leaves the 100 m fence, so the exit message is
        // posted instead.
        moveTo(COLOMBO);
        notification = notify(nextFenceIntent(), "Wolvendaal Church Thank you for visiting");

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        // The tap starts the splash screen, not the detail, and carries the place as "placeItem"
        // so it can pass through log-in.
        assertEquals(2, ((PlaceItem) tap.getSerializableExtra("placeItem")).getPlace_id());
        // past log-in, the main screen opens the place carried by the tap
        Robolectric.buildActivity(FaithAppMainActivity.class, new Intent(app, FaithAppMainActivity.class).putExtras(tap)).setup();
        Intent detail;
        // Drains the started activities until the detail screen appears; if none comes, detail
        // ends up null and the test fails on getComponent().
        do {
            detail = shadowOf(app).getNextStartedActivity();
        } while (!PlaceDetailActivity.class.getName().equals(detail.getComponent().getClassName()));
        assertEquals(2, ((PlaceItem) detail.getSerializableExtra("place")).getPlace_id());
    }

    @Test
    public void bootClearsTheFencedPlacesAndStartsTheServiceAgain() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addGeoFencePlace(new PlaceItem("{\"place_id\":1}"));
        db.addGeoFencePlace(new PlaceItem("{\"place_id\":2}"));

        // Robolectric delivers the boot broadcast to the receiver declared in the manifest, and
        // idling the looper runs it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.getGeoFenceAllPlaces().isEmpty());
        // The receiver restarts the service by an explicit component, so nextStartedService finds
        // it.
        assertEquals(LocationUpdaterService.class.getName(), nextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainScreenStartsTheServiceAndTheDeviceTokenReachesTheServer() throws Exception {
        // Seeds the device token in the preference file and key that the test expects the app to
        // read it from.
        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", "token-of-anne").commit();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The upload can only be observed through what the app prints, so System.out is captured
        // for the whole start.
        System.setOut(new PrintStream(out, true));
        try {
            Robolectric.buildActivity(FaithAppMainActivity.class).setup();
            assertEquals(LocationUpdaterService.class.getName(), nextStartedService().getComponent().getClassName());
            await(() -> out.toString().contains("Register ttoken data::::"));
        } finally {
            // Restored in finally so that a failed wait does not leave the console captured.
            System.setOut(console);
        }
        String printed = out.toString();
        // The printed request joins the endpoint name and the form body with no separator, and the
        // assertion matches that exact text.
        assertTrue(printed.contains("device_token.phpuser_id=1&device_token=token-of-anne"));
        // 24 is the length of "Register ttoken data::::". Only the rest of that line is kept,
        // split on LF or CRLF, and it is parsed as the server's JSON answer.
        String answer = printed.substring(printed.indexOf("Register ttoken data::::") + 24).split("\r?\n")[0];
        assertTrue(new JSONObject(answer).getBoolean("status"));
        assertEquals(1, new JSONObject(answer).getJSONObject("data").getInt("user_id"));
    }

    @Test
    public void withNoChosenCategoryNothingIsFenced() throws Exception {
        moveTo(COLOMBO);
        // No nearby category has been chosen, so the service has nothing to fence.
        Robolectric.buildService(LocationUpdaterService.class).create().startCommand(0, 1);
        settle();
        assertTrue(fenced().isEmpty());
        moveTo(WOLVENDAAL);
        // With no fence registered, the move starts no GeofenceIntentService, and
        // nextStartedService runs out and returns null.
        assertNull(nextStartedService());
    }

    @Test
    public void refreshFollowsTheIntervalFromPreferencesAndTheForcedOne() throws Exception {
        // The interval is in seconds, as assertNextRefreshAfter advances the clock by that many.
        PrefUtils.setGeoFenceInterval(1800, app);
        ServiceController<LocationUpdaterService> service = startFencingChurchesAtColombo();
        assertNextRefreshAfter(1800);

        // The forced interval applies after the next start command, which makes the service fetch
        // again and schedule its refresh 4000 s later.
        PrefUtils.setForceGeoFenceInterval(4000, app);
        moveTo(COLOMBO);
        service.startCommand(0, 2);
        await(() -> fenced().equals(Arrays.asList(1, 2)));
        assertNextRefreshAfter(4000);
    }

    private void assertNextRefreshAfter(int seconds) throws Exception {
        // Moving to Kandy does not refetch by itself; only the scheduled refresh does. For 1800
        // the fences are still [1, 2] at 1799 s and become [4], the place near Kandy, at 1800 s.
        moveTo(KANDY);
        // idleFor advances the looper's clock without waiting real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 1));
        // Gives background work time to finish, so a refresh that came too early would show in the
        // assertion.
        settle();
        assertEquals(Arrays.asList(1, 2), fenced());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> fenced().equals(Arrays.asList(4)));
    }

    private ServiceController<LocationUpdaterService> startFencingChurchesAtColombo() throws Exception {
        new DatabaseHelper(app).addNearByInterestCat(1);
        moveTo(COLOMBO);
        ServiceController<LocationUpdaterService> service = Robolectric.buildService(LocationUpdaterService.class).create().startCommand(0, 1);
        // Category 1 near Colombo gives places 1 and 2. The controller is returned so a caller can
        // send further start commands to the same service.
        await(() -> fenced().equals(Arrays.asList(1, 2)));
        return service;
    }

    private Notification notify(Intent fenceIntent, String text) throws Exception {
        Robolectric.buildService(GeofenceIntentService.class, fenceIntent).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // size() == 1 also holds after the second call, so the exit notification takes the enter
        // notification's place rather than adding one. String.valueOf turns a missing text into
        // "null" instead of throwing.
        await(() -> shadowOf(manager).size() == 1
                && text.equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        return shadowOf(manager).getNotification(0);
    }

    private Intent nextFenceIntent() {
        Intent intent = nextStartedService();
        assertEquals(GeofenceIntentService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Skips the implicit service starts the SDKs make in MyApplication.
    private Intent nextStartedService() {
        Intent intent;
        do {
            // Skips starts without a component, and returns null once the queue is empty.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private List<Integer> fenced() {
        List<Integer> ids = new ArrayList<>();
        // Ids come in the order the database returns the rows, which the Arrays.asList comparisons
        // depend on.
        for (PlaceItem place : new DatabaseHelper(app).getGeoFenceAllPlaces()) {
            ids.add(place.getPlace_id());
        }
        return ids;
    }

    private void moveTo(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(5f);
        location.setTime(++fixTime);
        // Robolectric hands the fix to the registered listeners, and the idle runs their callbacks
        // on the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ten rounds of idling plus a 50 ms real sleep, about half a second, so that work on other
     * threads can post back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Checks up to 200 times, about 10 s of real sleep. The final check after the loop turns a
     * timeout into an assertion failure.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}

/*
 * Turns geofence transitions into user notifications about a stored place. onHandleIntent parses
 * the GeofencingEvent, passes the joined request ids from getTriggeringGeofences to DatabaseHelper
 * to find a PlaceItem, then on enter or exit builds a title from a string resource and details
 * from the place name plus its enter or exit message. sendNotification posts that text under a
 * partial wake lock, with a tap action that opens SplashScreenActivity carrying the PlaceItem. The
 * intent is parsed separately in onHandleIntent and in getTriggeringGeofences.
 */
package com.app.faithappsrilanka.geofenching;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.faithappsrilanka.DatabaseHelper;
import com.app.faithappsrilanka.PlaceItem;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.SplashScreenActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceIntentService extends IntentService {

    /**
     * Canonical class name used as the tag for every verbose log line here.
     */
    private final String TAG = this.getClass().getCanonicalName();

    public GeofenceIntentService() {
        super("GeofenceIntentService");
        Log.v(TAG, "Constructor.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    /**
     * Called when a Geofence trigger event is received.
     * Sends a notification to the user.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // This parse is used for the error check and transition type; the id list is read through
        // a second parse in getTriggeringGeofences.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        String notificationDetails, notificationTitle;

        Log.v(TAG, "onHandleIntent");


        // Stays null if the lookup throws, and the notification steps below handle a null place.
        PlaceItem placeItem = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            // The lookup key is the request ids joined with ", ", so geofences "a" and "b" give
            // "a, b".
            placeItem = databaseHelper.getGeoFencePlaceItem(getTriggeringGeofences(intent));

            System.out.println("GEO Fench UID::" + getTriggeringGeofences(intent));

        } catch (Exception en) {
            en.printStackTrace();
        } finally {
            // The finally block runs even after a failed lookup, so transitions are still handled;
            // an event reporting an error skips all of it.
            if (!geofencingEvent.hasError()) {
                switch (geofencingEvent.getGeofenceTransition()) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        notificationTitle = getApplicationContext().getString(R.string.nearyou_msg_str);
                        // Details start as the place name, or empty; name "Temple" with enter
                        // message "Welcome" gives "Temple Welcome", while a missing name with that
                        // message gives " Welcome" with a leading space.
                        notificationDetails = (placeItem != null && placeItem.getPlace_name() != null && !placeItem.getPlace_name().equals("")) ? placeItem.getPlace_name() : "";
                        if (placeItem != null && placeItem.getGeo_enter_msg() != null && !placeItem.getGeo_enter_msg().equals("")) {
                            notificationDetails = notificationDetails + " " + placeItem.getGeo_enter_msg();
                        }
                        sendNotification(this, placeItem, notificationTitle, notificationDetails);

                        Log.v(TAG, "Geofence Entered");
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        notificationTitle = getApplicationContext().getString(R.string.nearyou_msg_str);
                        // Built the same way as on enter, but appending the exit message instead.
                        notificationDetails = (placeItem != null && placeItem.getPlace_name() != null && !placeItem.getPlace_name().equals("")) ? placeItem.getPlace_name() : "";
                        if (placeItem != null && placeItem.getGeo_exit_msg() != null && !placeItem.getGeo_exit_msg().equals("")) {
                            notificationDetails = notificationDetails + " " + placeItem.getGeo_exit_msg();
                        }
                        sendNotification(this, placeItem, notificationTitle, notificationDetails);

                        Log.v(TAG, getResources().getString(R.string.app_name));
                        break;
                    // Dwell sets only the title and logs; no notification is sent for it.
                    case Geofence.GEOFENCE_TRANSITION_DWELL:
                        notificationTitle = getResources().getString(R.string.app_name);
                        Log.v(TAG, "Dwelling in Geofence");
                        break;
                    default:
                        notificationDetails = (placeItem != null && placeItem.getPlace_name() != null && !placeItem.getPlace_name().equals("")) ? placeItem.getPlace_name() : "";
                        break;
                }
            }
        }
    }

    /**
     * Posts a notification in the notification bar.
     **/
    private void sendNotification(Context context, PlaceItem placeItem, String notificationTitle, String msg) {
        // CLEAR_TOP clears activities above an existing SplashScreenActivity in the task, and the
        // PlaceItem travels as the "placeItem" extra.
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("placeItem", placeItem);
        // Request code 0 with FLAG_ONE_SHOT means the tap intent can fire once; each new
        // notification replaces the earlier pending intent and its extras.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is held while the notification is posted and released at the end.
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "");
        wakeLock.acquire();

        // Without a place item nothing is posted, so a failed or empty lookup produces no
        // notification, yet the wake lock is still released below.
        if (placeItem != null) {
            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The notification is issued with id 0, so each new one replaces the previous one
                // instead of stacking; BigTextStyle shows the full message when expanded.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(notificationTitle)
                                .setContentText(msg)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setAutoCancel(true)
                                .setSound(Uri.parse("android.resource://com.app.faithappsrilanka/2131755029"))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(msg))
                                .setContentIntent(notificationPendingIntent);

                // Get an instance of the Notification manager
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Issue the notification
                mNotificationManager.notify(0, notificationBuilder.build());


            } catch (Exception ex) {
                // Errors are only printed, which lets execution reach the wake lock release after
                // this block.
                ex.printStackTrace();
            }
        }
        wakeLock.release();
    }

    /**
     * Re-parses the intent and returns the triggering request ids joined by ", "; an empty list
     * gives an empty string.
     */
    private String getTriggeringGeofences(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        // Ids are copied in the order the event lists its geofences.
        String[] geofenceIds = new String[triggeringGeofences.size()];
        for (int index = 0; index < triggeringGeofences.size(); index++) {
            geofenceIds[index] = triggeringGeofences.get(index).getRequestId();
        }
        return TextUtils.join(", ", geofenceIds);
    }
}

/*
 * Receives CONNECTIVITY_ACTION broadcasts and tells the current listener (set through
 * MyApplication.setConnectivityListener) whether the device is now online. isConnected() answers
 * the same question on demand.
 */
package com.app.faithappsrilanka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so exactly one listener hears each broadcast; assigning another replaces it, and
     * null silences the receiver.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A true EXTRA_NO_CONNECTIVITY forces false; otherwise the active network decides, so a
        // broadcast without the extra still asks the ConnectivityManager.
        boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && isConnected(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        // Uses the application context from MyApplication, so it needs no Context argument but
        // relies on MyApplication.getInstance().
        return isConnected(MyApplication.getInstance().getApplicationContext());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
        // A network still connecting counts as online; no manager or no active network gives
        // false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

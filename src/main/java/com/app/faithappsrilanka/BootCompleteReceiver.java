/*
 * When it receives a broadcast, it deletes every stored geofence place through DatabaseHelper and
 * then starts LocationUpdaterService. The deletions run one place id at a time.
 */
package com.app.faithappsrilanka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BootCompleteReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		System.out.println("Brodcast Call................................................................");
		DatabaseHelper databaseHelper =new DatabaseHelper(context);
		ArrayList<PlaceItem> arrayList_placedetails=databaseHelper.getGeoFenceAllPlaces();

		// A null or empty result skips the deletions, but the service is started in either case.
		if (arrayList_placedetails!=null && arrayList_placedetails.size()>0) {

			// iterate the snapshot taken above so deletions do not shift the indices
			for (int i = 0; i < arrayList_placedetails.size(); i++) {
				databaseHelper.deleteGeoFence(arrayList_placedetails.get(i).getPlace_id());
			}
		}

		// The service is started from the receiver's context after the deletions finish.
		Intent serviceIntent = new Intent(context, LocationUpdaterService.class);
		context.startService(serviceIntent);
	}
}

/*
 * Logs the app start, initialises the Flurry agent, then starts FlockBeaconService so beacon
 * monitoring runs without waiting for any activity.
 */
package com.renmeto.nfc.flocktagmobile;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlockApp extends Application {

	private static final String TAG = "FlockApp";

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d(TAG, "App Started!");
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		// start beacon monitoring service
		Intent startServiceIntent = new Intent(this, FlockBeaconService.class);
		startService(startServiceIntent);

	}

}

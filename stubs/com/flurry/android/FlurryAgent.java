/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the served Flurry releases lack these
 * calls): each call only logs what it would report.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + context.getPackageName() + " key " + apiKey);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started by " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended by " + context.getClass().getName());
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "report location " + reportLocation);
	}
}

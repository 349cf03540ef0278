/*
 * Stand-in for the GCM client library's GCMRegistrar (the library and Google's push service cannot
 * be had): registers through GCMStandInService and keeps the registration id and the "registered on
 * server" flag in the stand-in's own SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Every device can reach the stand-in push service. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException unless the manifest declares GCMBroadcastReceiver. */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo receiver : info.receivers) {
					if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application not found: " + pkg);
		}
		throw new IllegalStateException("No GCMBroadcastReceiver declared for package " + pkg);
	}

	/** The result arrives later as a REGISTRATION intent at the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		GCMStandInService.register(context, senderIds);
	}

	public static void unregister(Context context) {
		GCMStandInService.unregister(context);
	}

	public static void onDestroy(Context context) {
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

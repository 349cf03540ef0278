/*
 * Stand-in for Google's push service (GCM), which cannot be had: hands out fresh random
 * registration ids and delivers registration results and pushes to the app as the service does,
 * as broadcasts addressed to the app's package (received by the manifest's GCMBroadcastReceiver).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

public final class GCMStandInService {

	private static final SecureRandom RANDOM = new SecureRandom();

	private GCMStandInService() {
	}

	static void register(Context context, String... senderIds) {
		StringBuilder regId = new StringBuilder("APA91");
		for (int i = 0; i < 32; i++) {
			regId.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		Intent intent = newIntent(context, GCMRegistrar.ACTION_REGISTRATION);
		intent.putExtra("registration_id", regId.toString());
		context.sendBroadcast(intent);
	}

	static void unregister(Context context) {
		Intent intent = newIntent(context, GCMRegistrar.ACTION_REGISTRATION);
		intent.putExtra("unregistered", context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** A push message: the extras are the message's data (e.g. "message", "title", "header"). */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = newIntent(context, GCMRegistrar.ACTION_RECEIVE);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	public static void deliverDeletedMessages(Context context, int total) {
		Intent intent = newIntent(context, GCMRegistrar.ACTION_RECEIVE);
		intent.putExtra("message_type", "deleted_messages");
		intent.putExtra("total_deleted", String.valueOf(total));
		context.sendBroadcast(intent);
	}

	/** A failed registration; "SERVICE_NOT_AVAILABLE" is the recoverable one. */
	public static void deliverError(Context context, String errorId) {
		Intent intent = newIntent(context, GCMRegistrar.ACTION_REGISTRATION);
		intent.putExtra("error", errorId);
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		return intent;
	}
}

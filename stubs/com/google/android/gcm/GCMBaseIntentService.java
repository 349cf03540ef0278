/*
 * Stand-in for the GCM client library's GCMBaseIntentService: an IntentService that turns the
 * push service's REGISTRATION and RECEIVE intents into the app's callbacks and stores or clears
 * the registration id through GCMRegistrar.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Turns REGISTRATION intents into a stored or cleared id plus onRegistered or onUnregistered, and
 * RECEIVE intents into onMessage or onDeletedMessages.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returning true registers again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Unexpected intent: " + intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (intent.getStringExtra("unregistered") != null) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			if (onRecoverableError(context, error)) {
				// Registers again at once, unlike the library, which retries later with
				// exponential backoff.
				GCMRegistrar.register(context, mSenderIds);
			}
		} else {
			onError(context, error);
		}
	}
}

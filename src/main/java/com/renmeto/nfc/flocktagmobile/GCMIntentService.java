/*
 * Handles Google Cloud Messaging callbacks for this device: registration and unregistration,
 * incoming pushes, deleted-message notices and errors. On registration or unregistration it stores
 * the context in a static field and asks a new DatabaseAgent to switch push notifications on or
 * off for the stored account id, handing it mHandler. When that handler gets
 * HANDLER_PUSH_NOTIFY_ON or HANDLER_PUSH_NOTIFY_OFF, it sets the server-registration state in
 * GCMRegistrar and saves the matching enabled flag in the "settings" preferences. Incoming
 * messages are shown through Utilities.displayMessage and posted as a status-bar notification that
 * opens FlockTagTabActivity.
 */
package com.renmeto.nfc.flocktagmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmeto.nfc.flocktagmobile.agents.DatabaseAgent;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.lang.ref.WeakReference;

public class GCMIntentService extends GCMBaseIntentService {

	private DatabaseAgent mDatabase;
	private static final String TAG = "FlockTag_GCMIntentService";
	private static Context mContext;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Holds the service only weakly, so a pending message does not keep a destroyed service from
	 * being collected.
	 */
	private static class MyHandler extends Handler {

		protected final WeakReference<GCMIntentService> mTarget;

		public MyHandler(GCMIntentService target) {
			mTarget = new WeakReference<GCMIntentService>(target);
		}
	}

	private final Handler mHandler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive after the service is collected are dropped; both branches use
			// mContext, which is set only in onRegistered or onUnregistered, so they must come
			// after one of those.
			if (mTarget.get() != null) {

				// Any other what value falls through the switch and is ignored.
				switch (msg.what) {
					case Constants.HANDLER_PUSH_NOTIFY_ON:
						// push notifications enabled on the server
						GCMRegistrar.setRegisteredOnServer(mContext, true);

						SharedPreferences mSettings = mContext.getSharedPreferences(
								"settings", 0);
						SharedPreferences.Editor editor = mSettings.edit();
						editor.putBoolean("com.flocktag.constants.push.enabled", true);
						editor.commit();
						break;
					case Constants.HANDLER_PUSH_NOTIFY_OFF:
						// push notifications disabled on the server
						GCMRegistrar.setRegisteredOnServer(mContext, false);

						mSettings = mContext.getSharedPreferences("settings", 0);
						editor = mSettings.edit();

						editor.putBoolean("com.flocktag.constants.push.enabled", false);
						editor.commit();
						break;

				}
			}
		}
	};

	@Override
	protected void onRegistered(Context context, String regId) {

		mContext = context;

		SharedPreferences mSettings = context.getSharedPreferences("settings", 0);
		SharedPreferences.Editor editor = mSettings.edit();

		// With no stored account id, the empty default is passed on unchanged.
		String mAccountId = mSettings.getString("com.flocktag.constants.current.account.id", "");

		// A new DatabaseAgent is created on each callback and replaces any earlier one in the
		// field; it is given mHandler.
		mDatabase = new DatabaseAgent(context, mHandler);

		Log.i(TAG, "Device registered: regId = " + regId);
		Utilities.displayMessage(context,
				"Registered For Push Notifications from FlockTAG");

		mDatabase.setPushNotificationsON(mAccountId, regId);

		// The registration id is saved locally once the server request has been issued, not once
		// it is confirmed.
		editor.putString("com.flocktag.constants.device.gcm.id", regId);
		editor.commit();

	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		mContext = context;
		SharedPreferences mSettings = mContext.getSharedPreferences("settings", 0);
		String mAccountId = mSettings.getString("com.flocktag.constants.current.account.id", "");
		mDatabase = new DatabaseAgent(context, mHandler);
		mDatabase.setPushNotificationsOFF(mAccountId);
		Log.i(TAG, "Device unregistered");
		Utilities.displayMessage(context,
				"Un-Registered For Push Notifications from FlockTAG");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		// All three texts start as the app name and each is replaced only when its own extra is
		// present, so a push with only a message extra shows the app name as header and title.
		String message = context.getString(R.string.app_name);
		String title = context.getString(R.string.app_name);
		String header = context.getString(R.string.app_name);

		// If there's a message key, use it instead of default name
		if ((intent.hasExtra("message"))) {
			message = intent.getStringExtra("message");
		}
		// If there's title, use it instead of default name
		if ((intent.hasExtra("title"))) {
			title = intent.getStringExtra("title");
		}
		// If there's a header key, use it instead of default name
		if ((intent.hasExtra("header"))) {
			header = intent.getStringExtra("header");
		}

		Utilities.displayMessage(context, message);
		generateNotification(context, header, title, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// For example, total 3 yields "From GCM: server deleted 3 pending messages!".
		String message = String.format("From GCM: server deleted %1$d pending messages!", total);
		Utilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		Utilities.displayMessage(context, String.format("From GCM: error (%1$s).",
				errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		Utilities.displayMessage(context, String.format(
				"From GCM: recoverable error (%1$s).", errorId));
		// Logs and reports the error, then leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String header, String title,
												String message) {
		int icon = R.drawable.notification_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// header is the ticker text shown when the notification is posted; title and message fill
		// the expanded entry.
		Notification notification = new Notification(icon, header, when);
		Intent notificationIntent = new Intent(context, FlockTagTabActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is always 0, so each new push replaces the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);
	}

}

/*
 * Tests push notifications after login. Accepting the allow-push prompt stores a token and the
 * enabled flag in preferences and puts the token on the server account. Declining writes the flag
 * as false and clears the server's token. GCMStandInService then delivers a message, a
 * deleted-messages notice and an error, and the test checks the dialog or notification each one
 * produces. runGcmService follows each click or delivery that the GCM service must handle before
 * the waits after it can succeed.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gcm.GCMStandInService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase {

	/**
	 * Taken when the field is initialised; the tests use it for string resources, the notification
	 * manager and the GCM deliveries.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void allowRegistersWithServerAndShowsPushedMessages() {
		launch();
		logIn("alice@example.com", "secret123");
		allowPushPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runGcmService();
		waitFor("push enabled", () -> prefs().getBoolean("com.flocktag.constants.push.enabled", false));
		String token = prefs().getString("com.flocktag.constants.device.gcm.id", null);
		assertNotNull(token);
		// The token in preferences must equal the one the server account holds, which shows that
		// registration sent it to the server.
		assertEquals(token, server.account("alice@example.com").pushToken);
		expectMessage("Registered For Push Notifications from FlockTAG");

		Bundle push = new Bundle();
		push.putString("message", "Double stamps today");
		push.putString("title", "Corner Cafe");
		// The bundle's message and title keys become the notification's content text and title
		// checked below.
		GCMStandInService.deliverMessage(app, push);
		runGcmService();
		expectMessage("Double stamps today");
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The wait needs the size to reach exactly 1, so the registration step before must have
		// posted no notification of its own.
		waitFor("the notification", () -> notifications.size() == 1);
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("FlockTAG", n.tickerText.toString());
		assertEquals("Corner Cafe", shadowOf(n).getContentTitle().toString());
		assertEquals("Double stamps today", shadowOf(n).getContentText().toString());

		// 3 is the deleted count that the expected message quotes back.
		GCMStandInService.deliverDeletedMessages(app, 3);
		runGcmService();
		expectMessage("From GCM: server deleted 3 pending messages!");
		GCMStandInService.deliverError(app, "ACCOUNT_MISSING");
		runGcmService();
		expectMessage("From GCM: error (ACCOUNT_MISSING).");
	}

	@Test
	public void declineClearsTokenOnServer() {
		// A token is set before launch so that the decline can be seen turning it into null.
		server.account("alice@example.com").pushToken = "old-token";
		launch();
		logIn("alice@example.com", "secret123");
		allowPushPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the token cleared", () -> server.account("alice@example.com").pushToken == null);
		// contains, together with a default of true, proves the flag was written as false rather
		// than left unset.
		assertTrue(prefs().contains("com.flocktag.constants.push.enabled"));
		assertFalse(prefs().getBoolean("com.flocktag.constants.push.enabled", true));
	}

	/**
	 * Waits for a showing AlertDialog on top whose title equals the allow_push string, then
	 * returns it so a button can be clicked.
	 */
	private AlertDialog allowPushPrompt() {
		String title = app.getString(R.string.allow_push);
		waitFor("the allow push prompt", () -> topDialog() instanceof AlertDialog && topDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf((AlertDialog) topDialog()).getTitle())));
		return (AlertDialog) topDialog();
	}

	/**
	 * Only the latest dialog is checked, so each expected message must be the most recent one
	 * shown; String.valueOf keeps a null message from throwing.
	 */
	private static void expectMessage(String text) {
		waitFor("the dialog \"" + text + "\"", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		});
	}
}

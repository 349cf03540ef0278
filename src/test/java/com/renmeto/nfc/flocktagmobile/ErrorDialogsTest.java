/*
 * Checks three failure paths in the launched app: a stopped server during login, cancelling the
 * splash dialog, and a connectivity broadcast with no network. Each should show an AlertDialog,
 * and for the first two, confirming it finishes the activity. lastAlert always reads the latest
 * alert, so the waits check its message before using it.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 15: server failures, a lost network and cancelling the splash show their dialogs. */
public class ErrorDialogsTest extends AppTestBase {

	private static AlertDialog lastAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void stoppedServerShowsErrorDialogThatQuits() {
		launch();
		// The server stops after launch, so the login request fails once it is sent.
		server.stop();
		submitLogin("alice@example.com", "secret123");
		// Other alerts may come first, so the wait holds until the latest one is showing the error
		// text.
		waitFor("the error dialog", () -> lastAlert() != null && lastAlert().isShowing() && message(lastAlert()).startsWith("There was an error"));
		assertEquals("There was an error.  Check your connection and try again.", message(lastAlert()));
		confirm(lastAlert());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingSplashAsksToQuit() {
		launch();
		// The splash is the first dialog shown after launch.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash.isShowing());
		splash.onBackPressed();
		idle();
		assertEquals(activity.getString(R.string.sure_to_cancel), message(lastAlert()));
		// The activity keeps running until the quit question is confirmed.
		assertFalse(activity.isFinishing());
		confirm(lastAlert());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lostNetworkShowsInternetDialog() {
		launch();
		String text = "This app requires Internet to function properly, please check your connection and try again.";
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// While a network is still reported, the broadcast must not show the internet alert.
		assertTrue(lastAlert() == null || !text.equals(message(lastAlert())));
		// as Android reports it: no active network, wifi there but disconnected
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(text, message(lastAlert()));
		assertTrue(lastAlert().isShowing());
	}
}

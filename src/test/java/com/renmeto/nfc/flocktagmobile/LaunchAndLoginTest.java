/*
 * Checks how the app starts under Robolectric. The application starts the beacon service on its
 * own, and launching then passes through a splash and a location prompt to the login form. Logging
 * in builds the tabs, stores the email and the md5 of the password in preferences, and writes the
 * serialized customer file. A pause and resume then shows that the stored credentials log in again
 * without the login form.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import com.renmeto.nfc.flocktagmobile.util.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LaunchAndLoginTest extends AppTestBase {

	@Test
	public void launchStartsBeaconServiceAndShowsLoginForm() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FlockApp);
		// getNextStartedService returns the first service intent the application started, so the
		// beacon service must already be started before launch() is called.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FlockBeaconService.class.getName(), started.getComponent().getClassName());

		launch();
		waitFor("the login form", () -> topDialog() != null && topDialog().findViewById(R.id.login_password) != null);
		assertTrue(topDialog().isShowing());
		// splash, then the location prompt (Robolectric has a provider on), then the login form
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The count pins the dialogs to exactly these three, which keeps the location prompt at
		// index 1 for the next assert.
		assertEquals(3, shown.size());
		assertEquals(activity.getString(R.string.request_location_services),
				shadowOf((AlertDialog) shown.get(1)).getMessage().toString());
	}

	@Test
	public void loginBuildsTabsAndStoresCredentials() {
		launch();
		logIn("alice@example.com", "secret123");
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		assertEquals(activity.getString(R.string.spec_featured), tabs.getCurrentTabTag());
		assertEquals("3", text(activity.findViewById(R.id.header_rewards_text)));
		assertEquals("alice@example.com", prefs().getString("com.flocktag.constants.loginEmail", null));
		// The password is stored only as its md5 hash, so the check compares against Utilities.md5
		// of the typed text.
		assertEquals(Utilities.md5("secret123"), prefs().getString("com.flocktag.constants.loginPassword", null));
		assertTrue(activity.getFileStreamPath("customer_data_serialized").exists());

		// back in the app (pause, resume): the stored credentials log in again, no login form
		int shown = ShadowDialog.getShownDialogs().size();
		controller.pause().resume();
		// The dialog count taken just before the pause is the index of the first dialog shown
		// after resume, which the test treats as the splash.
		Dialog splash = ShadowDialog.getShownDialogs().get(shown);
		// The wait ends on either outcome, the splash closing or a login form appearing, so a
		// wrong outcome fails the assert below instead of timing out.
		waitFor("the login on resume", () -> !splash.isShowing() || topDialog().findViewById(R.id.login_password) != null);
		assertNull(topDialog().findViewById(R.id.login_password));
	}
}

/*
 * Tests the settings dialog opened from the tabs after login. It covers the user name and reward
 * header, the contact mail chooser, the terms page, and back keys that return from a sub screen
 * and then close the dialog. Email and password changes are checked in preferences, on the server
 * and in the toast, and their forms check format, length and matching before the server answers.
 * The SMS and push toggles switch the button image and the server account, and logout clears the
 * stored password and customer file before the login form accepts the right password.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.renmeto.nfc.flocktagmobile.util.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * Returns the top dialog after the settings click, which the tests use as the settings dialog.
	 */
	private Dialog openSettings() {
		launch();
		logIn("alice@example.com", "secret123");
		activity.findViewById(R.id.settings_button).performClick();
		idle();
		return topDialog();
	}

	/**
	 * Looked up again on each call rather than held, so it always reads the dialog that is open.
	 */
	private static ViewFlipper flipper() {
		return inDialog(R.id.settings_flipper);
	}

	/** The view of the settings screen on show (main, change email/password or terms). */
	private static <T extends View> T onScreen(int id) {
		return flipper().getCurrentView().findViewById(id);
	}

	/**
	 * Sends only ACTION_UP for back, then idles so the dialog handles it before the next check.
	 */
	private static void back(Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Reads the toggle state from the resource the drawable was created from, toggle_on or
	 * toggle_off.
	 */
	private static int image(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** Fills the change screen's two fields and presses Done on the second. */
	private static void change(String first, String second) {
		((EditText) onScreen(R.id.settings_change_text_1)).setText(first);
		enter(onScreen(R.id.settings_change_text_2), second, EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Empty text means no message yet, which the waits below test with length() > 0.
	 */
	private static String error() {
		return text(onScreen(R.id.settings_change_error_text));
	}

	@Test
	public void showsUserTermsContactAndBackWalksOut() {
		Dialog settings = openSettings();
		assertEquals("alice", text(inDialog(R.id.settings_user_name)));
		assertEquals("3", text(inDialog(R.id.settings_header_rewards_text)));

		onScreen(R.id.settings_contact).performClick();
		idle();
		// The contact button starts a chooser; its EXTRA_INTENT is the mail intent that carries
		// the subject.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.contact_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		onScreen(R.id.settings_terms).performClick();
		WebView web = onScreen(R.id.settings_web_view);
		assertEquals("http://www.appterms.example/tos.php", shadowOf(web).getLastLoadedUrl());
		// The first back returns from the terms page to child 0, the main screen; the second back
		// closes the dialog.
		back(settings);
		assertEquals(0, flipper().getDisplayedChild());
		assertNotNull(onScreen(R.id.settings_terms));
		back(settings);
		assertFalse(settings.isShowing());
	}

	@Test
	public void changeEmailStoresNewEmail() {
		openSettings();
		onScreen(R.id.settings_change_email_container).performClick();
		change("alice.new@example.com", "alice.new@example.com");
		waitFor("the change", () -> flipper().getDisplayedChild() == 0);
		assertEquals("Your email has been changed and an email has been sent to the new email address.", ShadowToast.getTextOfLatestToast());
		// The name shown is the part of the new email before the @.
		assertEquals("alice.new", text(inDialog(R.id.settings_user_name)));
		assertEquals("alice.new@example.com", prefs().getString("com.flocktag.constants.loginEmail", null));
		// Account 1001 is found under the new email, so the server moved the existing account to
		// the new key rather than making another one.
		assertEquals("1001", server.account("alice.new@example.com").id);

		// back in the app (pause, resume): the new email logs in again and settings show again
		controller.pause().resume();
		waitFor("the login on resume", () -> topDialog().findViewById(R.id.settings_flipper) != null
				|| topDialog().findViewById(R.id.login_password) != null);
		assertNull(topDialog().findViewById(R.id.login_password));
		assertEquals("alice.new", text(inDialog(R.id.settings_user_name)));
	}

	@Test
	public void changePasswordStoresNewPassword() {
		openSettings();
		onScreen(R.id.settings_change_pass_container).performClick();
		change("newsecret", "newsecret");
		waitFor("the change", () -> flipper().getDisplayedChild() == 0);
		assertEquals("Your password has been changed and an email has been sent to your account's email address.", ShadowToast.getTextOfLatestToast());
		assertEquals(Utilities.md5("newsecret"), prefs().getString("com.flocktag.constants.loginPassword", null));
		// Preferences and the server account both hold the md5 of the new password.
		assertEquals(Utilities.md5("newsecret"), server.account("alice@example.com").md5Password);
	}

	@Test
	public void changeFormsShowTheirMessages() {
		Dialog settings = openSettings();
		onScreen(R.id.settings_change_email_container).performClick();
		// IME_ACTION_NEXT on the first field alone runs the format check, before the second field
		// is filled.
		enter(onScreen(R.id.settings_change_text_1), "alice@example", EditorInfo.IME_ACTION_NEXT);
		assertEquals("Please Enter A Valid Email Address", error());
		// An invalid address typed twice still fails on format, which is checked before matching.
		change("alice@example", "alice@example");
		assertEquals("Please Enter A Valid Email Address", error());
		change("carol@example.com", "carol@example.org");
		assertEquals("Email Addresses Must Match", error());
		// This address passes every local check, so the error comes from the server, which refuses
		// an email another account holds; that reply is why a wait is needed.
		change("bob@example.com", "bob@example.com");
		waitFor("the server's answer", () -> error().length() > 0);
		assertEquals("An account already exists for that email address.", error());
		back(settings);

		onScreen(R.id.settings_change_pass_container).performClick();
		// short has 5 characters, one under the 6 the message asks for.
		enter(onScreen(R.id.settings_change_text_1), "short", EditorInfo.IME_ACTION_NEXT);
		assertEquals("Password Must Be At Least 6 Characters Long", error());
		// The length check runs on the second field too, ahead of the match check.
		change("longenough", "short");
		assertEquals("Password Must Be At Least 6 Characters Long", error());
		// The two values differ only in the case of the last letter, so matching is case
		// sensitive.
		change("longenough", "longenougH");
		assertEquals("Passwords Must Match, Please Try Again", error());
		// The OK button runs the same check as Done on the second field.
		onScreen(R.id.settings_change_ok_btn).performClick();
		assertEquals("Passwords Must Match, Please Try Again", error());
	}

	@Test
	public void smsToggleSwitchesOnServer() {
		openSettings();
		ImageButton sms = onScreen(R.id.settings_sms_toggle);
		assertEquals(R.drawable.toggle_on, image(sms));
		sms.performClick();
		waitFor("sms off", () -> image(sms) == R.drawable.toggle_off);
		assertFalse(server.account("alice@example.com").smsNotify);
		sms.performClick();
		waitFor("sms on", () -> image(sms) == R.drawable.toggle_on);
		assertTrue(server.account("alice@example.com").smsNotify);

		// With the account's id changed, the server finds no account for the id the app sends and
		// refuses the request; the app then shows settings_connex_error and leaves the toggle on.
		server.account("alice@example.com").id = "9999";
		sms.performClick();
		waitFor("the refusal", () -> text(onScreen(R.id.settings_terms_error_text)).length() > 0);
		assertEquals(activity.getString(R.string.settings_connex_error), text(onScreen(R.id.settings_terms_error_text)));
		assertEquals(R.drawable.toggle_on, image(sms));
	}

	@Test
	public void pushToggleRegistersAndUnregisters() {
		openSettings();
		ImageButton push = onScreen(R.id.settings_push_toggle);
		assertEquals(R.drawable.toggle_off, image(push));
		// The image flips as soon as the button is clicked, before any server round trip, and the
		// waits after runGcmService cover the server side.
		push.performClick();
		assertEquals(R.drawable.toggle_on, image(push));
		runGcmService();
		waitFor("the token on the server", () -> server.account("alice@example.com").pushToken != null);
		waitFor("push enabled", () -> prefs().getBoolean("com.flocktag.constants.push.enabled", false));

		push.performClick();
		assertEquals(R.drawable.toggle_off, image(push));
		runGcmService();
		waitFor("the token cleared", () -> server.account("alice@example.com").pushToken == null);
	}

	@Test
	public void logoutAfterAutomaticLoginShowsLoginThatRefusesWrongPassword() {
		// Credentials stored before launch make the app log in without showing the form.
		prefs().edit().putString("com.flocktag.constants.loginEmail", "alice@example.com")
				.putString("com.flocktag.constants.loginPassword", "secret123").commit();
		launch();
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		waitFor("the automatic login", () -> tabs.getCurrentTabTag() != null);
		activity.findViewById(R.id.settings_button).performClick();
		idle();
		// Kept so the rebuild can be detected: after the new login the current tab view is a
		// different object.
		View before = tabs.getCurrentView();
		assertTrue(activity.getFileStreamPath("customer_data_serialized").exists());
		inDialog(R.id.settings_logout).performClick();
		idle();
		// Logout leaves the password key in place but empties it, and deletes the customer file.
		assertEquals("", prefs().getString("com.flocktag.constants.loginPassword", null));
		assertFalse(activity.getFileStreamPath("customer_data_serialized").exists());
		// The wrong password gets the server's incorrect-password message on the same form.
		Dialog form = submitLogin("alice@example.com", "wrong-one");
		waitFor("the message", () -> text(form.findViewById(R.id.login_error_text)).length() > 0);
		assertEquals("Password Was Incorrect, Please Try Again.", text(form.findViewById(R.id.login_error_text)));
		// Retyping only the password on that form and pressing Done logs in and rebuilds the tabs.
		enter(form.findViewById(R.id.login_password), "secret123", EditorInfo.IME_ACTION_DONE);
		waitFor("the tabs rebuilt", () -> tabs.getCurrentView() != before);
		assertEquals(activity.getString(R.string.spec_featured), tabs.getCurrentTabTag());
	}
}

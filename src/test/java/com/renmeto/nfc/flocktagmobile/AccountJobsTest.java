/*
 * Drives the login dialog of the launched app against a local BackendServer and checks login
 * errors, relaunch with stored credentials, registration and password reset. openForm must run
 * first in each test that uses the form: it launches the app and keeps the login dialog in form,
 * which set, click, formText, awaitError and login all read, because later dialogs such as
 * spinners become the latest dialog. Messages the form decides itself are read straight after
 * click's idle, while server answers arrive from background work and are polled with awaitError.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;

import com.renmeto.nfc.flocktagmobile.util.Utilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Jobs 2 (login errors), 3 (relaunch), 4 (register) and 5 (forgot password). */
public class AccountJobsTest extends AppTestBase {

	/**
	 * The login dialog captured by openForm; it stays null until then, so the form helpers need
	 * openForm first.
	 */
	private Dialog form;

	/** Launches and keeps the login form: later dialogs (spinners) cover it as the latest one. */
	private void openForm() {
		launch();
		// The form is the dialog that holds a login_password view; checking for null first covers
		// the moment before any dialog is shown, and dialogs shown earlier lack that view.
		waitFor("the login form", () -> topDialog() != null && topDialog().findViewById(R.id.login_password) != null);
		form = topDialog();
	}

	/**
	 * The id must name a TextView inside the form, since text casts to it.
	 */
	private String formText(int id) {
		return text(form.findViewById(id));
	}

	private void set(int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	/**
	 * idle runs what the click posts on the main looper; a request to the server still needs
	 * awaitError to see its answer.
	 */
	private void click(int id) {
		form.findViewById(id).performClick();
		idle();
	}

	/** Waits until the server's answer lands in the given error text. */
	private String awaitError(int id) {
		// An empty text counts as no answer yet; polling stops at the first non-empty text or
		// fails at waitFor's 20-second deadline.
		waitFor("a message in the form", () -> formText(id).length() > 0);
		return formText(id);
	}

	private void login(String email, String password) {
		set(R.id.login_email, email);
		// No submit button is pressed: the Done action on the password field sends the login.
		enter(form.findViewById(R.id.login_password), password, EditorInfo.IME_ACTION_DONE);
	}

	private void waitForTabs() {
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		// The tabs count as built once the TabHost has a current tab tag; the TabHost itself must
		// already exist when this is called.
		waitFor("the tabs", () -> tabs.getCurrentTabTag() != null);
	}

	private void register(String email, String phone, String password, String confirm, String card) {
		set(R.id.reg_email, email);
		set(R.id.reg_phone, phone);
		set(R.id.reg_password, password);
		set(R.id.reg_password_confirm, confirm);
		set(R.id.register_card_uid, card);
		// An empty card string registers without a card.
		click(R.id.register_info_enter_btn);
	}

	@Test
	public void loginShowsWrongPasswordAndServerMessages() {
		openForm();
		login("alice@example.com", "wrong-one");
		assertEquals("Password Was Incorrect, Please Try Again.", awaitError(R.id.login_error_text));
		login("nobody@example.com", "secret123");
		// The unknown-email text is the server's own message, shown as given.
		assertEquals("No account was found for that email address.", awaitError(R.id.login_error_text));
		// an indented reply is read without its indentation
		server.indent = true;
		login("alice@example.com", "secret123");
		waitForTabs();
		// A successful login shows alice's 3 rewards in the header.
		assertEquals("3", text(activity.findViewById(R.id.header_rewards_text)));
	}

	@Test
	public void relaunchLogsInWithStoredPlainPasswordConvertedOnce() {
		// The password is stored in plain text to check that the app converts it to its MD5 hash.
		prefs().edit().putString("com.flocktag.constants.loginEmail", "alice@example.com")
				.putString("com.flocktag.constants.loginPassword", "secret123").commit();
		// Both passes expect the same stored MD5 value: the first launch hashes the plain
		// password, and the second must reuse the hash instead of hashing it again.
		for (int run = 0; run < 2; run++) {
			launch();
			waitForTabs();
			assertEquals("3", text(activity.findViewById(R.id.header_rewards_text)));
			assertEquals(Utilities.md5("secret123"), prefs().getString("com.flocktag.constants.loginPassword", null));
			// Tearing the activity down makes the next pass a fresh launch.
			controller.pause().stop().destroy();
		}
		// No dialog shown in either run was the login form, so both logins used the stored
		// credentials.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(d.findViewById(R.id.login_password) == null);
		}
	}

	@Test
	public void registerWithoutCardLogsInTheNewCustomer() {
		openForm();
		click(R.id.login_register_card_btn);
		register("carol@example.com", "2605550111", "secret456", "secret456", "");
		waitForTabs();
		BackendServer.Account carol = server.account("carol@example.com");
		assertEquals(Utilities.md5("secret456"), carol.md5Password);
		assertEquals("2605550111", carol.phone);
		// A new customer without a card lands on the Map tab.
		assertEquals(activity.getString(R.string.spec_map), ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals("carol@example.com", prefs().getString("com.flocktag.constants.loginEmail", null));
	}

	@Test
	public void registerWithFreeCardTakesOverItsStamps() {
		openForm();
		click(R.id.login_register_card_btn);
		register("dave@example.com", "2605550112", "secret456", "secret456", "04A1B2C3D4");
		waitForTabs();
		// The card's 6 stamps at v4 are now on dave's account; in whole rewards, 6 stamps at 5
		// each give 1 and 4 at 10 each give 0, so the header shows 1.
		assertEquals(Integer.valueOf(6), server.account("dave@example.com").stamps.get("v4"));
		// v4: 6 stamps at 5 per reward, v1: 4 at 10
		assertEquals("1", text(activity.findViewById(R.id.header_rewards_text)));
	}

	@Test
	public void registerShowsEachValidationMessage() {
		openForm();
		click(R.id.login_register_card_btn);
		// Each call keeps four fields valid and breaks one, and the message is read without
		// waiting, so it is set by the click itself.
		register("carol@example", "2605550111", "secret456", "secret456", "");
		assertEquals("Please Enter A Valid Email Address", formText(R.id.reg_error_text_2));
		register("carol@example.com", "2605550111", "short", "short", "");
		assertEquals("Password Must Be At Least 6 Characters Long", formText(R.id.reg_error_text_2));
		register("carol@example.com", "2605550111", "secret456", "secret457", "");
		assertEquals("Passwords Must Match, Please Try Again", formText(R.id.reg_error_text_2));
		register("carol@example.com", "555011", "secret456", "secret456", "");
		assertEquals("Please Enter 10 Digit Phone With Area Code", formText(R.id.reg_error_text_2));
		register("carol@example.com", "2605550111", "secret456", "secret456", "04A1");
		assertEquals("Invalid Card ID, Please Try Again", formText(R.id.reg_error_text_2));
		// None of the rejected forms created the account on the server.
		assertTrue(server.account("carol@example.com") == null);
	}

	@Test
	public void registerShowsServerRefusals() {
		openForm();
		click(R.id.login_register_card_btn);
		register("alice@example.com", "2605550111", "secret456", "secret456", "");
		// These refusals come from the server, so their texts are polled rather than read at once.
		assertEquals("An account already exists for that email address.", awaitError(R.id.reg_error_text_2));
		register("carol@example.com", "2605550111", "secret456", "secret456", "04DEADBEEF");
		assertEquals("That card ID was not found. Please check the number on your card.", awaitError(R.id.reg_error_text_2));
	}

	@Test
	public void forgotPasswordShowsServerAnswerAndErrors() {
		openForm();
		click(R.id.login_forgot_pass_btn);
		click(R.id.forgot_pass_send_btn);
		// An empty email is refused in the form itself, before any request.
		assertEquals("Please Enter a valid Email Address", formText(R.id.forgot_pass_error_text));
		set(R.id.forgot_pass_email, "nobody@example.com");
		click(R.id.forgot_pass_send_btn);
		assertEquals("No account was found for that email address.", awaitError(R.id.forgot_pass_error_text));
		set(R.id.forgot_pass_email, "alice@example.com");
		click(R.id.forgot_pass_send_btn);
		assertEquals("A new password has been sent.\nYou can change it by logging in and going to settings.",
				awaitError(R.id.forgot_pass_error_text));
		BackendServer.Account alice = server.account("alice@example.com");
		// The server keeps only the MD5 of the password it mailed.
		assertEquals(Utilities.md5(alice.mailedPassword), alice.md5Password);
	}
}

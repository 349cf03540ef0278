package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in, points the app's settings at it and launches the app as Android
 * does (Robolectric creates FlockApp from the manifest, then the launcher activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class AppTestBase {

	/**
	 * Robolectric's ShadowTabHost keeps tab contents out of the window (never laid out, posted
	 * callbacks never run, all built at once): these empty shadows let the real TabHost run.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected BackendServer server;
	protected ActivityController<FlockTagTabActivity> controller;
	protected FlockTagTabActivity activity;

	@Before
	public void startBackend() {
		server = BackendServer.start(0, Paths.get("stubs/backend/seed.txt"));
		prefs().edit().putString("com.flocktag.constants.server.url", server.baseUrl()).commit();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	protected FlockTagTabActivity launch() {
		controller = Robolectric.buildActivity(FlockTagTabActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks finish and their results reach the main looper until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static Dialog topDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A view of the topmost dialog. */
	protected static <T extends View> T inDialog(int id) {
		return topDialog().findViewById(id);
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Types into a field and presses the keyboard's action key (Done / Next) on it. */
	protected static void enter(EditText field, String value, int imeAction) {
		field.setText(value);
		field.onEditorAction(imeAction);
		idle();
	}

	/** Fills the login form: email, then Done on the password field. Returns the form. */
	protected Dialog submitLogin(String email, String password) {
		waitFor("the login form", () -> topDialog() != null && topDialog().isShowing()
				&& topDialog().findViewById(R.id.login_password) != null);
		Dialog form = topDialog();
		((EditText) form.findViewById(R.id.login_email)).setText(email);
		enter(form.findViewById(R.id.login_password), password, EditorInfo.IME_ACTION_DONE);
		return form;
	}

	/** Logs in from the form and waits until the tabs are built. */
	protected void logIn(String email, String password) {
		submitLogin(email, password);
		waitFor("the tabs after login", () -> activity.findViewById(android.R.id.tabcontent) != null
				&& ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag() != null);
	}

	/** Runs the GCMIntentService the GCM receiver started, as Android would, until its work is done. */
	protected static void runGcmService() {
		idle();
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("GCMIntentService was not started", started);
		} while (!started.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l.getThread().getName().startsWith("IntentService[")) {
				shadowOf(l).idle();
			}
		}
	}
}

/*
 * Tests pull-to-refresh on the tab lists. After login, touch events drag a list down, the app
 * fetches from the server and rebuilds the tabs with new list views, and the test reads rows from
 * the new adapters. One test stops the server to get the failure toast. Another changes the email
 * and password in settings before refreshing, to check that the refresh logs in with the new
 * values. loggedInList sets the tabs field that onTab reads, so it must run first.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import eu.erikw.PullToRefreshListView;

public class RefreshTest extends AppTestBase {

	/**
	 * Null until loggedInList sets it.
	 */
	private TabHost tabs;

	/**
	 * Selects the tab whose tag is the string resource spec, idles so the tab content is built,
	 * then looks up id only inside the tab that is showing.
	 */
	private <T extends View> T onTab(int spec, int id) {
		tabs.setCurrentTabByTag(activity.getString(spec));
		idle();
		return tabs.getCurrentView().findViewById(id);
	}

	/** Pulls the list down from its top and lets go, as a finger would. */
	private static void pull(View list) {
		// All three events share the down time t; the move from y 20 to y 120 drags the list 100
		// pixels past its top, and the up at 120 lets go there.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 120, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 120, 0));
		idle();
	}

	/** The text of a view in the row the list's adapter makes for position. */
	private static String row(AdapterView<?> list, int position, int id) {
		// Passing null as convertView makes a fresh row, so the text comes straight from the
		// adapter's data.
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	private PullToRefreshListView loggedInList(int spec, int id) {
		launch();
		logIn("alice@example.com", "secret123");
		tabs = activity.findViewById(android.R.id.tabhost);
		return onTab(spec, id);
	}

	@Test
	public void pullRebuildsTabsFromServer() {
		PullToRefreshListView stamps = loggedInList(R.string.spec_stamps, R.id.stamps_list_view);
		server.addStamp("alice@example.com", "v2");
		server.addStamp("alice@example.com", "v4");
		pull(stamps);
		assertTrue(stamps.isRefreshing());
		// A refresh replaces the list view, so the current one differing from the old reference
		// signals the rebuild.
		waitFor("the new stamp cards", () -> tabs.getCurrentView().findViewById(R.id.stamps_list_view) != stamps);
		AdapterView<?> list = tabs.getCurrentView().findViewById(R.id.stamps_list_view);
		// The counts and texts below follow the server's data plus the two stamps added above.
		assertEquals(5, list.getCount());
		assertEquals("1", row(list, 2, R.id.stamp_vendor_rewards));
		assertEquals("Sunrise Yoga Studio", row(list, 4, R.id.stamp_vendor_name));

		list = onTab(R.string.spec_deals, R.id.deals_list_view);
		// The deal count changes with the vendors the customer now holds stamps at, since the
		// customer reply lists only the running deals of those vendors.
		assertEquals(6, list.getCount());
		assertEquals("New students take their first class free, mats provided.", row(list, 5, R.id.deals_deal_text));
		assertEquals(3, ((AdapterView<?>) onTab(R.string.spec_featured, R.id.featured_deals_gallery)).getCount());
		list = onTab(R.string.spec_map, R.id.map_list_view);
		assertEquals("1", row(list, 1, R.id.list_vendor_rewards));
	}

	@Test
	public void failedRefreshShowsNoticeAndEndsRefreshing() {
		PullToRefreshListView deals = loggedInList(R.string.spec_deals, R.id.deals_list_view);
		// With the server stopped, the refresh request cannot succeed.
		server.stop();
		pull(deals);
		waitFor("the notice", () -> ShadowToast.showedToast(activity.getString(R.string.refresh_failed)));
		// The list must leave its refreshing state on failure as well as on success.
		assertFalse(deals.isRefreshing());
	}

	@Test
	public void refreshAfterChangingEmailAndPasswordUsesTheNewOnes() {
		PullToRefreshListView stamps = loggedInList(R.string.spec_stamps, R.id.stamps_list_view);
		// change opens each change screen, types the same value in both fields and waits for the
		// main screen; the back key then closes settings before the pull.
		activity.findViewById(R.id.settings_button).performClick();
		idle();
		ViewFlipper settings = inDialog(R.id.settings_flipper);
		change(settings, R.id.settings_change_email_container, "alice.new@example.com");
		change(settings, R.id.settings_change_pass_container, "newsecret");
		topDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pull(stamps);
		String failed = activity.getString(R.string.refresh_failed);
		// Waiting for either the failure toast or a rebuilt list lets the assert below tell the
		// two outcomes apart.
		waitFor("the refresh", () -> ShadowToast.showedToast(failed) || tabs.getCurrentView().findViewById(R.id.stamps_list_view) != stamps);
		assertFalse(ShadowToast.showedToast(failed));
	}

	/**
	 * Clicks screen on the flipper's current view, so the main settings screen must be showing; it
	 * returns once the flipper is back on child 0.
	 */
	private static void change(ViewFlipper settings, int screen, String value) {
		settings.getCurrentView().findViewById(screen).performClick();
		((EditText) settings.getCurrentView().findViewById(R.id.settings_change_text_1)).setText(value);
		enter(settings.getCurrentView().findViewById(R.id.settings_change_text_2), value, EditorInfo.IME_ACTION_DONE);
		waitFor("the change", () -> settings.getDisplayedChild() == 0);
	}
}

/*
 * Logs in seeded customers and drives the featured, deals, stamps and map tabs, the vendor detail
 * page and the back button. Each tab's content is a ViewFlipper; tab taps an indicator and page
 * settles the clock and returns the flipper's current view, so a detail page is whatever the
 * flipper shows after a click. A detail page is recognised by the start of its about text. settle,
 * awaitTasks and waitFor differ in what they wait for: delayed posts up to one second, the serial
 * AsyncTask queue, or a polled condition. List rows are addressed by adapter position, which
 * counts header views.
 */
package com.renmeto.nfc.flocktagmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.renmeto.map.FlockMapItemizedOverlay;
import com.renmeto.map.FlockMapOverlayItem;
import com.renmeto.nfc.flocktagmobile.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** Jobs 6 to 10: featured, deals, stamps and map tabs, vendor detail, back button. */
public class BrowseTabsTest extends AppTestBase {

	private static final String ALICE = "alice@example.com", BOB = "bob@example.com", PASSWORD = "secret123";
	/**
	 * Positions of the tab indicators in the TabWidget, as tab uses them.
	 */
	private static final int FEATURED = 0, DEALS = 1, STAMPS = 2, MAP = 3;

	@Test
	public void featuredGalleryShowsDealsWithDotsAndOpensVendor() {
		launch();
		logIn(ALICE, PASSWORD);
		Gallery gallery = activity.findViewById(R.id.featured_deals_gallery);
		ViewGroup dots = activity.findViewById(R.id.featured_scroll_dot_container);
		String[][] deals = { { "Buy any large latte and get a pastry of your choice free.", "12/31/2030" },
				{ "Two slices for the price of one, every weekday from 2pm to 5pm.", "09/30/2030" } };
		assertEquals(2, dots.getChildCount());
		for (int i = 0; i < 2; i++) {
			// where a swipe stops (a key press starts a fling that never ends under the paused clock)
			gallery.setSelection(i);
			// Settling lets the gallery lay out the new selection before getSelectedView reads it.
			settle();
			View card = gallery.getSelectedView();
			assertEquals(deals[i][0], text(card.findViewById(R.id.featured_deal_text)));
			assertEquals(deals[i][1], text(card.findViewById(R.id.featured_deal_expiry_text)));
			// Both images load in the background, so they are polled.
			waitFor("the deal's images", () -> loaded(card, R.id.featured_deal_deal_image) && loaded(card, R.id.featured_deal_vendor_logo));
			// With exactly two dots, 1 - i is the other one: the selected deal's dot is on and the
			// other is off.
			assertTrue(shows((ImageView) dots.getChildAt(i), R.drawable.scroll_on));
			assertTrue(shows((ImageView) dots.getChildAt(1 - i), R.drawable.scroll_off));
		}
		// Clicking the second deal opens its vendor, the pizza shop.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertDetailOf("Hand-tossed pies");
	}

	@Test
	public void dealRowsShowVendorTextAndIconAndOpenVendor() {
		launch();
		logIn(ALICE, PASSWORD);
		ListView list = tab(DEALS).findViewById(R.id.deals_list_view);
		String[][] rows = { { "Blue Door Coffee", "Buy any large latte and get a pastry of your choice free." },
				{ "Blue Door Coffee", "Every drink bought on a Monday earns two stamps." },
				{ "Main Street Pizza Co.", "Two slices for the price of one, every weekday from 2pm to 5pm." } };
		// Four entries follow the header; the first three are checked, at positions 1 to 3.
		assertEquals(4, list.getCount() - list.getHeaderViewsCount());
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i + 1);
			assertEquals(rows[i][0], text(row.findViewById(R.id.deals_vendor_name)));
			assertEquals(rows[i][1], text(row.findViewById(R.id.deals_deal_text)));
			waitFor("the vendor icon", () -> loaded(row, R.id.deal_vendor_icon));
		}
		// a fetched icon is found again: a row built anew shows it at once
		assertTrue(loaded(list.getAdapter().getView(1, null, list), R.id.deal_vendor_icon));
		// Position 3 is the pizza shop's deal.
		click(list, 3);
		assertDetailOf("Hand-tossed pies");
	}

	@Test
	public void stampCardsShowStampsAndRewardsAndOpenVendor() {
		launch();
		logIn(ALICE, PASSWORD);
		ListView cards = tab(STAMPS).findViewById(R.id.stamps_list_view);
		String[] names = { "Blue Door Coffee", "Main Street Pizza Co.", "Hometown Hardware" };
		// Each pair is filled stamps and visible slots, e.g. 3 filled out of 10 slots for the
		// first card.
		int[][] stamps = { { 3, 10 }, { 7, 8 }, { 1, 12 } };
		// The caption is singular only for exactly 1 reward.
		String[][] rewards = { { "2", "Rewards" }, { "0", "Rewards" }, { "1", "Reward" } };
		for (int i = 0; i < names.length; i++) {
			View card = row(cards, i + 1);
			assertEquals(names[i], text(card.findViewById(R.id.stamp_vendor_name)));
			assertStamps(card, stamps[i][0], stamps[i][1]);
			assertEquals(rewards[i][0], text(card.findViewById(R.id.stamp_vendor_rewards)));
			assertEquals(rewards[i][1], text(card.findViewById(R.id.stamp_vendor_rewards_caption)));
			int background = shadowOf(card.findViewById(R.id.stamp_vendor_rewards_container).getBackground()).getCreatedFromResId();
			// Only the second card, the one with 0 rewards, has the inactive background.
			assertEquals(i == 1 ? R.drawable.bkgrd_btn_inactive : R.drawable.bkgrd_btn_active, background);
		}
		click(cards, 3);
		assertDetailOf("Tools, paint");
	}

	@Test
	public void customerWithoutStampsLandsOnMapWithPinsAndSeesEmptyTabs() {
		launch();
		logIn(BOB, PASSWORD);
		assertEquals(activity.getString(R.string.spec_map), tabs().getCurrentTabTag());
		MapView map = activity.findViewById(R.id.map_view);
		// Pins are built after the map data loads, so the test waits for all 9.
		waitFor("the pins", () -> pins(map).size() == 9);
		// Each empty tab shows a single text view as its first child.
		assertEquals("No featured deals", text(((ViewGroup) tab(FEATURED)).getChildAt(0)));
		assertEquals("No deals yet", text(((ViewGroup) tab(DEALS)).getChildAt(0)));
		assertEquals("No stamp cards yet", text(((ViewGroup) tab(STAMPS)).getChildAt(0)));
	}

	@Test
	public void customerWithoutFeaturedDealsLandsOnDeals() {
		// With one stamp but no featured deals, the landing tab moves from Map to Deals.
		server.addStamp(BOB, "v3");
		launch();
		logIn(BOB, PASSWORD);
		assertEquals(activity.getString(R.string.spec_deals), tabs().getCurrentTabTag());
	}

	@Test
	public void vendorDetailShowsCardAndLocationsThatCallAndMap() {
		launch();
		logIn(ALICE, PASSWORD);
		click(tab(STAMPS).findViewById(R.id.stamps_list_view), 1);
		View detail = assertDetailOf("Small-batch roasts");
		waitFor("the logo", () -> loaded(detail, R.id.vendor_detail_logo));
		assertEquals("2", text(detail.findViewById(R.id.vendor_detail_rewards_text)));
		assertStamps(detail, 3, 10);
		ViewGroup locations = detail.findViewById(R.id.vendor_detail_locations_container);
		String[][] expected = { { "1214 Broadway Fort Wayne, IN 46802", "Mon-Fri 6am-6pm, Sat-Sun 7am-3pm", "(260) 555-0142" },
				{ "5725 Coventry Ln Fort Wayne, IN 46804", "Daily 6am-8pm", "(260) 555-0178" },
				{ "2210 E Center St Warsaw, IN 46580", "Mon-Sat 6am-5pm", "(574) 555-0116" } };
		// Three locations with a divider between each pair give 5 children: locations at 0, 2 and
		// 4, dividers at 1 and 3.
		assertEquals(5, locations.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			View location = locations.getChildAt(2 * i);
			assertEquals(expected[i][0], text(location.findViewById(R.id.vendor_loc_address)));
			assertEquals(expected[i][1], text(location.findViewById(R.id.vendor_loc_hours)));
			assertEquals(expected[i][2], text(location.findViewById(R.id.vendor_loc_phone)));
			assertTrue(i == 0 || locations.getChildAt(2 * i - 1) instanceof ImageView); // divider
		}

		// Child 2 is the second location; tapping its phone starts a call to that number.
		locations.getChildAt(2).findViewById(R.id.vendor_loc_phone).performClick();
		idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(260) 555-0178", call.getDataString());

		// the map data, then the pins built from it
		awaitTasks();
		// Each call waits only for tasks queued before it, so the pins task queued by the first
		// result needs a second call.
		awaitTasks();
		// Tapping an address switches to the Map tab centred on that location.
		locations.getChildAt(2).findViewById(R.id.vendor_loc_address).performClick();
		settle();
		assertEquals(activity.getString(R.string.spec_map), tabs().getCurrentTabTag());
		MapView map = activity.findViewById(R.id.map_view);
		// Map centres are in millionths of a degree, so dividing by 1e6 gives degrees, checked to
		// 1e-5.
		assertEquals(41.036247, map.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertEquals(-85.230719, map.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		assertTrue(topDialog().isShowing());
		assertEquals("Blue Door Coffee", text(inDialog(R.id.map_popup_text)));
		// over the map's centre, where the pin is, on the Map tab's first showing too
		int popupWidth = inDialog(R.id.map_popup_text).getRootView().getWidth();
		// With a 480-pixel map and a 200-pixel popup, the popup's x must be 140 so that its middle
		// sits at 240.
		assertEquals(map.getWidth() / 2, topDialog().getWindow().getAttributes().x + popupWidth / 2);
	}

	@Test
	public void mapTabShowsPinsAndVendorListAndOpensDetails() {
		launch();
		logIn(ALICE, PASSWORD);
		tab(MAP);
		MapView map = activity.findViewById(R.id.map_view);
		waitFor("the pins", () -> pins(map).size() == 9);
		// Pins follow location order, the first being the first Blue Door address.
		assertEquals("1214 Broadway", pins(map).get(0).getLocation().getLocationAddress());
		assertEquals("Sunrise Yoga Studio", pins(map).get(8).getVendor().getVendorName());

		View list = activity.findViewById(R.id.map_list_container);
		activity.findViewById(R.id.map_list_btn).performClick();
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		ListView vendors = activity.findViewById(R.id.map_list_view);
		String[][] rows = { { "Blue Door Coffee", "2" }, { "Main Street Pizza Co.", "0" }, { "Hometown Hardware", "1" } };
		// The vendor list has no header, so rows are read from position 0.
		assertEquals(4, vendors.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(row(vendors, i).findViewById(R.id.list_vendor_name)));
			assertEquals(rows[i][1], text(row(vendors, i).findViewById(R.id.list_vendor_rewards)));
		}
		activity.findViewById(R.id.map_map_btn).performClick();
		// The map button hides the list at once; no settling is needed.
		assertEquals(View.INVISIBLE, list.getVisibility());
		// The list is shown again so that its row can be clicked.
		activity.findViewById(R.id.map_list_btn).performClick();

		click(vendors, 2);
		View detail = assertDetailOf("Tools, paint");
		// Two locations and one divider.
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.vendor_detail_locations_container)).getChildCount());
		// its first address centres the map on the pin there (list hidden) and shows the popup
		detail.findViewById(R.id.vendor_loc_address).performClick();
		settle();
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals("Hometown Hardware", text(inDialog(R.id.map_popup_text)));
		topDialog().cancel(); // a touch outside

		FlockMapOverlayItem pin = pins(map).get(5);
		// The pin's point is projected to screen pixels, and the tap lands 5 pixels above it.
		Point p = map.getProjection().toPixels(pin.getPoint(), null);
		tap(map, p.x, p.y - 5);
		assertTrue(topDialog().isShowing());
		// Tapping the popup's text closes it and opens the vendor of that pin.
		inDialog(R.id.map_popup_text).performClick();
		settle();
		assertFalse(topDialog().isShowing());
		detail = assertDetailOf("Tools, paint");
		ViewGroup locations = detail.findViewById(R.id.vendor_detail_locations_container);
		// A detail opened from a pin lists only that pin's location, with no divider.
		assertEquals(1, locations.getChildCount());
		assertEquals("123 W Market St Warsaw, IN 46580", text(locations.findViewById(R.id.vendor_loc_address)));
	}

	@Test
	public void locationDotShowsOnceAndGoesWhenLocationIsTurnedOff() {
		prefs().edit().putBoolean("com.flocktag.constants.loc_enabled", true).commit();
		launch();
		logIn(ALICE, PASSWORD);
		tab(MAP);
		tab(DEALS);
		tab(MAP);
		MapView map = activity.findViewById(R.id.map_view);
		// Leaving the Map tab and coming back does not add a second location overlay.
		assertEquals(1, locationDots(map));
		ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tab(DEALS);
		tab(MAP);
		// With both providers off, returning to the map removes the dot and leaves no location
		// listener registered.
		assertEquals(0, locationDots(map));
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void backLeavesDetailsThenVisitedTabsThenFinishes() {
		launch();
		logIn(ALICE, PASSWORD);
		Gallery gallery = activity.findViewById(R.id.featured_deals_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertDetailOf("Small-batch roasts");
		back();
		assertNotNull(page().findViewById(R.id.featured_deals_gallery));

		click(tab(DEALS).findViewById(R.id.deals_list_view), 3);
		assertDetailOf("Hand-tossed pies");
		back();
		assertNotNull(page().findViewById(R.id.deals_list_view));
		// Once no detail page is open, back returns to the previously visited tab instead of
		// finishing.
		back();
		assertEquals(activity.getString(R.string.spec_featured), tabs().getCurrentTabTag());
		assertFalse(activity.isFinishing());
		// Back on the first tab with nothing left to leave finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	private TabHost tabs() {
		return activity.findViewById(android.R.id.tabhost);
	}

	/** Taps the tab's indicator; returns the page its flipper shows. */
	private View tab(int index) {
		tabs().getTabWidget().getChildTabViewAt(index).performClick();
		return page();
	}

	private View page() {
		settle();
		// The tab content of each tab is a ViewFlipper, and the page is the view it currently
		// shows.
		return ((ViewFlipper) tabs().getCurrentView()).getCurrentView();
	}

	private View assertDetailOf(String aboutStart) {
		View detail = page();
		assertTrue(text(detail.findViewById(R.id.vendor_detail_about_text)).startsWith(aboutStart));
		return detail;
	}

	private void back() {
		activity.onBackPressed();
		// Settling runs the page-change animations that back starts.
		settle();
	}

	/** Runs what is due, layout and animations included. */
	private static void settle() {
		// Unlike idle, which runs only what is due now, this advances the paused clock by one
		// second and runs the delayed posts that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for the AsyncTasks queued so far (the app's run one at a time) and their results. */
	private static void awaitTasks() {
		// SERIAL_EXECUTOR runs one task at a time in queue order, so the marker finishes only
		// after every task queued before it; idle then delivers their results to the main looper.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		waitFor("the queued background tasks", marker::isDone);
		idle();
	}

	private static View row(ListView list, int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted;
		// with position 3 and the list at the top, this is child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(ListView list, int position) {
		// The item id is read from the adapter at that position, as a real click would pass it.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, and settle then runs what the
		// tap posts.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static boolean loaded(View parent, int imageId) {
		// An ImageView with no drawable has not been given its image yet.
		return ((ImageView) parent.findViewById(imageId)).getDrawable() != null;
	}

	private static boolean shows(ImageView v, int drawable) {
		// Compares the resource the drawable was created from, not the drawable object.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
	}

	/** filled stamps and visible slots of a stamp card or vendor detail */
	private static void assertStamps(View v, int filled, int slots) {
		int f = 0, s = 0;
		// Every stamp view on the card is counted: filled ones by their drawable, slots by
		// visibility.
		for (int id : Constants.STAMPS_RES_IDS) {
			ImageView stamp = v.findViewById(id);
			f += shows(stamp, R.drawable.stamp_filled) ? 1 : 0;
			s += stamp.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(filled, f);
		assertEquals(slots, s);
	}

	private static int locationDots(MapView map) {
		int dots = 0;
		for (Overlay o : map.getOverlays()) {
			dots += o instanceof MyLocationOverlay ? 1 : 0;
		}
		return dots;
	}

	private static List<FlockMapOverlayItem> pins(MapView map) {
		// The first pin overlay's items; before that overlay exists the list is empty, so waitFor
		// can keep polling for the count.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof FlockMapItemizedOverlay) {
				return ((FlockMapItemizedOverlay) o).getOverlays();
			}
		}
		return new ArrayList<FlockMapOverlayItem>();
	}
}

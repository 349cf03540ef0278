// Stand-in for the Google Maps v1 add-on's OverlayItem: one marker of an ItemizedOverlay, at a
// GeoPoint, with a title, a snippet and an optional marker of its own.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	public static final int ITEM_STATE_PRESSED_MASK = 1;
	public static final int ITEM_STATE_SELECTED_MASK = 2;
	public static final int ITEM_STATE_FOCUSED_MASK = 4;

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	/** The item's own marker; null means the overlay's default marker. */
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	/** Puts the marker into the given state (ITEM_STATE_* bits) and returns it; may be null. */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			setState(mMarker, stateBitset);
		}
		return mMarker;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** Sets drawable's state to the drawable states named by the ITEM_STATE_* bits. */
	public static void setState(Drawable drawable, int stateBitset) {
		int[] states = new int[3];
		int n = 0;
		if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0) {
			states[n++] = android.R.attr.state_pressed;
		}
		if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0) {
			states[n++] = android.R.attr.state_selected;
		}
		if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0) {
			states[n++] = android.R.attr.state_focused;
		}
		drawable.setState(java.util.Arrays.copyOf(states, n));
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}

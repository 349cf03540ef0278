// Stand-in for the Google Maps v1 add-on's Overlay: something drawn over a MapView that may
// handle touches and taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

public abstract class Overlay {

	public interface Snappable {
		/** Returns true and sets snapPoint when (x, y) is close enough to snap to an item. */
		boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Offered every touch event first, top overlay first; true consumes it. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Called for a tap at point p, top overlay first, until one returns true. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}

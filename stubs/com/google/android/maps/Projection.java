// Stand-in for the Google Maps v1 add-on's Projection: converts between GeoPoints and pixels
// relative to the MapView's top-left corner.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Fills out (or a new Point if out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}

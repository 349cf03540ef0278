// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** The stand-in does not animate: it moves straight to the point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Clamps to 1..21 and returns the zoom level now in use. */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}

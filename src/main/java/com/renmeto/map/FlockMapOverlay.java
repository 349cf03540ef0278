/*
 * A bare map overlay whose snapping only reports whether the map can cover its centre.
 */
package com.renmeto.map;

import android.content.Context;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class FlockMapOverlay extends Overlay implements Overlay.Snappable {
	private Context mContext;
	private MapView mMapView;

	public FlockMapOverlay(Context context, MapView mapView) {
		mContext = context;
		mMapView = mapView;
	}
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
	    // snapPoint is left unchanged; the result comes from the map view alone.
	    return mapView.canCoverCenter();
	}

}

/*
 * Extends the device-location overlay so that taps on the location marker are consumed here.
 */
package com.renmeto.map;

import android.content.Context;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class FlockMapLocationOverlay extends MyLocationOverlay {
	
	private static final String TAG = "DroidMapMyLocationOverlay";
	public Context mContext;
	private Handler mHandler;
	
	public FlockMapLocationOverlay(Context context, MapView mapView, Handler handler) {
		super(context, mapView);
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * Falls back to a fixed point when there is no fix; returning true marks the tap handled, so
	 * MyLocationOverlay's default tap response does not run.
	 */
	protected boolean dispatchTap() {
		
		GeoPoint myLocation = this.getMyLocation() != null ? this.getMyLocation() : new GeoPoint(42222222, -83292929);
		
		return true;
	}
}

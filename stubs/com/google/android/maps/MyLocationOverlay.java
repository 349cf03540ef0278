// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: follows the device's location
// through LocationManager and draws it as a dot; a tap on the dot goes to dispatchTap().
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private static final int DOT_RADIUS = 8;

	private final MapView mMapView;
	private final LocationManager mLocationManager;
	private final LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			setFix(location);
		}
	};
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile GeoPoint mFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mPaint.setColor(0xFF2F7FE0);
	}

	/**
	 * Asks every enabled provider (GPS, network) for updates, starting from its last known fix.
	 * Returns false when none is enabled.
	 */
	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.isProviderEnabled(provider)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && mFix == null) {
					setFix(last);
				}
				mLocationManager.requestLocationUpdates(provider, 1000, 0, mListener);
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(mListener);
	}

	/** The last fix, or null if there has been none. */
	public GeoPoint getMyLocation() {
		return mFix;
	}

	private void setFix(Location location) {
		mFix = new GeoPoint((int) Math.round(location.getLatitude() * 1e6), (int) Math.round(location.getLongitude() * 1e6));
		mMapView.postInvalidate();
	}

	/** Called for a tap on the location dot; true means it was handled. */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint fix = mFix;
		if (fix != null) {
			Point p = mapView.getProjection().toPixels(fix, null);
			canvas.drawCircle(p.x, p.y, DOT_RADIUS, mPaint);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		GeoPoint fix = mFix;
		if (fix == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(point, null);
		Point dot = mapView.getProjection().toPixels(fix, null);
		return Math.hypot(tap.x - dot.x, tap.y - dot.y) <= DOT_RADIUS && dispatchTap();
	}
}

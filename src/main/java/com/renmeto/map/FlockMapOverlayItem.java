/*
 * A map marker item that also carries a vendor, a location, and the screen position where it was
 * last tapped.
 */
package com.renmeto.map;

import android.graphics.drawable.Drawable;

import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class FlockMapOverlayItem extends OverlayItem{
	private static final String TAG = "FlockMapOverlayItem";
	private Vendor mVendor;
	private Location mLocation;
	private float mRawX, mRawY;
	
	
	public FlockMapOverlayItem(GeoPoint geoPoint, String title, String snippet, 
			                                       Vendor vendor, Location location, Drawable markerDrawable) {
		super(geoPoint, title, snippet);
		mVendor = vendor;
		mLocation = location;
		// Assigns the inherited marker field directly, so no bounds are set here;
		// FlockMapItemizedOverlay.addOverlay applies boundCenterBottom.
		mMarker = markerDrawable;
	}
	
	public Vendor getVendor() {
		return mVendor;
	}
	
	public Location getLocation() {
		return mLocation;
	}
	
	public void setRawX(float x) {
		mRawX = x;
	}
	
	/**
	 * Autoboxes the stored float; it is 0.0 until onTap in FlockMapItemizedOverlay sets it.
	 */
	public Float getX() {
		return mRawX;
	}
	
	public void setRawY(float y) {
		mRawY = y;
	}
	
	public Float getY() {
		return mRawY;
	}
}

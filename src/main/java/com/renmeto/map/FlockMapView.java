/*
 * A MapView that passes every touch to a gesture detector before normal map handling, so a long
 * press gives haptic feedback and is turned into a map coordinate while panning and zooming keep
 * working.
 */
package com.renmeto.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class FlockMapView extends MapView {
	private static final String TAG = "DroidMapView";
	private Handler mHandler;
	
	/**
	 * Built in a field initializer with the single-argument constructor, which creates its
	 * internal Handler on the constructing thread, so the view must be created on a thread with a
	 * Looper.
	 */
	private GestureDetector mGestureDetector = new GestureDetector (
			                          new GestureDetector.SimpleOnGestureListener() {

			                              @Override
			                              public void onLongPress(MotionEvent e) {
			                              	  // FLAG_IGNORE_GLOBAL_SETTING plays the feedback even
			                              	  // when haptics are turned off system-wide.
			                              	  FlockMapView.this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, 
			                                          HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			                                  int x = (int) e.getX();
			                                  int y = (int) e.getY();
			                                  Projection p = FlockMapView.this.getProjection();
			                                  // e.getX and e.getY are relative to this view, which
			                                  // is what the projection's fromPixels expects.
			                                  GeoPoint gp = p.fromPixels(x, y);
			                              }
			                          }
			                      );
	

	public FlockMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlockMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FlockMapView(Context context, String apiKey) {
		super(context, apiKey);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void doRedraw() {
		this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored so MapView still receives every event.
		mGestureDetector.onTouchEvent(ev);
	    return super.onTouchEvent(ev);
	}

	
	
}

/*
 * Holds vendor markers for a Google Maps ItemizedOverlay and reports taps on them to a Handler.
 * ItemizedOverlay reads items through createItem and size only when populate runs, so list changes
 * and populate calls must stay in step. Finger lifts record a raw screen position that onTap
 * attaches to the tapped item.
 */
package com.renmeto.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class FlockMapItemizedOverlay extends ItemizedOverlay<FlockMapOverlayItem> {
	private static final String TAG = "FlockMapItemizedOverlay";
	private ArrayList<FlockMapOverlayItem> mOverlays;
	private Context mContext;
	private Drawable mDefaultMarker;
	private Handler mHandler;
	private MapView mMapView;
	protected FlockMapOverlayItem mOldFocus;
	private float mX, mY;
	
	public FlockMapItemizedOverlay(Drawable defaultMarker, Context context, MapView mapView, Handler handler) {
		// boundCenterBottom sets the drawable's bounds so its bottom-centre sits on the item's
		// point.
		super(boundCenterBottom(defaultMarker));
		mHandler = handler;
		mContext = context;
		mMapView = mapView;
		mOverlays = new ArrayList<FlockMapOverlayItem>();
	}
	
	@Override
	protected FlockMapOverlayItem createItem(int i) {
		// Called by populate for each index from 0 to size() - 1, so it reads the list as it
		// stands at that moment.
		return mOverlays.get(i);
	}
	
	public int size() {
		return mOverlays.size();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Remember where the finger was lifted so a tap can report its screen position
		if (MotionEvent.ACTION_UP == event.getActionMasked()) {
			mX = event.getRawX();
			mY = event.getRawY();		
		}
	    return super.onTouchEvent(event, mapView);
	}
	
	public void addOverlay(FlockMapOverlayItem overlay) {
		  // Items are re-anchored like the default marker so every pin's tip lands on its point.
		  // An item without a marker of its own is drawn with the default marker.
		  if(overlay.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK) != null) {
			  overlay.setMarker(boundCenterBottom(overlay.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK)));
		  }
		  mOverlays.add(overlay);
		  Log.d(TAG, "addOverlay()  mOverlays.size() = " + mOverlays.size());
		  // populate rebuilds the whole item set, so adding 5 items one by one rebuilds it 5
		  // times.
		  this.populate();
	}
	
	public void clearOverlayList() {
		// Only empties the list; the overlay keeps its last populated items until doPopulate runs.
		mOverlays.clear();
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	protected boolean onTap(int index) {
		FlockMapOverlayItem item = mOverlays.get(index);
		item.setRawX(mX);
		item.setRawY(mY);
		// arg1 carries the tapped index and obj the item with its stored raw coordinates; mHandler
		// must be set, by the constructor or setHandler, before any tap.
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHOW_VENDOR_FROM_OVERLAY_PRESS, index, -255, item));
		return true;
	}
			
	public void setFocusOnItem(FlockMapOverlayItem item) {
		this.setFocus(item);
	}
	
	public void setOnFocusListener() {
		this.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {

			public void onFocusChanged(ItemizedOverlay itemizedOverlay, final OverlayItem overlayItem) {

				mOldFocus = (FlockMapOverlayItem) overlayItem;
				// setState is static on OverlayItem and changes the state of the notification icon
				// drawable fetched here, not the focused item's marker.
				FlockMapOverlayItem.setState(mContext.getResources().getDrawable(R.drawable.notification_icon), OverlayItem.ITEM_STATE_FOCUSED_MASK);
			}
        	
        });
	}
	
	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
	    return super.onSnapToItem(x, y, snapPoint, mapView);
	}
	
	public void doPopulate() {
		this.populate();
	}
	
	public ArrayList<FlockMapOverlayItem> getOverlays() {
		// Returns the live list, so changes made through it bypass populate.
		return mOverlays;
	}
	
}

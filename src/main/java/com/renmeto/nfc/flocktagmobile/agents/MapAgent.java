/*
 * Drives a map tab that shows vendor locations as pins on a MapView, a toggleable list of vendors,
 * and stacked vendor-detail pages inside a ViewFlipper. Callers hand in customers:
 * setMapDataCustomer feeds the pins, setMapListDataCustomer feeds the list, and setCustomer
 * supplies the account whose rewards, stamps and image host the list and detail pages read.
 * getMapView builds the flipper lazily with the map layout inserted at index 0, and detail pages
 * are pushed above the displayed child, then popped by goBack or goZero. Pins are built off the
 * main thread by OverlayCreator, while popup requests and image loads are handed the shared
 * Handler.
 */
package com.renmeto.nfc.flocktagmobile.agents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmeto.android.utils.DrawableManager;
import com.renmeto.map.FlockMapItemizedOverlay;
import com.renmeto.map.FlockMapLocationOverlay;
import com.renmeto.map.FlockMapOverlayItem;
import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.adapters.MapListAdapter;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class MapAgent  {

	private LayoutInflater mInflater;
	private ViewFlipper mMapFlipper;
	private View mMainScreen;
	private View mFlipperScreen;
	/**
	 * Shared with the overlays, the list adapter and DrawableManager; popup and image-load
	 * messages go out through it.
	 */
	private Handler mHandler;
	private MapView mMapView;
	private ListView mListView;
	private LinearLayout mListContainer;
	private LinearLayout mRefreshSignContainer;
	private MapController mMapController;
	private ImageButton mMapViewBtn;
	private ImageButton mListViewBtn;
	/**
	 * Non-null only while location is enabled in prefs and enableMyLocation succeeded.
	 */
	private FlockMapLocationOverlay mLocOverlay;
	/**
	 * Created once in the constructor and reused: populateOverlays empties and refills it, and it
	 * joins the map's overlay list when OverlayCreator first finishes.
	 */
	private FlockMapItemizedOverlay mItemizedOverlay;
	private Context mContext;
	private SharedPreferences mPrefs;
	/**
	 * Used only to clear the one-shot zoom-to-location flag in goZero.
	 */
	private SharedPreferences.Editor mEdit;
	/**
	 * Account used for reward counts, stamp counts and the image host; detail pages and image
	 * loads dereference it, so setCustomer must run before any of them.
	 */
	private Customer mCustomer;
	
	/**
	 * Pins and list keep separate vendor lists, so they can come from different customers.
	 */
	private ArrayList<Vendor> mMapVendors;
	private ArrayList<Vendor> mMapListVendors;
	
	private Drawable mVendorBannerImage;
	private Customer mMapCustomer;
	private Customer mMapListCustomer;
	private MapListAdapter mAdapter;
	
	/**
	 * Both layouts are inflated and the map-screen views looked up here, so later methods can use
	 * these fields before getMapView has run.
	 */
	public MapAgent(Handler handler, Context context){
		mHandler = handler;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mPrefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mEdit = mPrefs.edit();
		mMainScreen = mInflater.inflate(R.layout.map_view, null);
		mFlipperScreen = mInflater.inflate(R.layout.map_flipper, null);
		mMapView = (MapView)mMainScreen.findViewById(R.id.map_view);
		mListView = (ListView)mMainScreen.findViewById(R.id.map_list_view);
		mListContainer = (LinearLayout)mMainScreen.findViewById(R.id.map_list_container);
		mRefreshSignContainer = (LinearLayout)mMainScreen.findViewById(R.id.refresh_sign_container);
		mMapViewBtn = (ImageButton)mMainScreen.findViewById(R.id.map_map_btn);
		mListViewBtn = (ImageButton)mMainScreen.findViewById(R.id.map_list_btn);
		mMapController = mMapView.getController();
		mMapView.setClickable(true);
		mMapView.setHapticFeedbackEnabled(false);
		mMapView.setSaveEnabled(true);
		mMapView.setSatellite(false);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		Drawable mapPin = mContext.getResources().getDrawable(R.drawable.pinpoint);
		mItemizedOverlay = new FlockMapItemizedOverlay(mapPin, context, mMapView, handler);
	}
	
	public void setCustomer(Customer c){
		mCustomer = c;
		// the map list's rewards come from the customer: rebuild it whichever of the two arrives last
		if(mMapListCustomer != null){
			populateListView(mMapListVendors);
		}
	}
	
	/**
	 * c must be non-null; the list is rebuilt at once with whatever mCustomer is set so far.
	 */
	public void setMapListDataCustomer(Customer c){
		mMapListCustomer = c;
		mMapListVendors = c.getVendors();
		populateListView(mMapListVendors);
	}
	
	/**
	 * Builds the map screen (pins included) or renews its pins, then recentres. c must be non-null.
	 */
	public void setMapDataCustomer(Customer c){
		mMapCustomer = c;
		mMapVendors = c.getVendors();		
		// Data that arrives before the screen exists is drawn by getFullLayout while getMapView
		// builds it.
		if(mMapFlipper == null){
			getMapView();
		}else{
			populateOverlays(mMapVendors);
		}
		// Recentres on every call, even right after getMapView has already done so.
		addMyLocationOverlay();
	}
	/**
	 * Builds the flipper only on the first call; later calls return the same root, so listeners
	 * and the map page are set up once.
	 */
	public View getMapView() {
		if(mMapFlipper == null){
			mMapFlipper = (ViewFlipper)mFlipperScreen.findViewById(R.id.map_flipper);
			mMapFlipper.addView(getFullLayout(), 0);
			mMapFlipper.setAnimateFirstView(false);
			mMapFlipper.setAnimation(null);
			mMapFlipper.showNext();
			addMyLocationOverlay();
			// Zoom is set only on first build, so later data updates keep the user's zoom.
			mMapController.setZoom(getDefaultZoom());
			mMapView.invalidate();
		}
		return mFlipperScreen;
	}
	
	

	/**
	 * Called once from getMapView. The list container lies over the map and is shown or hidden
	 * rather than swapped, starting hidden with the map button selected.
	 */
	private View getFullLayout() {
		
		mListContainer.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Vendor v = (Vendor)parent.getAdapter().getItem(position);
				showVendorDetail(v);
				
			}
		});
	
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
			mListView.postInvalidate();
		}
		mMapViewBtn.setSelected(true);
		mMapViewBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each toggle acts only when the state differs, so repeated taps on the same
				// button do nothing.
				if( mListContainer.getVisibility() == View.VISIBLE){
					mMapViewBtn.setSelected(true);
					mListViewBtn.setSelected(false);
					mListContainer.setVisibility(View.INVISIBLE);
				}				
			}});
		mListViewBtn.setSelected(false);
		mListViewBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if( View.INVISIBLE == mListContainer.getVisibility()){
					mMapViewBtn.setSelected(false);
					mListViewBtn.setSelected(true);
					mListContainer.setVisibility(View.VISIBLE);
				}				
			}});
		// Customers that arrived before the screen was built are drawn now.
		if(mMapCustomer != null){
			populateOverlays(mMapVendors);
		}
		if(mMapListCustomer != null){
			mMapListVendors = mMapListCustomer.getVendors();
			populateListView(mMapListVendors);
		}
		return mMainScreen;
	}
	
	/**
	 * Returns to the map page: child 0 is shown and each pushed detail page removed, e.g. with 3
	 * children removeViews(1, 2).
	 */
	public void goZero() {
		if(mMapFlipper!= null){
			int count = mMapFlipper.getChildCount();
			if(count > 1){
				mMapFlipper.setAnimation(null);
				mMapFlipper.setDisplayedChild(0);
				mMapFlipper.removeViews(1, count - 1);
			}
		}
		// The zoom-to-location flag is one-shot: when set, this call skips recentring and clears
		// it, so the next goZero recentres again.
		if(mPrefs.getBoolean("com.flocktag.constants.zoom.to.location", false) == false){
			addMyLocationOverlay();
		}else{
			mEdit.putBoolean("com.flocktag.constants.zoom.to.location", false);
			mEdit.commit();
		}
		mMapView.invalidate();		
	}	
	
	/**
	 * 16 unless a default zoom was saved in prefs.
	 */
	private int getDefaultZoom(){
		int zoom = 16;
		if(mPrefs.contains("com.flocktag.constants.default.zoom")){
			zoom = mPrefs.getInt("com.flocktag.constants.default.zoom", 16);
		}
		return zoom;
	}

	/**
	 * Centre precedence is a live fix, then the stored lat/lon, then the home region. The location
	 * overlay is kept, and on the map once, only when location is enabled in prefs and
	 * enableMyLocation succeeds; otherwise it is disabled, taken off the map and null.
	 */
	private void addMyLocationOverlay() {
		
		
		if(mPrefs.getBoolean("com.flocktag.constants.loc_enabled", false)){	
			if(mLocOverlay == null){
				mLocOverlay = new FlockMapLocationOverlay(mContext, mMapView, mHandler);
			}
			if(!mLocOverlay.enableMyLocation()){
				// a dropped overlay stops its updates and leaves the map
				mLocOverlay.disableMyLocation();
				mMapView.getOverlays().remove(mLocOverlay);
				mLocOverlay = null;
			}
		}else if(mLocOverlay != null){
			mLocOverlay.disableMyLocation();
			mMapView.getOverlays().remove(mLocOverlay);
			mLocOverlay = null;
		}
		
		GeoPoint loc = getHomeRegionCenter();
		if(mLocOverlay != null){
			if(!mMapView.getOverlays().contains(mLocOverlay)){
				mMapView.getOverlays().add(mLocOverlay);
			}
			if(mLocOverlay.getMyLocation() == null){
				// no current fix: fall back to the last stored position
				if(mPrefs.contains("lcom.flocktag.constants.oc_stored")){			
					// Stored coordinates are decimal-degree strings; times 1e6 and cast to int
					// gives the microdegrees GeoPoint takes, e.g. "42.5" becomes 42500000.
					int lat = (int)(Double.parseDouble(mPrefs.getString("com.flocktag.constants.lat", "42.27600"))*1000000);
					int lon = (int)(Double.parseDouble(mPrefs.getString("com.flocktag.constants.lon", "-83.74000"))*1000000);
					loc = new GeoPoint(lat,lon);
				}
			}else{
				loc = mLocOverlay.getMyLocation();
			}
		}
		if(mMapController != null){
			mMapController.animateTo(loc);
		}
	}
	
	private GeoPoint getHomeRegionCenter(){
		GeoPoint point = new GeoPoint(42276000, -83740000);
		return point;
	}

	/**
	 * A new adapter is built on each call instead of updating the old one, so it always reads the
	 * current mCustomer; mAdapter keeps the latest.
	 */
	private void populateListView(ArrayList<Vendor> mapListVendors) {		
		mAdapter = new MapListAdapter(mContext,
				mHandler, mCustomer,
				R.layout.vendor_map_list_item, mapListVendors);
		mAdapter.notifyDataSetChanged();
		if(mListView != null){
			mListView.setAdapter(mAdapter);
			mListView.invalidate();
		}
		
	}
	
	/**
	 * Pushes the detail page just above the displayed child and slides to it, so goBack can pop it
	 * by index.
	 */
	private void showVendorDetail(Vendor v) {
		int index = mMapFlipper.getDisplayedChild();		
		mMapFlipper.addView(getVendorLocationDetailView(v), index + 1);
		mMapFlipper.setInAnimation(mContext, R.anim.slide_top_to_bottom);
		mMapFlipper.setOutAnimation(mContext, R.anim.slide_bottom_to_top);
		mMapFlipper.showNext();
		getDrawableFromServer(v);		
	}
	
	/**
	 * Lists all of the vendor's locations, inflating a divider between consecutive entries (count
	 * > 0 skips the first).
	 */
	private View getVendorLocationDetailView(Vendor vendor){
		View v = mInflater.inflate(R.layout.vendor_detail, null);
		// A logo cached in Utilities.VENDOR_LOGOS under the banner name is shown at once;
		// otherwise a download is started and setVendorImage fills the logo later.
		if(Utilities.VENDOR_LOGOS.containsKey(vendor.getVendorBannerImageLarge())){
			Drawable d = Utilities.VENDOR_LOGOS.get(vendor.getVendorBannerImageLarge());
			ImageView i = (ImageView)v.findViewById(R.id.vendor_detail_logo);
			i.setImageDrawable(d);
		}else{
			getDrawableFromServer(vendor);
		}
		TextView about = (TextView)v.findViewById(R.id.vendor_detail_about_text);
		about.setText(vendor.getVendorAboutText());
		TextView rewards = (TextView)v.findViewById(R.id.vendor_detail_rewards_text);
		// Reward and stamp counts come from mCustomer's own vendor record, looked up by id, not
		// from the passed vendor.
		rewards.setText(String.valueOf(mCustomer.getVendorById(vendor.getVendorId()).getVendorRewards()));
		int stampsToReward = vendor.getVendorStampsPerReward();
		int stampsChecked = mCustomer.getVendorById(vendor.getVendorId()).getNumberCheckedStamps();
		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		int i = 0;
		// Fills the first stampsChecked slots, then hides slots from stampsToReward up to
		// MAX_STAMPS; e.g. 3 checked, 8 per reward and 10 slots fills 0 to 2 and hides 8 and 9.
		// Both counts index STAMPS_RES_IDS, so they must stay within 0 to MAX_STAMPS.
		for( ; i < stampsChecked; i++){
			ImageView iv = (ImageView)v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
		
		for( i = stampsToReward; i < Constants.MAX_STAMPS; i++){
			ImageView iv = (ImageView)v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		LinearLayout locContainer = (LinearLayout)v.findViewById(R.id.vendor_detail_locations_container);
		int count = 0;
		for ( final Location l : vendor.getLocations()){
			if(count > 0){
				ImageView divider = (ImageView)mInflater.inflate(R.layout.divider, null);
				locContainer.addView(divider);
			}
			View locView = mInflater.inflate(R.layout.vendor_scrollview_item, null);
			ImageView mapIcon = (ImageView)locView.findViewById(R.id.map_icon);			
			TextView addr = (TextView)locView.findViewById(R.id.vendor_loc_address);
			TextView hours = (TextView)locView.findViewById(R.id.vendor_loc_hours);
			ImageView phoneIcon = (ImageView)locView.findViewById(R.id.phone_icon);
			TextView phone = (TextView)locView.findViewById(R.id.vendor_loc_phone);
			
			View.OnClickListener mapListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Coordinates that are null or the string "0" count as missing and the tap
					// does nothing; a parse failure is caught and printed.
					if(l.getLocationLat() != null && !"0".equalsIgnoreCase(l.getLocationLat())&& l.getLocationLon() != null && !"0".equalsIgnoreCase(l.getLocationLon())){
						try{
							int lat = (int)(Double.parseDouble(l.getLocationLat()) * 1000000);
							int lon = (int)(Double.parseDouble(l.getLocationLon()) * 1000000);
							GeoPoint point = new GeoPoint(lat, lon);
							gotToLocationAndShowPopup(point, l);
						}catch(Exception e){
							e.printStackTrace();
						}
					}				
				}};
			
				View.OnClickListener phoneListener = new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						// A null or empty number is not dialled.
						if(l.getLocationPhone() != null && l.getLocationPhone().length() > 0){
							callLocation(l.getLocationPhone());
						}				
					}
				};
				mapIcon.setOnClickListener(mapListener);
				addr.setOnClickListener(mapListener);
				phoneIcon.setOnClickListener(phoneListener);
				phone.setOnClickListener(phoneListener);
				
				addr.setText(l.getReadableAddress());
				hours.setText(l.getLocationHours());
				phone.setText(l.getLocationPhone());
				
				locContainer.addView(locView);
				count++;
		}
		return v;
	}
	
	/**
	 * Switches from the list back to the map if needed, centres on loc, then takes the first pin
	 * whose address and latitude string match l, ignoring case. Pins are added by OverlayCreator
	 * off the main thread, so when none matches the map is centred but no popup is requested.
	 */
	public void gotToLocationAndShowPopup(GeoPoint loc, Location l){
		if(mListView != null && mListContainer.getVisibility() == View.VISIBLE){
			mListContainer.setVisibility(View.INVISIBLE);
			mMapViewBtn.setSelected(true);
			mListViewBtn.setSelected(false);
		}
		mMapController.setCenter(loc);
		FlockMapOverlayItem item = null;
		for( FlockMapOverlayItem i: mItemizedOverlay.getOverlays()){
			Location itemLoc = i.getLocation();
			if(itemLoc.getLocationAddress().equalsIgnoreCase(l.getLocationAddress()) && itemLoc.getLocationLat().equalsIgnoreCase(l.getLocationLat())){
				item = i;
				break;
			}
		}
		if(item != null){
			final FlockMapOverlayItem found = item;
			// Posted so that the anchor is taken from the laid-out map: on a first visit to the Map
			// tab it has no position or size until the tab has shown it.
			mMapView.post(new Runnable() {
				public void run() {
					int[] location = new int[2];
					mMapView.getLocationOnScreen(location);
					int mapLeft = location[0];
					int mapTop = location[1]  - 30;
					int mapWidth = mMapView.getWidth();
					int mapHeight = mMapView.getHeight();
					int centerX = mapLeft + mapWidth/2;
					int centerY = mapTop + mapHeight/2;
					// The popup is anchored at the map's centre, where setCenter just put the pin,
					// through the item's raw coordinates.
					found.setRawX(centerX);
					found.setRawY(centerY);
					showLocationPopup(found);
				}
			});
		}		
		
	}
	
	/**
	 * The item goes out as the message object.
	 */
	private void showLocationPopup(FlockMapOverlayItem item){
		// 1047: handler message code for showing the location popup
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHOW_LOCATION_POPUP, item));
	}

	/**
	 * Same push as the Vendor overload, but the page shows only the tapped pin's location.
	 */
	private void showVendorDetail(FlockMapOverlayItem item) {
		int index = mMapFlipper.getDisplayedChild();		
		mMapFlipper.addView(getVendorLocationDetailView(item), index + 1);
		mMapFlipper.setInAnimation(mContext, R.anim.slide_top_to_bottom);
		mMapFlipper.setOutAnimation(mContext, R.anim.slide_bottom_to_top);
		mMapFlipper.showNext();
				
	}
	
	private void getDrawableFromServer(FlockMapOverlayItem item){
		// 1046: handler message code delivered when the banner image has loaded
		DrawableManager dm = new DrawableManager("http://" + mCustomer.getImageUrl() + item.getVendor().getVendorBannerImageLarge(), mHandler, Constants.HANDLER_MAP_AGENT_VENDOR_IMAGE);
		dm.loadImage();		
	}
	
	/**
	 * Inflates resId showing the vendor's name; tapping the name closes the dialog and pushes that
	 * pin's detail page.
	 */
	public View getPopupView(final Dialog dialog, int resId, final FlockMapOverlayItem item){
		View v = mInflater.inflate(resId, null);
		TextView tv = (TextView)v.findViewById(R.id.map_popup_text);
		tv.setText(item.getVendor().getVendorName());
		tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showVendorDetail(item);
			}});		
		return v;
	}
	
	
	/**
	 * Same as the Vendor overload except that only item's own location is listed, so no dividers
	 * are added.
	 */
	private View getVendorLocationDetailView(final FlockMapOverlayItem item){
		Vendor vendor = item.getVendor();
		View v = mInflater.inflate(R.layout.vendor_detail, null);
		if(Utilities.VENDOR_LOGOS.containsKey(vendor.getVendorBannerImageLarge())){
			Drawable d = Utilities.VENDOR_LOGOS.get(vendor.getVendorBannerImageLarge());
			ImageView i = (ImageView)v.findViewById(R.id.vendor_detail_logo);
			i.setImageDrawable(d);
		}else{
			getDrawableFromServer(item);
		}
		TextView about = (TextView)v.findViewById(R.id.vendor_detail_about_text);
		about.setText(vendor.getVendorAboutText());
		TextView rewards = (TextView)v.findViewById(R.id.vendor_detail_rewards_text);
		rewards.setText(String.valueOf(mCustomer.getVendorById(vendor.getVendorId()).getVendorRewards()));
		int stampsToReward = vendor.getVendorStampsPerReward();
		int stampsChecked = mCustomer.getVendorById(vendor.getVendorId()).getNumberCheckedStamps();
		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		int i = 0;
		for( ; i < stampsChecked; i++){
			ImageView iv = (ImageView)v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
		
		for( i = stampsToReward; i < Constants.MAX_STAMPS; i++){
			ImageView iv = (ImageView)v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		LinearLayout locContainer = (LinearLayout)v.findViewById(R.id.vendor_detail_locations_container);
		final Location l = item.getLocation();
		View locView = mInflater.inflate(R.layout.vendor_scrollview_item, null);
		ImageView mapIcon = (ImageView)locView.findViewById(R.id.map_icon);
		ImageView phoneIcon = (ImageView)locView.findViewById(R.id.phone_icon);
		TextView addr = (TextView)locView.findViewById(R.id.vendor_loc_address);
		addr.setText(l.getReadableAddress());
		TextView hours = (TextView)locView.findViewById(R.id.vendor_loc_hours);
		hours.setText(l.getLocationHours());
		TextView phone = (TextView)locView.findViewById(R.id.vendor_loc_phone);
		phone.setText(l.getLocationPhone());
		View.OnClickListener mapListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(l.getLocationLat() != null && !"0".equalsIgnoreCase(l.getLocationLat())&& l.getLocationLon() != null && !"0".equalsIgnoreCase(l.getLocationLon())){
					try{
						int lat = (int)(Double.parseDouble(l.getLocationLat()) * 1000000);
						int lon = (int)(Double.parseDouble(l.getLocationLon()) * 1000000);
						GeoPoint point = new GeoPoint(lat, lon);
						gotToLocationAndShowPopup(point, l);
					}catch(Exception e){
						e.printStackTrace();
					}
				}				
			}};
		
			View.OnClickListener phoneListener = new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					if(l.getLocationPhone() != null && l.getLocationPhone().length() > 0){
						callLocation(l.getLocationPhone());
					}				
				}
			};
			mapIcon.setOnClickListener(mapListener);
			addr.setOnClickListener(mapListener);
			phoneIcon.setOnClickListener(phoneListener);
			phone.setOnClickListener(phoneListener);
			locContainer.addView(locView);
		return v;
	}
	
	/**
	 * Existing pins are cleared first, so each call replaces the set rather than adding to it.
	 */
	private void populateOverlays(ArrayList<Vendor> vendors) {		
		if(!mItemizedOverlay.getOverlays().isEmpty()){
			mItemizedOverlay.getOverlays().clear();
		}		
		Drawable pin = mContext.getResources().getDrawable(R.drawable.pinpoint);
		// The same overlay object is filled in the background and handed back, so onPostExecute
		// adds it to the map only once.
		OverlayCreator creator = new OverlayCreator(mItemizedOverlay, vendors, pin);
		creator.execute();
		
	}
	
	private class OverlayCreator extends AsyncTask<Void, Void, FlockMapItemizedOverlay>{
		private FlockMapItemizedOverlay itemizedOverlay;
		private ArrayList<Vendor> vendors;
		private Drawable mapPin;
		
		public OverlayCreator(FlockMapItemizedOverlay overlay, ArrayList<Vendor> v, Drawable pin){
			itemizedOverlay = overlay;
			vendors = v;
			mapPin = pin;
		}
		@Override
		protected FlockMapItemizedOverlay doInBackground(Void... params) {
			// Each location becomes at most one pin. Degree strings times 1e6, cast to int, give
			// microdegrees, e.g. "42.276" gives 42276000; null, empty or unparseable values stay
			// 0.
			for(Vendor v: vendors){
				for(Location l : v.getLocations()){
					int lat = 0;
					int lon = 0;
					if(l.getLocationLat() != null && l.getLocationLat().length() > 0){
						try{
							lat = (int)(Double.parseDouble(l.getLocationLat()) * 1000000);
						}catch(NumberFormatException nfe){
							nfe.printStackTrace();
						}
					}
					if(l.getLocationLon() != null && l.getLocationLon().length() > 0){
						try{
							lon = (int)(Double.parseDouble(l.getLocationLon()) * 1000000);
						}catch(NumberFormatException nfe){
							nfe.printStackTrace();
						}
					}
					// A zero on either axis counts as missing, so no pin is made for it.
					if(lat != 0 && lon != 0){
						GeoPoint g = new GeoPoint(lat, lon);
						FlockMapOverlayItem i = new FlockMapOverlayItem(g, v.getVendorName(), l.getLocationAddress(), v, l, mapPin);
						itemizedOverlay.addOverlay(i);						
					}					
				}
			}
			return itemizedOverlay;
		}
		
		@Override
		protected void onPostExecute(FlockMapItemizedOverlay overlay){
	        // Runs on the main thread after doInBackground; postInvalidate redraws the map with
	        // the new pins.
	        if(!mMapView.getOverlays().contains(overlay)){
	            mMapView.getOverlays().add(overlay);
	        }
	        mMapView.postInvalidate();
		}
		
	}

		
	/**
	 * Same URL and message code as the overlay-item overload, built from the Vendor directly.
	 */
	private void getDrawableFromServer(Vendor v){
			
			DrawableManager dm = new DrawableManager("http://" + mCustomer.getImageUrl() + v.getVendorBannerImageLarge(), 
			mHandler, Constants.HANDLER_MAP_AGENT_VENDOR_IMAGE);
			dm.loadImage();		
		}

	/**
	 * Applies a loaded banner only while a detail page is showing (displayed child above 0); on
	 * the map page it is only kept in mVendorBannerImage.
	 */
	public void setVendorImage(Drawable d) {
		mVendorBannerImage = d;
		if(mMapFlipper != null && mMapFlipper.getDisplayedChild() > 0){
			ImageView logo = (ImageView)mMapFlipper.findViewById(R.id.vendor_detail_logo);
			logo.setImageDrawable(d);
		}		
	}
	
	/**
	 * ACTION_CALL dials at once, which Android allows only with the CALL_PHONE permission; spaces
	 * around the number are trimmed.
	 */
	private void callLocation(String phoneNumber){		
		String number = "tel:" + phoneNumber.trim();		
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		mContext.startActivity(i);		
	}
		
	/**
	 * Places the dialog above the pin in screen coordinates, centred on it horizontally. y is the
	 * pin's y minus the popup height, clamped between the map's top and bottom; e.g. mapTop 100,
	 * map height 500, pin y 300, height 120 gives min(max(180, 100), 600) = 180, and pin x 400
	 * with width 200 gives x 300. A null dialog is ignored.
	 */
	public void layoutPopup(Dialog dialog, int width, int height, FlockMapOverlayItem item){
		if(dialog != null){
			int[] location = new int[2];
			mMapView.getLocationOnScreen(location);
			int mapTop = location[1];
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			p.gravity = Gravity.TOP | Gravity.LEFT;				
			p.y =  Math.min(  Math.max((int)(item.getY() - height), mapTop), mMapView.getHeight() + mapTop);
			p.x = (int)(item.getX() - width/2);
			dialog.getWindow().setAttributes(p);
		}
	}

	/**
	 * Null when location is off in prefs or could not be enabled.
	 */
	public FlockMapLocationOverlay getLocationOverlay() {
		return mLocOverlay;
	}

	/**
	 * 0 before the flipper exists, the same value as when the map page shows.
	 */
	public int getFlipperDisplayedChild() {
		int child = 0;
		if(mMapFlipper != null){
			child = mMapFlipper.getDisplayedChild();
		}
		return child;
	}

	/**
	 * Pops the displayed detail page: shows the one below, then removes the old index; e.g.
	 * children [map, A, B] showing 2 ends showing A with B removed. At index 0 nothing happens.
	 */
	public void goBack() {
		if(mMapFlipper != null){
			int index = mMapFlipper.getDisplayedChild();
			if(index > 0){
				mMapFlipper.setInAnimation(mContext, R.anim.slide_right);
				mMapFlipper.showPrevious();
				mMapFlipper.removeViewAt(index);				
			}
		}
		
	}

}

package com.renmeto.nfc.flocktagmobile.agents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmeto.android.utils.DrawableManager;
import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.adapters.DealListAdapter;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Deal;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

import eu.erikw.PullToRefreshListView;

/**
 * Handles all of the UI code associated
 * with the deals section of the main screen.
 */

public class DealsAgent {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewFlipper mDealsFlipper;
	private LinearLayout mRefreshSignContainer;
	private Handler mHandler;
	private Customer mCustomer;
	private PullToRefreshListView mListView;
	private DealListAdapter mAdapter;
	private SharedPreferences mPrefs;
	private View mDealsScreen;
	
	/**
	 * The deals layout is inflated once here and reused by every later getDealsView and
	 * refreshDealsList call.
	 */
	public DealsAgent(Context ctx, Handler h, Customer c){
		mContext = ctx;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = h;
		mCustomer = c;
		mPrefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		mDealsScreen = mInflater.inflate(R.layout.deals_flipper, null);
	}
	
	
	/**
	 * Returns 0 until the flipper has been set up, the same value as when the first child is
	 * showing.
	 */
	public int getFlipperDisplayedChild() {
		int child = 0;
		if(mDealsFlipper != null){
			child = mDealsFlipper.getDisplayedChild();
		}
		return child;
	}
	public View getDealsView(){
		setupFlipper(mDealsScreen);
		return mDealsScreen;
	}
	
	/**
	 * The list or empty view is always inserted at index 0. Any views already in the flipper shift
	 * up by one, and showNext then moves the display.
	 */
	private void setupFlipper(View v){

		mDealsFlipper = (ViewFlipper)v.findViewById(R.id.deals_flipper);
		mDealsFlipper.setAnimation(null);
		
		if(!mCustomer.getDeals().isEmpty()){
			//there are deals
			//load the list view with the deals that the user currently has
			mDealsFlipper.addView(getDealsListView(), 0);
		}else{
			//there are no deals on file.
			//load the view explaining how to get deals
			mDealsFlipper.addView(getDealsEmptyView(), 0);
		}
		
		mDealsFlipper.showNext();
	}
	
	
	private View getDealsEmptyView(){
		View v = mInflater.inflate(R.layout.deals_empty_screen, null);
		
		return v;
	}

	/**
	 * Will refresh the flipper and all associated views with the new 
	 * Customer Object specified by parameter
	 * @param c - The new Customer
	 */
	public void refreshDealsList(Customer c){
		
		// The new customer is stored even if the flipper has not been built yet. The next
		// getDealsView then uses it.
		mCustomer = c;
		
		if(mDealsFlipper != null){
			int count = mDealsFlipper.getChildCount();
			// Leaves at most one view in the flipper before setupFlipper inserts the new one at
			// index 0.
			if(count > 1){ 
				//remove all views except the last one
				mDealsFlipper.removeViews(0, count-1);
			}else if(count == 1){
				//there is only one view in the flipper so remove it
				mDealsFlipper.removeViewAt(0);
			}
			setupFlipper(mDealsScreen);
			//should now display the view all set up.
			if(mListView != null){
				//indicate that refresh is completed
				mListView.onRefreshComplete();
			}
			
			if(mRefreshSignContainer != null){
				mRefreshSignContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private View getDealsListView(){
		
		View v = mInflater.inflate(R.layout.deals_screen, null);
		
		mListView = (PullToRefreshListView) v.findViewById(R.id.deals_list_view);
		mRefreshSignContainer = (LinearLayout) v.findViewById(R.id.refresh_sign_container);
		
		//do this after setting up the listview
		mListView.setRefreshing();
		
		mAdapter = new DealListAdapter(mContext, mHandler, mCustomer, R.layout.deal_list_item);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Deal d = (Deal) adapter.getItemAtPosition(position);
				// The tapped deal is mapped to its vendor through the deal's vendor id.
				Vendor v = mCustomer.getVendorById(d.getDealVendorId());
				showVendorDetail(v);
			}
			});
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// A refresh is only requested when the customer has a non-empty email address.
				// Otherwise the pull gesture does nothing.
				if(mCustomer != null && mCustomer.getUserEmailAddress() != null &&
						mCustomer.getUserEmailAddress().length() > 0){
					//ask the handler to refresh
					mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_DO_REFRESH));
					mRefreshSignContainer.setVisibility(View.GONE);
					mListView.setRefreshing();
				}
			}});
		
		mListView.setAdapter(mAdapter);
		mListView.onRefreshComplete();
		return v;
	}

	
	private void showVendorDetail(Vendor v) {
		
		getDrawableFromServer(v);
		
		int index = mDealsFlipper.getDisplayedChild();
		// The detail view goes directly after the displayed child, so the following showNext lands
		// on it.
		mDealsFlipper.addView(getVendorLocationDetailView(v), index+1);
		mDealsFlipper.setInAnimation(mContext, R.anim.slide_top_to_bottom);
		mDealsFlipper.setOutAnimation(mContext, R.anim.slide_bottom_to_top);
		mDealsFlipper.showNext();
	}

	private void getDrawableFromServer(Vendor v){
		DrawableManager dm = new DrawableManager("http://" + mCustomer.getImageUrl() + v.getVendorBannerImageLarge(), 
				mHandler, Constants.HANDLER_VENDOR_DEAL_DETAIL_IMAGE);
		dm.loadImage();
	}
	
	private View getVendorLocationDetailView(Vendor v){

		View vendorDetails = mInflater.inflate(R.layout.vendor_detail, null);
		
		/* 1. LOAD LOGO */
		
		
		//IF THE LOGO IS ALREADY STORED IN THE LOGO CACHE
		if(Utilities.VENDOR_LOGOS.containsKey(v.getVendorBannerImageLarge())){
			Drawable d = Utilities.VENDOR_LOGOS.get(v.getVendorBannerImageLarge());
			ImageView i = (ImageView)vendorDetails.findViewById(R.id.vendor_detail_logo);
			i.setImageDrawable(d);
		}else{
			//need to get the drawable from the server
			getDrawableFromServer(v);
			
		}
		
		/* 2. LOAD 'ABOUT' TEXT */
		
		TextView about = (TextView) vendorDetails.findViewById(R.id.vendor_detail_about_text);
		about.setText(v.getVendorAboutText());
		
		/* 3. STAMPS AND REWARDS */
		
		TextView rewards = (TextView) vendorDetails.findViewById(R.id.vendor_detail_rewards_text);
		rewards.setText(String.valueOf(mCustomer.getVendorById(v.getVendorId()).getVendorRewards()));
		
		int stampsToReward = v.getVendorStampsPerReward();
		int stampsChecked = mCustomer.getVendorById(v.getVendorId()).getNumberCheckedStamps();
		
		//set checked stamps
		
		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		
		// The first stampsChecked icons are filled. Example: 10 stamps per reward with 3 checked
		// fills icons 0–2 and hides icons 10–14.
		for(int i =0;i<stampsChecked;i++){
			ImageView iv = (ImageView) vendorDetails.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
		
		//set unavailable stamps
		for(int i=stampsToReward;i<Constants.MAX_STAMPS;i++){
			ImageView iv = (ImageView) vendorDetails.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		
		/* Populate view with location 'card' */
		
		LinearLayout locContainer = (LinearLayout) vendorDetails.findViewById(R.id.vendor_detail_locations_container);
		
		int count=0;
		// l is final because the click listeners below capture it.
		for(final Location l : v.getLocations()){
			// A divider goes before every location card except the first.
			if(count > 0){
				//add a divider
				ImageView divider = (ImageView) mInflater.inflate(R.layout.divider, null);
				locContainer.addView(divider);
			}
			
			View locView = mInflater.inflate(R.layout.vendor_scrollview_item, null);
			
			ImageView mapIcon = (ImageView) locView.findViewById(R.id.map_icon);
			TextView addr = (TextView) locView.findViewById(R.id.vendor_loc_address);
			TextView hours = (TextView) locView.findViewById(R.id.vendor_loc_hours);
			ImageView phoneIcon = (ImageView) locView.findViewById(R.id.phone_icon);
			TextView phone = (TextView) locView.findViewById(R.id.vendor_loc_phone);
			
			
			
			View.OnClickListener mapListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A latitude or longitude of "0" counts as missing, the same as null.
					if(l.getLocationLat() != null && !"0".equalsIgnoreCase(l.getLocationLat()) &&
							l.getLocationLon() != null && !"0".equalsIgnoreCase(l.getLocationLon())){
						//only locations with coordinates can be mapped
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_GO_TO_LOCATION_ON_MAP, l));
						// After a map request the flipper returns to the deals list.
						goZero();
					}
				}
			};
			
			
			View.OnClickListener phoneListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(l.getLocationPhone() != null && l.getLocationPhone().length() > 0){
						//if the location has a phone number, pass it to the handler
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CALL_LOCATION, l.getLocationPhone()));
					}
				}
			};
			
			
			//SET BOTH ADDRESS AND ICON TO BE CLICKABLE
			mapIcon.setOnClickListener(mapListener);
			addr.setOnClickListener(mapListener);
			
			//SET BOTH PHONE NUM AND ICON TO BE CLICKABLE
			phoneIcon.setOnClickListener(phoneListener);
			phone.setOnClickListener(phoneListener);
			
			addr.setText(l.getReadableAddress());
			hours.setText(l.getLocationHours());
			phone.setText(l.getLocationPhone());
			locContainer.addView(locView);
			count++;
		}
		return vendorDetails;
	}
	
	public void goZero(){
		if(mDealsFlipper != null){
			int index = mDealsFlipper.getDisplayedChild();
			if(index > 0){
				//need to go back to zero
				mDealsFlipper.setDisplayedChild(0);
				// Shows child 0 first, then removes every view after it.
				int count = mDealsFlipper.getChildCount();
				mDealsFlipper.removeViews(1, count-1);
			}
		}
	}
	public void goBack() {
		if(mDealsFlipper != null){
			int index = mDealsFlipper.getDisplayedChild();
			if(index > 0){
				mDealsFlipper.setInAnimation(mContext, R.anim.slide_right);
				mDealsFlipper.showPrevious();
				// The view that was on screen is removed after stepping back, so repeated detail
				// views do not pile up in the flipper.
				mDealsFlipper.removeViewAt(index); 
			}
		}
	}
	
	/**
	 * Give access from outside for setting the image
	 */
	public void setVendorImage(Drawable d){
		// Only applies while a detail view is showing, that is while the displayed child is above
		// 0.
		if(mDealsFlipper != null && mDealsFlipper.getDisplayedChild() > 0){
			ImageView logo = (ImageView)mDealsFlipper.findViewById(R.id.vendor_detail_logo);
			logo.setImageDrawable(d);
		}
	}
	
	public void cancelRefresh(){
		if(mListView != null){
			//resets the pull to refresh state
			mListView.onRefreshComplete();
		}
	}
}

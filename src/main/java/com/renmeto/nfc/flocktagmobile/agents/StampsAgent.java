/*
 * Builds and drives a ViewFlipper that shows a customer's stamp cards: child 0 is either a
 * pull-to-refresh list of vendors or an empty screen, and tapping a vendor inserts a detail page
 * right after the displayed one. The Handler passed in is the channel back to the owning screen:
 * refresh requests, map and call requests and banner downloads are posted to it as messages. The
 * public methods refreshStamps, cancelRefresh and setVendorImage let the owner feed results back.
 * getStampsView must run before the list or any detail page exists, and goBack and goZero pop
 * detail pages by removing flipper children.
 */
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
import com.renmeto.nfc.flocktagmobile.adapters.StampsListAdapter;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

import eu.erikw.PullToRefreshListView;

public class StampsAgent
{
	private static final int VENDOR_IMAGE = 0;
	private Context mContext = null;
	private Handler mHandler = null;
	private LayoutInflater mInflater = null;
	private View mStampsScreen = null;
	private ViewFlipper mStampsFlipper = null;
	private PullToRefreshListView mListView = null;
	private StampsListAdapter mAdapter = null;
	private Customer mCustomer = null;
	private LinearLayout mRefreshSignContainer = null;
	private SharedPreferences mPrefs = null;
	
	/**
	 * Inflates the flipper layout once; this screen view is kept, so every later call adds
	 * children to and removes them from the same flipper for the agent's lifetime.
	 */
	public StampsAgent(Context ctx, Handler handler, Customer mobileUser)
	{
		mContext = ctx;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mCustomer = mobileUser;
		mPrefs = mContext.getSharedPreferences("settings", 0);
	
		mStampsScreen = mInflater.inflate(R.layout.stamps_flipper, null);
		mStampsFlipper = (ViewFlipper)mStampsScreen.findViewById(R.id.stamps_flipper);
	}	
	
	/**
	 * Reports which flipper page is visible, where 0 is the list or empty screen; it also gives 0
	 * when the flipper was not found in the layout.
	 */
	public int getFlipperDisplayedChild()
	{
		int child = 0;
		if(mStampsFlipper != null)
		{
			child = mStampsFlipper.getDisplayedChild();
		} else
		{
			child = 0;
		}
		return child;
	}	
	
	/**
	 * Clearing the animation first keeps the first page from sliding in. Each call runs
	 * setupFlipper, which adds one more child at position 0.
	 */
	public View getStampsView()
	{
		mStampsFlipper.setAnimation(null);
		setupFlipper(mStampsScreen);
		return mStampsScreen;
	}
	
	/**
	 * The list page is used only when the customer has stamps. Either page is inserted at index 0,
	 * so detail pages always sit after it, and showNext then moves the displayed index on;
	 * parameter v is not read.
	 */
	private void setupFlipper(View v)
	{
		//decide whether or not we have a stamps view or a getting started screen
		if(mCustomer.hasStamps())
		{
			View stampsView = getStampsListView();
			mStampsFlipper.addView(stampsView, 0);
		} else
		{
			View gsView = getStampsEmptyView();
			mStampsFlipper.addView(gsView, 0);
		}
		mStampsFlipper.showNext();		
	}
	
	private View getStampsEmptyView()
	{
		View v = mInflater.inflate(R.layout.stamps_empty_screen, null);
		return v;
	}
	
	private View getStampsListView()
	{
		View v = mInflater.inflate(R.layout.stamps_screen, null);
		// Kept in a field so onRefresh can hide the sign and refreshStamps can show it again.
		mRefreshSignContainer = (LinearLayout)v.findViewById(R.id.refresh_sign_container);
		mListView = (PullToRefreshListView)v.findViewById(R.id.stamps_list_view);
		// The adapter reads vendors from the customer held at this moment; refreshStamps builds a
		// new adapter when the customer object is replaced.
		mAdapter = new StampsListAdapter(mContext, mHandler, mCustomer, R.layout.stamp_list_item);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Vendor v = (Vendor)parent.getItemAtPosition(position);
				showVendorDetail(v);
			}
			
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				//only refresh when the user has an email address
				if(mCustomer != null && mCustomer.getUserEmailAddress() != null && mCustomer.getUserEmailAddress().length() > 0)
				{	
					// The owner does the reload, and the sign stays hidden until refreshStamps
					// shows it again; cancelRefresh ends the spinner without a reload.
					mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_DO_REFRESH));
					mRefreshSignContainer.setVisibility(View.GONE);
					mListView.setRefreshing();
				} 
			}
		});
		mListView.setAdapter(mAdapter);
		// Puts the pull-to-refresh header back in its idle state on the freshly inflated list.
		mListView.onRefreshComplete();
		
		return v;
	}
	
	private void showVendorDetail(Vendor v)
	{
		//get the drawable for the vendor and update the view when it comes back
		getDrawableFromServer(v);
		
		//show the slide view
		int index = mStampsFlipper.getDisplayedChild();
		// The detail page goes directly after the displayed child, so from the list (index 0) it
		// becomes child 1, and showNext slides it in from the top.
		mStampsFlipper.addView(getVendorLocationDetailView(v), index + 1);
		mStampsFlipper.setInAnimation(mContext, R.anim.slide_top_to_bottom);
		mStampsFlipper.setOutAnimation(mContext, R.anim.slide_bottom_to_top);
		mStampsFlipper.showNext();
	}	
	
	private void getDrawableFromServer(Vendor v)
	{
		//download the vendor banner; the handler is notified when it arrives
		DrawableManager dm = new DrawableManager("http://" + mCustomer.getImageUrl() + v.getVendorBannerImageLarge(), mHandler, Constants.HANDLER_VENDOR_STAMP_DETAIL_IMAGE);
		dm.loadImage();
	}
	
	/**
	 * The logo comes from Utilities.VENDOR_LOGOS when it is cached under the banner path;
	 * otherwise another download starts and the logo stays empty until setVendorImage supplies it.
	 */
	private View getVendorLocationDetailView(Vendor vendor)
	{
		View v2 = mInflater.inflate(R.layout.vendor_detail, null);
		Drawable d = null;
		
		//the drawable should already be in the static map so use that instead of having to download it again
		if(Utilities.VENDOR_LOGOS.containsKey(vendor.getVendorBannerImageLarge()))
		{
			d = Utilities.VENDOR_LOGOS.get(vendor.getVendorBannerImageLarge());
			ImageView i = (ImageView)v2.findViewById(R.id.vendor_detail_logo);
			i.setImageDrawable(d);
		}
		else
		{
			getDrawableFromServer(vendor);
		}
		
		TextView about = (TextView)v2.findViewById(R.id.vendor_detail_about_text);
		about.setText(vendor.getVendorAboutText());
		
		TextView rewards = (TextView)v2.findViewById(R.id.vendor_detail_rewards_text);
		
		// getVendorById must find this vendor's ID, since rewards and the checked count come from
		// the customer's copy rather than from the tapped Vendor.
		rewards.setText(String.valueOf(mCustomer.getVendorById(vendor.getVendorId()).getVendorRewards()));
		
		int stampsToReward = vendor.getVendorStampsPerReward();
		int stampsChecked = mCustomer.getVendorById(vendor.getVendorId()).getNumberCheckedStamps();	

		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		
		ImageView iv = null;
		
		//fill in the checked stamps
		for(int i = 0; i < stampsChecked; i++)
		{
			iv = (ImageView)v2.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
	
		//hide the stamps that we don't need
		for(int i = stampsToReward; i < Constants.MAX_STAMPS; i++)
		{
			iv = (ImageView)v2.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		
		//add the locations to the page
		LinearLayout locContainer = (LinearLayout)v2.findViewById(R.id.vendor_detail_locations_container);
		// Used only to put a divider before every location except the first.
		int count = 0;
		
		for(final Location l:vendor.getLocations())
		{			
			if(count > 0)
			{
				//add a divider if this is not the first location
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

				public void onClick(View v)
				{
					// Coordinates that are null or the string "0" count as missing, so the tap
					// does nothing. After posting, goZero drops the detail pages so the flipper is
					// back on page 0.
					if(l.getLocationLat() != null && !"0".equalsIgnoreCase(l.getLocationLat()) && l.getLocationLon() != null && !"0".equalsIgnoreCase(l.getLocationLon()))
					{
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_GO_TO_LOCATION_ON_MAP, l));
						goZero();
					}
				}
				
			};
			
			View.OnClickListener phoneListener = new View.OnClickListener(){

				public void onClick(View v)
				{
					// A null or empty phone number sends no call request.
					if(l.getLocationPhone() != null && l.getLocationPhone().length() > 0)
					{
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CALL_LOCATION, l.getLocationPhone()));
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
		
		return v2;
	}

	/**
	 * Past the first page it slides back and removes the page at index; on page 0 it asks the
	 * owner to close with HANDLER_CLOSE_SETTINGS_DIALOG.
	 */
	private void goBack(int index)
	{		
		if(index > 0)
		{
			mStampsFlipper.setInAnimation(mContext, R.anim.slide_right);
			mStampsFlipper.showPrevious();
			mStampsFlipper.removeViewAt(index);
		} else
		{
			//if this is the end of our navigation find out where we should go
			mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CLOSE_SETTINGS_DIALOG));
		}
	}
	
	/**
	 * Example: with 3 children and child 2 showing, it shows child 0 and calls removeViews(1, 2),
	 * leaving only the list or empty page; on page 0 it does nothing.
	 */
	public void goZero()
	{
		if(mStampsFlipper != null)
		{
			int index = mStampsFlipper.getDisplayedChild();
			
			if(index > 0)
			{
				//reset the displayed child to zero
				mStampsFlipper.setDisplayedChild(0);
				int count = mStampsFlipper.getChildCount();
				mStampsFlipper.removeViews(1, count-1);
			}
		}
	}
	
	/**
	 * Shows the previous page with a slide from the right, then removes the page that was showing;
	 * on page 0 it does nothing.
	 */
	public void goBack()
	{
		if(mStampsFlipper != null)
		{
			int index = mStampsFlipper.getDisplayedChild();
			
			if(index > 0)
			{
				mStampsFlipper.setInAnimation(mContext, R.anim.slide_right);
				mStampsFlipper.showPrevious();
				mStampsFlipper.removeViewAt(index);
			}
		}
	}
	
	/**
	 * Applies a drawable to the detail page's logo; while page 0 is showing there is no detail
	 * logo, so the drawable is ignored.
	 */
	public void setVendorImage(Drawable d)
	{
		if(mStampsFlipper != null)
		{
			if(mStampsFlipper.getDisplayedChild() > 0)
			{
				ImageView logo = (ImageView)mStampsFlipper.findViewById(R.id.vendor_detail_logo);
				logo.setImageDrawable(d);
			}
		}
	}
	
	/**
	 * Example: 3 children give removeViews(0, 2), which leaves the former child 2, and
	 * setupFlipper then adds a new page at index 0 and calls showNext. With one child, that child
	 * is removed. If a list was ever built, it gets a new adapter, its refresh ends and the
	 * refresh sign shows again.
	 */
	public void refreshStamps(Customer c)
	{
		mCustomer = c;
		if(mStampsFlipper != null)
		{
			int count = mStampsFlipper.getChildCount();
			
			if(count > 1)
			{
				mStampsFlipper.removeViews(0, count - 1);
			} else if(count == 1)
			{
				mStampsFlipper.removeViewAt(0);
			}
			
			setupFlipper(mStampsScreen);
			
			if(mListView != null)
			{
				mAdapter = new StampsListAdapter(mContext, mHandler, mCustomer, R.layout.stamp_list_item);
				mListView.setAdapter(mAdapter);	
				mListView.onRefreshComplete();
				mRefreshSignContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Stops the pull-to-refresh spinner with no data change; it has no effect before any list page
	 * has been built.
	 */
	public void cancelRefresh()
	{
		if(mListView != null)
		{
			mListView.onRefreshComplete();
		}
	}
	
}

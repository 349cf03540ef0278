/*
 * Builds and drives a flipper of featured-deal pages for a customer. Page 0 is either a swipeable
 * gallery of deals with position dots or an empty-state screen. Tapping a deal stacks a vendor
 * detail page right after the shown page and slides to it. goBack, goZero and refreshFeaturedDeals
 * later pop or rebuild those stacked pages. Image loads and map or phone requests go out through
 * the shared Handler as messages.
 */
package com.renmeto.nfc.flocktagmobile.agents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmeto.android.classes.RenmetoGallery;
import com.renmeto.android.utils.DrawableManager;
import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.adapters.FeaturedDealAdapter;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Deal;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

public class FeaturedDealsAgent {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until getFeaturedDealsView runs, so the public methods check it before use.
	 */
	private ViewFlipper mFeaturedDealsFlipper;
	private RenmetoGallery mGallery;
	private FeaturedDealAdapter mAdapter;
	private Handler mHandler;
	private Drawable mVendorBannerImage;
	private Drawable mVendorDealImage;
	private View mFeaturedScreen;
	/**
	 * Holds one dot per deal, in deal order; setDotOn relies on child i being the dot for deal i.
	 */
	private LinearLayout mScrollDotContainer;
	private Customer mCustomer;
	private SharedPreferences mPrefs;
	
	public FeaturedDealsAgent(Context ctx, Handler handler, Customer customer) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mCustomer = customer;
		mPrefs = mContext.getSharedPreferences("settings", 0);
	}
	
	/**
	 * Returns 0 when the view has not been built yet, the same value as the first page.
	 */
	public int getFlipperDisplayedChild() {
		int child = 0;
		if (mFeaturedDealsFlipper != null) {
			child = mFeaturedDealsFlipper.getDisplayedChild();
		}
		return child;
	}
	
	/**
	 * Must be called before the navigation methods have any effect, because it creates the flipper
	 * they work on.
	 */
	public View getFeaturedDealsView() {
		View v = mInflater.inflate(R.layout.featured_flipper, null);
		mFeaturedDealsFlipper = (ViewFlipper) v.findViewById(R.id.featured_view_flipper);
		mFeaturedDealsFlipper.setAnimation(null);
		setupFlipper(v);
		return v;
	}
	
	/**
	 * The page goes in at index 0. With only one child, showNext wraps back to index 0, so the new
	 * page is shown.
	 */
	private void setupFlipper(View v) {
		if (!mCustomer.getFeaturedDeals().isEmpty())
			mFeaturedDealsFlipper.addView(getFeaturedDealsGallery(), 0);
		else mFeaturedDealsFlipper.addView(getFeaturedDealsEmptyView(), 0);
		
		mFeaturedDealsFlipper.showNext();
	}
	
	private View getFeaturedDealsEmptyView() {
		View v = mInflater.inflate(R.layout.featured_empty_screen, null);
		return v;
	}

	/**
	 * Builds the gallery page and wires taps on a deal to open that deal's vendor, looked up by
	 * the deal's vendor id.
	 */
	private View getFeaturedDealsGallery() {
		mFeaturedScreen = mInflater.inflate(R.layout.featured_screen, null);
		mGallery = (RenmetoGallery) mFeaturedScreen.findViewById(R.id.featured_deals_gallery); 
		mAdapter = new FeaturedDealAdapter(mContext, mHandler, mCustomer, R.layout.featured_deal_item);
		mGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Deal d = (Deal) parent.getItemAtPosition(position);
				Vendor v = mCustomer.getVendorById(d.getDealVendorId());
				showVendorDetail(v);
			}
		});

		mGallery.setAdapter(mAdapter);
		
		mScrollDotContainer = (LinearLayout) mFeaturedScreen.findViewById(R.id.featured_scroll_dot_container);
		// Dots appear only when there are two or more deals; a single deal gets one hidden dot
		// instead.
		if (mCustomer.getFeaturedDeals().size() > 1) {
			for (int i = 0; i < mCustomer.getFeaturedDeals().size(); i++) {
				ImageView dot = (ImageView) mInflater.inflate(R.layout.featured_scroll_dot, null);
				if (i == 0)
					dot.setImageResource(R.drawable.scroll_on);
				else {
					dot.setImageResource(R.drawable.scroll_off);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Converts 4 dp to pixels; at density 2.0 this gives a left margin of 8 px on
					// every dot after the first.
					int leftMargin = (int) (4 * mContext.getResources().getDisplayMetrics().density);
					lp.setMargins(leftMargin, 0, 0, 0);
					dot.setLayoutParams(lp);
				}
				// The tag stores the dot's index, which setDotOn compares with the selected
				// gallery position.
				dot.setTag(Integer.valueOf(i));
				mScrollDotContainer.addView(dot, i);
			}
			
			mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setDotOn(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
				
			});
		} else {
			ImageView dot = (ImageView) mInflater.inflate(R.layout.featured_scroll_dot, null);
			mScrollDotContainer.addView(dot, 0);
			// Looks up the dot just added by its layout id and hides it.
			ImageView imgDot = (ImageView) mScrollDotContainer.findViewById(R.id.scroll_dot);
			imgDot.setVisibility(View.INVISIBLE);
		}
		
		return mFeaturedScreen;
	}

	/**
	 * Turns on only the dot whose tag equals position; for example, with 3 deals and position 1,
	 * dots 0 and 2 are set off.
	 */
	private void setDotOn(int position) {
		if (mScrollDotContainer != null) {
			for (int i = 0; i < mCustomer.getFeaturedDeals().size(); i++) {
				ImageView dot = (ImageView) mScrollDotContainer.getChildAt(i).findViewById(R.id.scroll_dot);
				if ((Integer) dot.getTag() == position)
					dot.setImageResource(R.drawable.scroll_on);
				else dot.setImageResource(R.drawable.scroll_off);
			}
		}
	}
	
	/**
	 * Returns to the first page and drops every stacked page after it. Nothing happens when the
	 * first page is already shown.
	 */
	public void goZero() {
		if (mFeaturedDealsFlipper != null) {
			int index = mFeaturedDealsFlipper.getDisplayedChild();
			if (index > 0) {
				mFeaturedDealsFlipper.setDisplayedChild(0);
				int count = mFeaturedDealsFlipper.getChildCount();
				mFeaturedDealsFlipper.removeViews(1, count-1);
			}
		}
	}
	
	/**
	 * Steps back one page and then removes the page that was on screen. For example, from index 2
	 * it shows 1 and deletes child 2.
	 */
	public void goBack() {
		if (mFeaturedDealsFlipper != null) {
			int index = mFeaturedDealsFlipper.getDisplayedChild();
			if (index > 0) {
				mFeaturedDealsFlipper.setInAnimation(mContext, R.anim.slide_right);
				mFeaturedDealsFlipper.showPrevious();
				mFeaturedDealsFlipper.removeViewAt(index);
			}
		}
	}
	
	/**
	 * Inserts the detail page directly after the current page, so it is the next one shown.
	 */
	private void showVendorDetail(Vendor v) {
		getDrawableFromServer(v);
		
		int index = mFeaturedDealsFlipper.getDisplayedChild();
		mFeaturedDealsFlipper.addView(getVendorLocationDetailView(v), index+1);
		
		mFeaturedDealsFlipper.setInAnimation(mContext, R.anim.slide_top_to_bottom);
		mFeaturedDealsFlipper.setOutAnimation(mContext, R.anim.slide_bottom_to_top);
		mFeaturedDealsFlipper.showNext();
	}
	
	private void getDrawableFromServer(Vendor v) {		
		// The URL is the customer's image host followed by the vendor's large banner path. The
		// result is posted to mHandler under the featured-detail image code.
		DrawableManager dm = new DrawableManager("http://" + mCustomer.getImageUrl() + v.getVendorBannerImageLarge(), mHandler, Constants.HANDLER_VENDOR_FEATURED_DEAL_DETAIL_IMAGE);
		dm.loadImage();
	}
	
	private View getVendorLocationDetailView(final Vendor vendor) {
		View v = mInflater.inflate(R.layout.vendor_detail, null);
		// Logos are cached by banner path. On a cache miss the logo slot stays unset and a
		// download is started.
		if (Utilities.VENDOR_LOGOS.containsKey(vendor.getVendorBannerImageLarge())) {
			Drawable d = Utilities.VENDOR_LOGOS.get(vendor.getVendorBannerImageLarge());
			ImageView i = (ImageView) v.findViewById(R.id.vendor_detail_logo);
			i.setImageDrawable(d);
		} else getDrawableFromServer(vendor);
		
		TextView about = (TextView) v.findViewById(R.id.vendor_detail_about_text);
		about.setText(vendor.getVendorAboutText());
		
		TextView rewards = (TextView) v.findViewById(R.id.vendor_detail_rewards_text);
		// Rewards and checked stamps come from the customer's own record of this vendor, found by
		// id, not from the vendor object passed in.
		rewards.setText(String.valueOf(mCustomer.getVendorById(vendor.getVendorId()).getVendorRewards()));
		
		ImageView iv;
		int stampsToReward = vendor.getVendorStampsPerReward();
		int stampsChecked = mCustomer.getVendorById(vendor.getVendorId()).getNumberCheckedStamps();
		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		// The first stampsChecked slots are filled, and this count must not go past the length of
		// STAMPS_RES_IDS. For example, with 6 per reward, 2 checked and MAX_STAMPS 10: slots 0–1
		// are filled, 2–5 stay empty and visible, and 6–9 are hidden.
		for (int i = 0; i < stampsChecked; i++) {
			iv = (ImageView) v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
		for (int i = stampsToReward; i < Constants.MAX_STAMPS; i++) {
			iv = (ImageView) v.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		
		LinearLayout locContainer = (LinearLayout) v.findViewById(R.id.vendor_detail_locations_container);
		int count = 0;
		for (final Location l : vendor.getLocations()) {
			// A divider goes before every location except the first.
			if (count > 0) {
				ImageView divider = (ImageView) mInflater.inflate(R.layout.divider, null);
				locContainer.addView(divider);
			}
			
			View locView = mInflater.inflate(R.layout.vendor_scrollview_item, null);
			ImageView mapIcon = (ImageView) locView.findViewById(R.id.map_icon);
			TextView addr = (TextView) locView.findViewById(R.id.vendor_loc_address);
			TextView hours = (TextView) locView.findViewById(R.id.vendor_loc_hours);
			ImageView phoneIcon = (ImageView) locView.findViewById(R.id.phone_icon);
			TextView phone = (TextView) locView.findViewById(R.id.vendor_loc_phone);
			
			OnClickListener mapListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is sent only when both coordinates are present and neither is
					// the string "0". After the location is posted, the flipper goes back to page
					// 0.
					if (l.getLocationLat() != null && !"0".equalsIgnoreCase(l.getLocationLat())
							&& l.getLocationLon() != null && !"0".equalsIgnoreCase(l.getLocationLon())) {
						mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_GO_TO_LOCATION_ON_MAP, l));
						goZero();
					}
				}
			};
			
			OnClickListener phoneListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null or empty phone numbers are ignored.
					if (l.getLocationPhone() != null &&
							l.getLocationPhone().length() > 0) {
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
		
		return v;
	}
	
	/**
	 * The logo changes only while a stacked page is showing. findViewById returns the first
	 * vendor_detail_logo anywhere in the flipper's tree.
	 */
	public void setVendorImage(Drawable d) {
		mVendorBannerImage = d;
		
		if (mFeaturedDealsFlipper != null && mFeaturedDealsFlipper.getDisplayedChild() > 0) {
		    ImageView logo = (ImageView) mFeaturedDealsFlipper.findViewById(R.id.vendor_detail_logo);
		    logo.setImageDrawable(d);
		}
	}
	
	public void refreshFeaturedDeals(Customer c) {
		mCustomer = c;

		if (mFeaturedDealsFlipper != null) {
			// With several children, this removes all of them except the last. With exactly one
			// child, it removes that child. setupFlipper then inserts a new page 0 built from the
			// new customer.
			int count = mFeaturedDealsFlipper.getChildCount();
			if (count > 1)
				mFeaturedDealsFlipper.removeViews(0, count-1);
			else if (count == 1)
				mFeaturedDealsFlipper.removeViewAt(0);
			setupFlipper(mFeaturedScreen);
		}
	}
}

/*
 * Shows one stamp-card row per customer vendor: a name, a rewards count and caption, and a strip
 * of stamp image slots. getView reads the vendor's stamps-per-reward and checked-stamp count. It
 * fills the first checked slots from Constants.STAMPS_RES_IDS with the filled stamp drawable and
 * hides every slot from stamps-per-reward up to Constants.MAX_STAMPS. It then applies the same
 * rewards caption, inactive background and alternating row colors as the map list.
 */
package com.renmeto.nfc.flocktagmobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Constants;

import java.util.ArrayList;

public class StampsListAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "MapListAdapter";
	
	private LayoutInflater mInflater;
	private Context mContext;
	private Resources mRes;
	private int mEvenBackground;
	private int mOddBackground;
	private Customer mCustomer;
	private int mResId;
	/**
	 * Taken from customer.getVendors() at construction, so rows follow the customer's own vendor
	 * order.
	 */
	private ArrayList<Vendor> mVendors;
	
	public StampsListAdapter(Context ctx, Handler handler, Customer customer, int resId) {
		mContext = ctx;
	    mRes = mContext.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mVendors = customer.getVendors();
	    mEvenBackground = Color.parseColor("#D8D9D5");
	    mOddBackground = Color.parseColor("#BEBDB3");
	    mResId = resId;
	    mCustomer = customer;
	}
	
	@Override
	public int getCount() {
		return mVendors.size();	
	}

	@Override
	public Vendor getItem(int position) {
		return mVendors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position % 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Vendor v = getItem(position);
		Vendor custVendor = mCustomer.getVendorById(v.getVendorId());
		// Inflate the view for a vendor stamp card row
		final View view = mInflater.inflate(mResId, null);

		// Get references to the sub-views
		TextView name = (TextView) view.findViewById(R.id.stamp_vendor_name);
		TextView rewards = (TextView) view.findViewById(R.id.stamp_vendor_rewards);
		TextView caption = (TextView) view.findViewById(R.id.stamp_vendor_rewards_caption);
		LinearLayout background = (LinearLayout) view.findViewById(R.id.stamp_vendor_rewards_container);
		
		// fill in the stamps
		int stampsToReward = custVendor.getVendorStampsPerReward();
		// The checked count is read from the customer's vendor record, looked up again by the same
		// vendor id.
		int stampsChecked = mCustomer.getVendorById(custVendor.getVendorId()).getNumberCheckedStamps();
		// A single drawable instance is loaded once and set on every checked slot in the row.
		Drawable checked = mContext.getResources().getDrawable(R.drawable.stamp_filled);
		// Checked slots are indexed from 0 into STAMPS_RES_IDS, so the checked count must not
		// exceed that array's length.
		for(int i=0; i < stampsChecked; i++) {
			ImageView iv = (ImageView) view.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setImageDrawable(checked);
		}
		// hide the empty stamps that are not used
		for(int i=stampsToReward; i<Constants.MAX_STAMPS; i++) {
			ImageView iv = (ImageView) view.findViewById(Constants.STAMPS_RES_IDS[i]);
			iv.setVisibility(View.GONE);
		}
		
		// Fewer than one reward marks the count box with the inactive background; a fresh
		// inflation means no earlier row's styling has to be undone.
		if(custVendor.getVendorRewards() < 1) {
			background.setBackgroundResource(R.drawable.bkgrd_btn_inactive);
		}
		
		name.setText(v.getVendorName());
		// The caption is singular only for exactly one reward; any other count uses the plural
		// string.
		if(custVendor.getVendorRewards() == 1) {
			caption.setText(mRes.getString(R.string.reward));
		}
		else {
			caption.setText(mRes.getString(R.string.rewards_camel_case));
		}
		rewards.setText(String.valueOf(custVendor.getVendorRewards()));
		
		// alternate background colors for the cells
		if(0 == getItemId(position)) {
			view.setBackgroundColor(mEvenBackground);
		}
		else {
			view.setBackgroundColor(mOddBackground);
		}
		
		return view;
	}

}

/*
 * Lists the vendors passed in as rows showing a name, a rewards count with a singular or plural
 * caption, and alternating translucent backgrounds. Each row takes its name from the passed-in
 * Vendor. The reward count comes from the customer's own Vendor record with the same id, so the
 * two lists may be separate objects. A fresh layout is inflated for every row, so styling applied
 * to one row never carries over to another.
 */
package com.renmeto.nfc.flocktagmobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;

import java.util.ArrayList;

public class MapListAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "MapListAdapter";
	
	private ArrayList<Vendor> mVendors;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;
	private Resources mRes;
	private int mEvenBackground;
	private int mOddBackground;
	private Customer mCustomer;
	private int mResId;
	
	/**
	 * The vendor list comes from the caller rather than the customer, letting a caller show a
	 * filtered subset while rewards still come from the customer's data.
	 */
	public MapListAdapter(Context ctx, Handler handler, Customer customer, int resId, ArrayList<Vendor> vendors) {
		mContext = ctx;
	    mRes = mContext.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mVendors = vendors;
	    // These eight-digit strings include an alpha channel, unlike the six-digit colors used by
	    // the other list adapters.
	    mEvenBackground = Color.parseColor("#C9D8D9D5");
	    mOddBackground = Color.parseColor("#C9BEBDB3");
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
		// Parity of the position, 0 for even and 1 for odd, which getView uses to pick the row
		// color.
		return position % 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Vendor v = getItem(position);
		// The name comes from v, but every rewards value comes from this customer record looked up
		// by the same id.
		Vendor custVendor = mCustomer.getVendorById(v.getVendorId());
		// Inflate the view for a vendor row
		final View view = mInflater.inflate(mResId, null);

		// Get references to the sub-views
		TextView name = (TextView) view.findViewById(R.id.list_vendor_name);
		TextView rewards = (TextView) view.findViewById(R.id.list_vendor_rewards);
		TextView caption = (TextView) view.findViewById(R.id.list_vendor_rewards_caption);
		LinearLayout background = (LinearLayout) view.findViewById(R.id.list_vendor_rewards_container);

		// Fewer than one reward, such as 0, swaps the count box to the inactive background;
		// otherwise the layout's own background stays.
		if(custVendor.getVendorRewards() < 1) {
			background.setBackgroundResource(R.drawable.bkgrd_btn_inactive);
		}
		
		name.setText(v.getVendorName());
		// The singular caption is used for exactly 1 only; 0 and 2 or more both get the plural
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

/*
 * Binds a customer's deals to list rows, inflating a fresh row layout for each deal and filling in
 * the deal vendor's name, the deal's long text, the vendor icon and an alternating gray
 * background. getView finds each deal's vendor through the customer. If the vendor's icon path is
 * already a key in the shared Utilities.VENDOR_LOGOS map, that drawable is shown; otherwise a
 * FetchIcon task is started. The task downloads the image off the main thread, puts it on the
 * row's ImageView, and stores non-null results in Utilities.VENDOR_ICONS.
 */
package com.renmeto.nfc.flocktagmobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Deal;
import com.renmeto.nfc.flocktagmobile.helpers.Vendor;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DealListAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "MapListAdapter";
	private static final int VENDOR_ICON = 111222333;
	
	/**
	 * Taken from customer.getDeals() once, at construction; getCount and getItem index straight
	 * into it, so every position passed in must be below its size.
	 */
	private ArrayList<Deal> mDeals;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;
	private Resources mRes;
	/**
	 * Opaque six-digit colors; getView picks one or the other from the parity that getItemId
	 * returns.
	 */
	private int mEvenBackground;
	private int mOddBackground;
	private Customer mCustomer;
	private int mResId;
	
	public DealListAdapter(Context ctx, Handler handler, Customer customer, int resId) {
		mContext = ctx;
	    mRes = mContext.getResources();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mDeals = customer.getDeals();
	    mEvenBackground = Color.parseColor("#D8D9D5");
	    mOddBackground = Color.parseColor("#BEBDB3");
	    mResId = resId;
	    mCustomer = customer;
	}
	
	@Override
	public int getCount() {
		return mDeals.size();	
	}

	@Override
	public Deal getItem(int position) {
		return mDeals.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position's parity rather than a unique id: positions 0, 2, 4 give 0 and
		// positions 1, 3 give 1, which getView uses to alternate the row colors.
		return position % 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Deal d = getItem(position);
		// The customer's Vendor record for this deal supplies both the row's name text and the
		// icon path that serves as the image key.
		Vendor custVendor = mCustomer.getVendorById(d.getDealVendorId());
		// Inflate the view for a deal row
		final View view = mInflater.inflate(mResId, null);

		// Get references to the sub-views
		TextView name = (TextView) view.findViewById(R.id.deals_vendor_name);
		TextView dealText = (TextView) view.findViewById(R.id.deals_deal_text);
		ImageView icon = (ImageView) view.findViewById(R.id.deal_vendor_icon);

		// Set the icon for this vendor, fetched from the customer's image URL unless already cached
		if(!Utilities.VENDOR_LOGOS.containsKey(custVendor.getVendorIconImageLarge())) {
			new FetchIcon(icon, custVendor.getVendorIconImageLarge()).execute("http://" + mCustomer.getImageUrl() + custVendor.getVendorIconImageLarge());
		}
		else {
			icon.setImageDrawable(Utilities.VENDOR_LOGOS.get(custVendor.getVendorIconImageLarge()));
		}
		// Set other text details
		name.setText(custVendor.getVendorName());
		dealText.setText(d.getDealLongText());
		
		// alternate background colors for the cells
		if(0 == getItemId(position)) {
			view.setBackgroundColor(mEvenBackground);
		}
		else {
			view.setBackgroundColor(mOddBackground);
		}
		
		return view;
	}
	
	/**
	 * One task per fetch, holding the row's ImageView and the icon path used as the map key for
	 * the result.
	 */
	private class FetchIcon extends AsyncTask<String, Void, Drawable> {
		private ImageView mIcon;
		private String mKey;
		
		public FetchIcon(ImageView image, String key) {
			mIcon = image;
			mKey = key;
		}
		@Override
		protected Drawable doInBackground(String... arg0) {
			// Only the first argument is read; a malformed URL, a null, or an I/O failure in fetch
			// is printed and leaves the stream null, so the task returns a null drawable.
			String iconUrl = arg0[0];
			InputStream is = null;
			Drawable icon = null;
			
			try {
				is = (InputStream) fetch(iconUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(null != is) {
				// Decodes the whole stream into a drawable before closing it; a close failure is
				// only printed and the decoded drawable is still returned.
				icon = Drawable.createFromStream(is, "src");
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return icon;
		}
		
		private Object fetch(String address) throws MalformedURLException, IOException, NullPointerException {
		    URL url = new URL(address);
		    // getContent opens the connection and returns its content object, which doInBackground
		    // casts to InputStream.
		    Object content = url.getContent();
		    return content;
		}
		
		protected void onPostExecute(Drawable img) {
			// Runs on the UI thread after the download; a null result is still set, clearing the
			// image, but only non-null drawables go into the map.
			mIcon.setImageDrawable(img);
			if(null != img) {
				Utilities.VENDOR_ICONS.put(mKey, img);
			}
		}
		
	}

}

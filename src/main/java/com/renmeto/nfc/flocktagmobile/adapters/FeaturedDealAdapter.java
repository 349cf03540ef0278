/*
 * Binds a customer's featured deals to list rows, inflating a fresh layout per deal that shows the
 * deal text, its expiration date, a deal image and the vendor's banner logo. Each image is keyed
 * by its path. If that path is already in the shared Utilities map (DEAL_COUPONS for deal images,
 * VENDOR_LOGOS for banners), the stored drawable is shown at once. Otherwise a FetchImage task
 * downloads it from the customer's image host, sets it on the row, and, when it decodes, stores it
 * in the map chosen by its type constant.
 */
package com.renmeto.nfc.flocktagmobile.adapters;

import android.content.Context;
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

public class FeaturedDealAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = "FeaturedDealAdapter";
	
	/**
	 * Filled from customer.getFeaturedDeals() at construction; getCount and getItem work on it
	 * directly.
	 */
	private ArrayList<Deal> mDeals;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;
	private Customer mCustomer;
	private int mResId;
	
	public FeaturedDealAdapter(Context ctx, Handler handler, Customer customer, int resId) {
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mDeals = customer.getFeaturedDeals();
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
		// Unlike the other list adapters, this returns the position itself, because featured rows
		// are not color-alternated.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Deal d = getItem(position);
		Vendor custVendor = mCustomer.getVendorById(d.getDealVendorId());
		// Inflate the view for a featured deal row
		final View view = mInflater.inflate(mResId, null);

		// Get references to the sub-views
		TextView dealText = (TextView) view.findViewById(R.id.featured_deal_text);
		ImageView dealImage = (ImageView) view.findViewById(R.id.featured_deal_deal_image);

		// Set the image for this deal, fetched from the customer's image URL unless already cached
		if(!Utilities.DEAL_COUPONS.containsKey(d.getDealLogoImageLarge())) {
			new FetchImage(dealImage,d.getDealLogoImageLarge(), FetchImage.TYPE_COUPON).execute("http://" + mCustomer.getImageUrl() + d.getDealLogoImageLarge());
		}
		else {
			dealImage.setImageDrawable(Utilities.DEAL_COUPONS.get(d.getDealLogoImageLarge()));
		}
		
		// Set the logo for this deal's vendor, fetched from the customer's image URL unless already cached
		ImageView vendorLogo = (ImageView) view.findViewById(R.id.featured_deal_vendor_logo);
		// Banners are looked up in VENDOR_LOGOS by the vendor's banner path; the same map is read
		// by DealListAdapter, keyed there by icon paths.
		if(!Utilities.VENDOR_LOGOS.containsKey(custVendor.getVendorBannerImageLarge())) {
			new FetchImage(vendorLogo,custVendor.getVendorBannerImageLarge(), FetchImage.TYPE_LOGO).execute("http://" + mCustomer.getImageUrl() + custVendor.getVendorBannerImageLarge());
		}
		else {
			vendorLogo.setImageDrawable(Utilities.VENDOR_LOGOS.get(custVendor.getVendorBannerImageLarge()));
		}
		
		// Set other text details
		dealText.setText(d.getDealLongText());
		
		TextView expiry = (TextView) view.findViewById(R.id.featured_deal_expiry_text);
		// The expiration date is shown exactly as the deal returns it, with no formatting.
		expiry.setText(d.getDealExpirationDate());
		
		return view;
	}
	
	/**
	 * One download per image view; mType records which shared map a successful result belongs in.
	 */
	private class FetchImage extends AsyncTask<String, Void, Drawable> {
		/**
		 * Type flags passed at construction; onPostExecute switches on them to choose VENDOR_LOGOS
		 * or DEAL_COUPONS.
		 */
		public static final int TYPE_LOGO = 0x1;
		public static final int TYPE_COUPON = 0x2;
		
		private ImageView mIcon;
		private String mKey;
		private int mType;
		
		public FetchImage(ImageView image, String key, int type) {
			mIcon = image;
			mKey = key;
			mType = type;
		}
		@Override
		protected Drawable doInBackground(String... arg0) {
			// Fetch errors are printed and leave the stream null, so the task then returns null
			// instead of failing.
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
		    // The content object returned here is cast to InputStream by the caller.
		    Object content = url.getContent();
		    return content;
		}
		
		protected void onPostExecute(Drawable img) {
			mIcon.setImageDrawable(img);
			if(null != img) {
				// A type other than the two constants stores nothing, though the image has already
				// been set on the view.
				switch(mType) {
				case TYPE_LOGO:
					Utilities.VENDOR_LOGOS.put(mKey, img);
					break;
				case TYPE_COUPON:
					Utilities.DEAL_COUPONS.put(mKey, img);
					break;
				}
			}
		}
		
	}

}

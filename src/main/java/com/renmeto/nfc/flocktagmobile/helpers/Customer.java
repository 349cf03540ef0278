/*
 * Holds one customer's profile, credentials, map position and the vendors and deals tied to the
 * account, and answers questions over those lists. Deal queries filter the deals list into new
 * lists, and stamp and reward queries walk the vendors list. Both lists start empty, so these
 * loops work before any setter runs. Coordinates and zoom are stored as strings and parsed to int
 * on each read, falling back to Constants defaults. Registration status and the hashed password
 * are worked out from the email, plaintext and stored hash fields rather than kept as flags.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;

public class Customer implements Serializable {
	private static final String TAG = "Customer";
	private static final long serialVersionUID = 1L;

	private String imageUrl;
	
	private String userAccountId;
	private String userEmailAddress;
	private String userPlainTextPassword;
	private String userFirstName;
	private String userLastName;
	private String userPhoneNumber;
	private String userRFID;
	private String userTwit;
	private String userSmsNotify;
	
	private String lat;
	private String lon;
	private String zoomLevel;
	private String neighborhoodId;
	
	private String hashedPassword;
	private ArrayList<Vendor> vendors;
	private ArrayList<Deal> deals;
	
	/**
	 * Starts both lists empty so getFeaturedDeals, getDealsByVendor, hasStamps, getTotalRewards
	 * and getVendorById can iterate before any data is loaded.
	 */
	public Customer() {
		vendors = new ArrayList<Vendor>();
		deals = new ArrayList<Deal>();
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show up here; passing null
	 * makes the list queries throw NullPointerException.
	 */
	public void setVendors(ArrayList<Vendor> vendors) {
		this.vendors = vendors;
	}
	public ArrayList<Vendor> getVendors() {
		return vendors;
	}
	
	public void setDeals(ArrayList<Deal> deals) {
		this.deals = deals;
	}
	public ArrayList<Deal> getDeals() {
		return deals;
	}
	
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}
	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}
	
	public void setUserRFID(String userRFID) {
		this.userRFID = userRFID;
	}
	public String getUserRFID() {
		return userRFID;
	}
	
	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}
	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
	}
	public String getUserEmailAddress() {
		return userEmailAddress;
	}
	
	public void setUserTwit(String userTwit) {
		this.userTwit = userTwit;
	}
	public String getUserTwit() {
		return userTwit;
	}
	
	public void setUserSmsState(String userSmsNotify) {
		this.userSmsNotify = userSmsNotify;
	}
	public String getUserSmsState() {
		return userSmsNotify;
	}
	
	public void setUserPlainTextPassword(String userPlainTextPassword) {
		this.userPlainTextPassword = userPlainTextPassword;
	}
	public String getUserPlainTextPassword() {
		return userPlainTextPassword;
	}
	
	public String getUserName() {
		return userEmailAddress.split("@")[0];
	}
	
	public ArrayList<Deal> getFeaturedDeals() {
		ArrayList<Deal> newDeals = new ArrayList<Deal>();
		for (Deal deal : deals) {
			if (deal.isFeaturedDeal()) {
				newDeals.add(deal);
			}
		}
		return newDeals;
	}
	
	public ArrayList<Deal> getDealsByVendor(String vendorId) {
		ArrayList<Deal> newDeals = new ArrayList<Deal>();
		for (Deal deal : deals) {
			// Matching ignores case, and each deal's vendor id must be non-null.
			if (deal.getDealVendorId().equalsIgnoreCase(vendorId)) {
				newDeals.add(deal);
			}
		}
		return newDeals;
	}
	
	public boolean hasStamps() {
		boolean hasStamps = false;
		
		// True as soon as any vendor carries a non-null aggregate stamp total; an empty vendor
		// list gives false.
		for(Vendor v : vendors) {
			if (v.getVendorAggregateTotalStamps() != null) {
				hasStamps = true;
				break;
			}
		}
		
		return hasStamps;
	}
	
	public void setUserLat(String userLat){
		this.lat = userLat;
	}
	public int getUserLat(){
        int result = Constants.DEFAULT_LAT_MIDWEST;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so an unset or
            // non-integer value such as 41.5 leaves the default, while 41 gives 41.
            result = Integer.parseInt(this.lat);
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }
		return result;
	}  
	
	public void setUserLon(String userLon){
		this.lon = userLon;
	}
	public int getUserLon(){
        int result = Constants.DEFAULT_LON_MIDWEST;
        try {
            result = Integer.parseInt(this.lon);
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        
		return result;
	}
	
	public void setUserNeighborhood(String userNeighborhood){
		this.neighborhoodId = userNeighborhood;
	}
	public String getUserNeighborhood(){
		return neighborhoodId;
	}
	
	public void setUserZoom(String userZoom){
		this.zoomLevel = userZoom;
	}
	public int getUserZoom(){
		int result = Constants.DEFAULT_ZOOM_MIDWEST;
        try {
            result = Integer.parseInt(this.zoomLevel);
        } catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }
		return result;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isRegistered() {
		// Registered means a non-empty email plus either a non-empty plaintext password or a
		// non-empty stored hash; the getUserHashedPassword calls are reached only when the
		// plaintext is empty, so they then just report the stored hash.
		if (getUserEmailAddress() == null || getUserEmailAddress().length() <= 0) return false;
		
		if ((getUserPlainTextPassword() == null || getUserPlainTextPassword().length() <= 0) &&
			(getUserHashedPassword() == null || getUserHashedPassword().length() <= 0))
			return false;
		
		return true;
	}
	
	/**
	 * Prefers the stored hash; otherwise computes Utilities.md5 of the plaintext on each call
	 * without saving it, and returns an empty string when neither is set.
	 */
	public String getUserHashedPassword() {
		String userHashedPassword = "";
		
		// Do we have a hashed password?
		if (hashedPassword != null && hashedPassword.length() > 0)
			userHashedPassword = hashedPassword;
		// Otherwise do not have a hashed password,
		// do we have a plaintext password we can hash?
		else if (userPlainTextPassword != null && userPlainTextPassword.length() > 0)
			userHashedPassword = Utilities.md5(userPlainTextPassword);
		
		return userHashedPassword;
	}
	
	public void setUserHashedPassword(String userHashedPassword) {
		this.hashedPassword = userHashedPassword;
	}
	
	public String getTotalRewards() {
		int totalRewards = 0;
		
		for (Vendor v : vendors) {
			if (v.getVendorStampsPerReward() > 0)
				totalRewards += (v.getVendorTotalStamps()/v.getVendorStampsPerReward());
		}
		
		return Integer.toString(totalRewards);
	}
	
	public Vendor getVendorById(String id) {
		// Returns a fresh empty Vendor rather than null when no id matches, so a miss can't be
		// detected by a null check; id must be non-null.
		Vendor current = new Vendor();
		
		for (Vendor v : vendors) {
			if (id.equalsIgnoreCase(v.getVendorId())) {
				current = v;
				break;
			}
		}
		
		return current;
	}
}

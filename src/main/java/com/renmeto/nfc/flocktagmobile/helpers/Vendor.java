/*
 * Holds one vendor's loyalty-card data as strings: id, name, stamp counts, three sizes each of
 * banner, mini-banner and icon image, rules and about text, plus a list of Location objects. Stamp
 * counts are stored as text and parsed to int only when read. getVendorRewards and
 * getNumberCheckedStamps build on those parsed getters to split the total into full rewards and
 * leftover stamps. Because the class is Serializable, the Location objects in a non-empty list
 * must also be serializable, or serializing a Vendor throws NotSerializableException.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Vendor
 * 
 * helper class
 * 
 */
public class Vendor implements Serializable {

	private static final String TAG = "Vendor***";
	
	/**
	 * Changing this value makes previously serialized Vendor instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until setLocations is called, so callers of getLocations must handle null. The
	 * list is kept by reference, so changes made through it by the caller show up here.
	 */
	private ArrayList<Location> locations = null;
	
	private String vendorID;
	private String vendorName;
	/**
	 * Kept as raw text; getVendorStampsPerReward and getVendorTotalStamps parse these two on every
	 * read.
	 */
	private String vendorStampsPerReward;
	private String vendorTotalStamps;
	/**
	 * Unlike the two counts above, this one is never parsed and is returned as the stored string.
	 */
	private String vendorAggregateTotalStamps;
	
	private String vendorBannerImageSmall;
	private String vendorBannerImageMedium;
	private String vendorBannerImageLarge;
	
	private String miniBannerImageSmall;
	private String miniBannerImageMedium;
	private String miniBannerImageLarge;
	
	private String vendorIconImageSmall;
	private String vendorIconImageMedium;
	private String vendorIconImageLarge;
	
	private String vendorRules;
	private String vendorAboutText;
	
	/**
	 * Leaves every field null, so both parsed stamp getters return 0 and both reward calculations
	 * return 0 until the setters are used.
	 */
	public Vendor() {
		
	}

	public Vendor(ArrayList<Location> locations,
			String vendorID, 
			String vendorName,
			String vendorStampsPerReward,
			String vendorTotalStamps, 
			String vendorAggregateTotalStamps,
			String vendorBannerImageSmall,
			String vendorBannerImageMedium,
			String vendorBannerImageLarge,
			String miniBannerImageSmall,
			String miniBannerImageMedium,
			String miniBannerImageLarge,
			String vendorIconImageSmall,
			String vendorIconImageMedium,
			String vendorIconImageLarge,
			String vendorRules,
			String vendorAboutText) {
		
		// Each setter assigns a separate field, so the order of these calls does not matter.
		setLocations(locations);
		setVendorId(vendorID);
		setVendorName(vendorName);
		setVendorStampsPerReward(vendorStampsPerReward);
		setVendorTotalStamps(vendorTotalStamps);
		setVendorAggregateTotalStamps(vendorAggregateTotalStamps);
		setVendorBannerImageSmall(vendorBannerImageSmall);
		setVendorBannerImageMedium(vendorBannerImageMedium);
		setVendorBannerImageLarge(vendorBannerImageLarge);
		setVendorMiniBannerImageSmall(miniBannerImageSmall);
		setVendorMiniBannerImageMedium(miniBannerImageMedium);
		setVendorMiniBannerImageLarge(miniBannerImageLarge);
		setVendorIconImageSmall(vendorIconImageSmall);
		setVendorIconImageMedium(vendorIconImageMedium);
		setVendorIconImageLarge(vendorIconImageLarge);
		setVendorRules(vendorRules);
		setVendorAboutText(vendorAboutText);

	}
	
	public void setVendorAboutText(String vendorAboutText) {
		this.vendorAboutText = vendorAboutText;
	}
	
	/**
	 * Leftover stamps toward the next reward: total "23" with "10" per reward gives 23 % 10 = 3.
	 * If the per-reward value is missing or invalid it parses to 0, the remainder throws
	 * ArithmeticException, and the catch leaves 0. A negative total keeps its sign, since Java's
	 * remainder follows the dividend.
	 */
	public int getNumberCheckedStamps() {
		int checkedStamps = 0;
		
		try {
			checkedStamps = this.getVendorTotalStamps() % this.getVendorStampsPerReward();
		}
		catch (Exception e) {
			
		}
		
		return checkedStamps;
	}
	
	/**
	 * Whole rewards earned, by truncating integer division: 23 / 10 = 2. A zero per-reward value
	 * throws ArithmeticException, which the catch turns into 0.
	 */
	public int getVendorRewards() {
		int vendorRewards = 0;
		
		try {
			vendorRewards = this.getVendorTotalStamps() / this.getVendorStampsPerReward();
		}
		catch (Exception e) {
			
		}
		
		return vendorRewards;
	}

	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}
	
	public ArrayList<Location> getLocations() {
		return this.locations;
	}
	
	public void setVendorId(String vendorID) {
		this.vendorID = vendorID;
	}
	
	public String getVendorId() {
		return this.vendorID;
	}
	
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
	
	public String getVendorName() {
		return this.vendorName;
	}
	
	public void setVendorStampsPerReward(String vendorStampsPerReward) {
		this.vendorStampsPerReward = vendorStampsPerReward;
	}
	
	/**
	 * Integer.parseInt does not trim, so null, empty, " 10", non-numeric text or values beyond the
	 * int range all throw NumberFormatException and yield 0.
	 */
	public int getVendorStampsPerReward() {
		int stamps = 0;
		
		try {
			stamps = Integer.parseInt(this.vendorStampsPerReward);
		}
		catch (NumberFormatException e) {
			
		}
		
		return stamps;
	}
	
	public void setVendorTotalStamps(String vendorTotalStamps) {
		this.vendorTotalStamps = vendorTotalStamps;
	}
	
	/**
	 * Follows the same fallback-to-0 rule as getVendorStampsPerReward, so an unparsable total
	 * makes both reward calculations return 0.
	 */
	public int getVendorTotalStamps() {
		int stamps = 0;
		
		try {
			stamps = Integer.parseInt(this.vendorTotalStamps);
		}
		catch (NumberFormatException e) {
			
		}
		
		return stamps;
	}
	
	public void setVendorAggregateTotalStamps(String vendorAggregateTotalStamps) {
		this.vendorAggregateTotalStamps = vendorAggregateTotalStamps;
	}
	
	public String getVendorAggregateTotalStamps() {
		return this.vendorAggregateTotalStamps;
	}
	
	public void setVendorBannerImageSmall(String vendorBannerImageSmall) {
		this.vendorBannerImageSmall = vendorBannerImageSmall;
	}
	
	public String getVendorBannerImageSmall() {
		return this.vendorBannerImageSmall;
	}
	
	public void setVendorBannerImageMedium(String vendorBannerImageMedium) {
		this.vendorBannerImageMedium = vendorBannerImageMedium;
	}
	
	public String getVendorBannerImageMedium() {
		return this.vendorBannerImageMedium;
	}
	
	public void setVendorBannerImageLarge(String vendorBannerImageLarge) {
		this.vendorBannerImageLarge = vendorBannerImageLarge;
	}
	
	public String getVendorBannerImageLarge() {
		return this.vendorBannerImageLarge;
	}
	
	public void setVendorIconImageSmall(String vendorIconImageSmall) {
		this.vendorIconImageSmall = vendorIconImageSmall;
	}
	
	public String getVendorIconImageSmall() {
		return this.vendorIconImageSmall;
	}
	
	public void setVendorIconImageMedium(String vendorIconImageMedium) {
		this.vendorIconImageMedium = vendorIconImageMedium;
	}
	
	public String getVendorIconImageMedium() {
		return this.vendorIconImageMedium;
	}
	
	public void setVendorIconImageLarge(String vendorIconImageLarge) {
		this.vendorIconImageLarge = vendorIconImageLarge;
	}

	public String getVendorIconImageLarge() {
		return this.vendorIconImageLarge;
	}
	
	public void setVendorRules(String vendorRules) {
		this.vendorRules = vendorRules;
	}
	
	public String getVendorRules() {
		return this.vendorRules;
	}
	
	/**
	 * The three mini-banner setters carry the Vendor prefix, but their getters do not.
	 */
	public void setVendorMiniBannerImageSmall(String miniBannerImageSmall) {
		this.miniBannerImageSmall = miniBannerImageSmall;
	}
	
	public String getMiniBannerImageSmall() {
		return this.miniBannerImageSmall;
	}
	
	public void setVendorMiniBannerImageMedium(String miniBannerImageMedium) {
		this.miniBannerImageMedium = miniBannerImageMedium;
	}
	
	public String getMiniBannerImageMedium() {
		return this.miniBannerImageMedium;
	}
	
	public void setVendorMiniBannerImageLarge(String miniBannerImageLarge) {
		this.miniBannerImageLarge = miniBannerImageLarge;
	}
	
	public String getMiniBannerImageLarge() {
		return this.miniBannerImageLarge;
	}
	
	public String getVendorAboutText() {
		return this.vendorAboutText;
	}
	
}

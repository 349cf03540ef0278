/*
 * Holds one deal: its short and long texts, start and expiration dates as raw strings, three logo
 * image sizes and a featured flag. Customer uses getDealVendorId to group deals by vendor and
 * isFeaturedDeal to pick featured ones, and both read the fields with no parsing.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import java.io.Serializable;

public class Deal implements Serializable {
	private static final String TAG = "Deal***";
	private static final long serialVersionUID = 1L;

	/**
	 * Dates are kept as the strings given; nothing here parses or compares them.
	 */
	private String dealStartDate;
	private String dealVendorID;
	private String dealShortText;
	private String dealLongText;
	private String dealExpirationDate;
	private String dealFeaturedDeal;
	private String dealLogoImageSmall;
	private String dealLogoImageMedium;
	private String dealLogoImageLarge;
	
	public void setDealStartDate(String dealStartDate){
		this.dealStartDate = dealStartDate;
	}
	public String getDealStartDate(){
		return this.dealStartDate;
	}
	
	public void setDealVendorId(String dealVendorID) {
		this.dealVendorID = dealVendorID;
	}
	public String getDealVendorId() {
		return this.dealVendorID;
	}
	
	public void setDealLogoImageSmall(String dealLogoImageSmall) {
		this.dealLogoImageSmall = dealLogoImageSmall;
	}
	public String getDealLogoImageSmall() {
		return this.dealLogoImageSmall;
	}
	
	public void setDealLogoImageMedium(String dealLogoImageMedium) {
		this.dealLogoImageMedium = dealLogoImageMedium;
	}
	public String getDealLogoImageMedium() {
		return this.dealLogoImageMedium;
	}
	
	public void setDealLogoImageLarge(String dealLogoImageLarge) {
		this.dealLogoImageLarge = dealLogoImageLarge;
	}
	public String getDealLogoImageLarge() {
		return this.dealLogoImageLarge;
	}
	
	public void setDealShortText(String dealShortText){
		this.dealShortText = dealShortText;
	}
	public String getDealShortText(){
		return dealShortText;
	}

	public void setDealLongText(String dealLongText){
		this.dealLongText = dealLongText;
	}
	public String getDealLongText(){
		return dealLongText;
	}

	public void setDealExpirationDate(String dealExpirationDate){
		this.dealExpirationDate = dealExpirationDate;
	}
	public String getDealExpirationDate(){
		return dealExpirationDate;
	}
	
	public void setDealFeaturedDeal(String dealFeaturedDeal){
		this.dealFeaturedDeal = dealFeaturedDeal;
	}
	/**
	 * Kept private, so outside code sees the flag only as the boolean from isFeaturedDeal.
	 */
	private String getDealFeaturedDeal(){
		return dealFeaturedDeal;
	}
	
	public boolean isFeaturedDeal() {
		// Only the string 1 counts as featured, e.g. 1 gives true while 0, true or an empty string
		// give false; the flag must be set first, since a null value makes equalsIgnoreCase throw.
		return (getDealFeaturedDeal().equalsIgnoreCase("1") ? true : false);
	}
}

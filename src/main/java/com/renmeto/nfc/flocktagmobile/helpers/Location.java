/*
 * Holds one location's address parts, phone, hours and coordinates as strings, and joins the
 * address parts into a single display line.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import java.io.Serializable;

public class Location implements Serializable {
	private static final String TAG = "Location";
	private static final long serialVersionUID = 1L;
	
	private String locationAddress;
	private String locationState;
	private String locationZip;
	private String locationCity;
	private String locationPhone;
	private String locationHours;
	/**
	 * Coordinates stay strings here, unlike Customer, which parses its own to int on read.
	 */
	private String locationLat;
	private String locationLon;
	
	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}
	public String getLocationAddress() {
		return locationAddress;
	}
	
	public void setLocationState(String locationState) {
		this.locationState = locationState;
	}
	public String getLocationState() {
		return locationState;
	}
	
	public void setLocationZip(String locationZip) {
		this.locationZip = locationZip;
	}
	public String getLocationZip() {
		return locationZip;
	}
	
	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}
	public String getLocationCity() {
		return locationCity;
	}
	
	public void setLocationPhone(String locationPhone) {
		this.locationPhone = locationPhone;
	}
	public String getLocationPhone() {
		return locationPhone;
	}
	
	public void setLocationHours(String locationHours) {
		this.locationHours = locationHours;
	}
	public String getLocationHours() {
		return locationHours;
	}

	public void setLocationLat(String lat) {
		this.locationLat = lat;
	}
	public String getLocationLat() {
		return locationLat;
	}
	
	public void setLocationLon(String lon) {
		this.locationLon = lon;
	}
	public String getLocationLon() {
		return locationLon;
	}
	
	public String getReadableAddress() {
		// Joins street, city, state and zip in that order, e.g. 12 Main St, Springfield, IL and
		// 62701 give 12 Main St Springfield, IL 62701; any unset part appears as the text null.
		return locationAddress + " " + locationCity + ", " + locationState + " " + locationZip;
	}
	
}

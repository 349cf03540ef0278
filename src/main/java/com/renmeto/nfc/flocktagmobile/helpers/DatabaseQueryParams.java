/*
 * Carries the inputs for one database request: the command number, the Handler that should receive
 * the outcome, an Android Context, and whichever customer, vendor, card, beacon and stamp fields
 * that command uses. The constructor sets only command, handler and context. Every other field
 * stays null or zero until its setter is called, so whoever reads these params must treat unset
 * fields accordingly. Only the version value is fixed.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import android.content.Context;
import android.os.Handler;

public class DatabaseQueryParams {
	
	/**
	 * Same constant for every instance and has no setter, so it goes out unchanged with each
	 * request built from these params.
	 */
	private final String versionControl = "2";
	
	private Customer customer;
	private String rfid;
	private String accountId;
	private String email;
	private String phone;
	private String vendorId;
	private String password;
	private String deviceId;
	private String tempSalt;
	private String cardUid;
	private String beaconUid;
	/**
	 * A boxed Double, so an unset distance reads as null, unlike the int counters below, which
	 * read as 0 when unset.
	 */
	private Double beaconDistance;
	private String beaconMajor;
	private String beaconMinor;
	private Handler handler;
	private int cmd;
	/**
	 * Primitive counts default to 0, so a request that never sets them cannot be told apart from
	 * one that set 0.
	 */
	private int stampsEarned;
	private int rewardsRedeemed;
	private int pointsDiff;
	private String vendorLocationId;
	private String vendorNeighborhoodId;
	private Context ctx;
	
	/**
	 * Only command, handler and context are required up front; the remaining fields are filled per
	 * command through setters.
	 */
	public DatabaseQueryParams(Context ctx, Handler handler, int cmd) {
		setCmd(cmd);
		setHandler(handler);
		setContext(ctx);
	}
	
	public String getVersionControl() {
		return versionControl;
	}
	
	public void setRfid(String uid) {
		this.rfid = uid;
	}
	public String getRfid() {
		return rfid;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getAccountId() {
		return accountId;
	}
	
	public void setEmailAddress(String email_address) {
		email = email_address;
	}
	public String getEmailAddress() {
		return email;
	}
	
	public void setVendorId(String vendor_id) {
		vendorId = vendor_id;
	}
	public String getVendorId() {
		return vendorId;
	}
	
	public void setPhoneNumber(String phone_num) {
		phone = phone_num;
	}
	public String getPhoneNumber() {
		return phone;
	}
	
	public void setUserPassword(String userpass) {
		password = userpass;
	}
	public String getUserPassword() {
		return password;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public Handler getHandler() {
		return this.handler;
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getCustomer() {
		return customer;
	}
	
	public void setContext(Context ctx) {
		this.ctx = ctx;
	}
	public Context getContext() {
		return ctx;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	public int getCmd() {
		return cmd;
	}

	public void setPointsDiff(int pointsDiff) {
		this.pointsDiff = pointsDiff;
	}
	public int getPointsDiff() {
		return pointsDiff;
	}
	
	public void setStampsEarned(int stampsEarned) {
		this.stampsEarned = stampsEarned;
	}
	public int getStampsEarned() {
		return stampsEarned;
	}
	
	public void setRewardsRedeemed(int rewardsRedeemed) {
		this.rewardsRedeemed = rewardsRedeemed;
	}
	public int getRewardsRedeemed() {
		return rewardsRedeemed;
	}
	
	public void setVendorLocationId(String locId) {
		vendorLocationId = locId;
	}
	public String getVendorLocationId() {
		return vendorLocationId;
	}
	
	public void setVendorNeighborhoodId(String neighborhoodId) {
		vendorNeighborhoodId = neighborhoodId;
	}
	public String getVendorNeighborhoodId() {
		return vendorNeighborhoodId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String id) {
		deviceId = id;
	}
	
	public String getTempSalt() {
		return tempSalt;
	}
	public void setTempSalt(String salt) {
		tempSalt = salt;
	}
	
	public void setCardUid(String cardUid) {
		this.cardUid = cardUid;
	}
	public String getCardUid() {
		return cardUid;
	}
	
	public void setBeaconUid(String uid) {
		beaconUid = uid;
	}
	public String getBeaconUid() {
		return beaconUid;
	}

	public Double getBeaconDistance() {
		return beaconDistance;
	}
	public void setBeaconDistance(Double beaconDistance) {
		this.beaconDistance = beaconDistance;
	}

	public String getBeaconMajor() {
		return beaconMajor;
	}
	public void setBeaconMajor(String beaconMajor) {
		this.beaconMajor = beaconMajor;
	}

	public String getBeaconMinor() {
		return beaconMinor;
	}
	public void setBeaconMinor(String beaconMinor) {
		this.beaconMinor = beaconMinor;
	}
}

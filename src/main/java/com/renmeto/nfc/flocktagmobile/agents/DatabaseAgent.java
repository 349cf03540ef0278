/*
 * Builds one request per customer-database operation and starts a new QueryCustomerDatabaseTask
 * for it. Each public method creates a DatabaseQueryParams that carries the context, the shared
 * handler and an operation constant. It then fills in only the fields that operation reads before
 * executing the task. Nothing is returned to the caller; per the existing comment, results come
 * back through the Handler given at construction. No call order is required between methods, and
 * each call is independent of earlier ones.
 */
package com.renmeto.nfc.flocktagmobile.agents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.renmeto.nfc.flocktagmobile.helpers.DatabaseQueryParams;
import com.renmeto.nfc.flocktagmobile.helpers.QueryCustomerDatabaseTask;
import com.renmeto.nfc.flocktagmobile.util.Constants;

public class DatabaseAgent {

	private Context mContext;
	private SharedPreferences mPrefs;
	private static final String TAG = "DatabaseAgent";
	/**
	 * Every request built by this agent gets this same handler, so all of its results are posted
	 * to one place.
	 */
	private Handler mHandler;
	
	public DatabaseAgent(Context ctx, Handler handler){
		mHandler = handler;
		mContext = ctx;
		mPrefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	//do querying on background thread
	//then pass the result to the main ui thread through the handler
	
	public void verifyCardUid(String cardUid){
		// The Constants code chosen here is what tells the task which query to run; the card UID
		// is the only data field set for verification.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_VERIFY_CARD);
		params.setCardUid(cardUid);
		// A fresh task object is created for every call rather than reusing one, so several
		// requests can be in flight at once.
		new QueryCustomerDatabaseTask().execute(params);	
	}
	
	public void registerWithCard(String cardUid, String email, String hashedPass, String phone){
		// Registration with a card sends four fields; registerWithoutCard sends the same request
		// minus the card UID and uses a different operation code.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REGISTER_WITH_CARD);
		params.setCardUid(cardUid);
		params.setEmailAddress(email);
		// The password argument is stored unchanged; no hashing happens in this class.
		params.setUserPassword(hashedPass);
		params.setPhoneNumber(phone);
		new QueryCustomerDatabaseTask().execute(params);		
	}
	
	public void registerWithoutCard(String email, String hashedPass, String phone){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REGISTER_WITHOUT_CARD);
		params.setEmailAddress(email);
		params.setUserPassword(hashedPass);
		params.setPhoneNumber(phone);
		new QueryCustomerDatabaseTask().execute(params);	
	}
	
	public void getAccountByEmail(String query_address){
		Log.d(TAG,"Looking up email");
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_LOOKUP_EMAIL);
		params.setEmailAddress(query_address);
		new QueryCustomerDatabaseTask().execute(params);		
	}
	
	public void getAccountByEmailSalted(String query_address, String hash){
		Log.d(TAG,"Attempting to authenticate.");
		// This lookup differs from getAccountByEmail by its operation code and by also passing the
		// hash in the temp-salt field.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_LOOKUP_EMAIL_SALT);
		params.setEmailAddress(query_address);
		params.setTempSalt(hash);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void setPushNotificationsON(String accountid, String pushToken){
		// The push token is placed in the device-id field of the params, alongside the account id.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_SET_PUSH_NOTIFICATION_ON);
		params.setDeviceId(pushToken);
		params.setAccountId(accountid);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void setPushNotificationsOFF(String accountid){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_SET_PUSH_NOTIFICATION_OFF);
		params.setAccountId(accountid);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	//TEXT
	
	public void setTextNotificationsON(String accountid){
		// The text-notification toggles send only the account id; the operation code alone decides
		// on or off.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_SET_TEXT_NOTIFICATION_ON);
		params.setAccountId(accountid);
		new QueryCustomerDatabaseTask().execute(params);
	}

	public void setTextNotificationsOFF(String accountid){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_SET_TEXT_NOTIFICATION_OFF);
		params.setAccountId(accountid);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void recoverPassword(String email){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_RECOVER_PASSWORD);
		params.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(params);
	}

	// For changing email/password
	public void changeEmail(String accountid, String email){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_CHANGE_EMAIL);
		params.setAccountId(accountid);
		params.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void changePassword(String accountid, String password){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_CHANGE_PASSWORD);
		params.setAccountId(accountid);
		// The new password goes into the same field used at registration and is passed exactly as
		// the caller gave it.
		params.setUserPassword(password);
		new QueryCustomerDatabaseTask().execute(params);
	}

	public void getMapData(){
		// Map data needs no user field, so only the operation code identifies the request.
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_FETCH_MAP_DATA);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void getMapListData(String email){
		DatabaseQueryParams params = new DatabaseQueryParams(mContext, mHandler, Constants.DB_FETCH_MAP_LIST_DATA);
		params.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(params);
	}
	
	public void doRefresh(String email){
		// A refresh starts three separate tasks with the same email: customer data, map data and
		// map list data. This code does not fix the order in which they finish, so results may
		// reach the handler in any order.
		DatabaseQueryParams customerParams = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REFRESH_CUSTOMER_DATA);
		customerParams.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(customerParams);
		
		DatabaseQueryParams vendorParams = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REFRESH_MAP_DATA);
		vendorParams.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(vendorParams);
		
		DatabaseQueryParams locationParams = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REFRESH_MAP_LIST_DATA);
		locationParams.setEmailAddress(email);
		new QueryCustomerDatabaseTask().execute(locationParams);
	}
	
	public void refreshByEmailSalted(String email, String hash){
		// This is the salted variant of refresh: it sends a single request carrying the email and
		// the hash in the temp-salt field.
		DatabaseQueryParams refreshParams = new DatabaseQueryParams(mContext, mHandler, Constants.DB_REFRESH_SALTED);
		refreshParams.setEmailAddress(email);
		refreshParams.setTempSalt(hash);
		new QueryCustomerDatabaseTask().execute(refreshParams);		
	}
	
	public void sendBeaconData(String email, String uid, Double distance, String major, String minor){
		
		// Beacon readings are forwarded as given; the distance stays a boxed Double and is not
		// checked or converted here.
		DatabaseQueryParams beaconParams = new DatabaseQueryParams(mContext, mHandler, Constants.DB_PUSH_BEACON_DATA);
		beaconParams.setEmailAddress(email);
		beaconParams.setBeaconUid(uid);
		beaconParams.setBeaconDistance(distance);
		beaconParams.setBeaconMajor(major);
		beaconParams.setBeaconMinor(minor);
		new QueryCustomerDatabaseTask().execute(beaconParams);
		
	}
}

/*
 * Runs the app's main map-capable screen. It logs a user in, then shows four tabs (featured deals,
 * deals, stamps and map), each filled by an agent object built around the logged-in customer.
 * onResume starts each visit: it shows a splash dialog, may ask about location services, hooks a
 * connectivity receiver, and then either opens the login dialog or logs in again with the email
 * and hashed password kept in the "settings" preferences. Every agent is built with the one
 * mHandler, and the results this class acts on arrive there as Message codes, so login, refresh,
 * settings changes and detail images all pass through its switch. A successful login saves
 * credentials and serialized customer data, requests map data, and lets doTrafficControl create
 * the tab agents, build the tabs and pick the landing tab. The static mBackStack records visited
 * tab tags for the back key, and each dialog field holds at most one showing dialog of its kind.
 */
package com.renmeto.nfc.flocktagmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeto.map.FlockMapOverlayItem;
import com.renmeto.nfc.flocktagmobile.agents.AccountAgent;
import com.renmeto.nfc.flocktagmobile.agents.DatabaseAgent;
import com.renmeto.nfc.flocktagmobile.agents.DealsAgent;
import com.renmeto.nfc.flocktagmobile.agents.FeaturedDealsAgent;
import com.renmeto.nfc.flocktagmobile.agents.MapAgent;
import com.renmeto.nfc.flocktagmobile.agents.SettingsAgent;
import com.renmeto.nfc.flocktagmobile.agents.StampsAgent;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.helpers.Deal;
import com.renmeto.nfc.flocktagmobile.helpers.Location;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Extends MapActivity because the map tab's view comes from MapAgent, and a Google Maps MapView
 * can only live inside a MapActivity.
 */
public class FlockTagTabActivity extends MapActivity {

	// used when debugging via logcat
	private static final String		TAG	= "FlockTagTabActivity";

	/**
	 * Set only by buildTabHost, so it stays null until the first login reaches doTrafficControl;
	 * getTabHost returns this field.
	 */
	private TabHost 				mTabHost;
	/**
	 * The deals, stamps, featured and settings agents are recreated by doTrafficControl on each
	 * login and set to null by doLogout, so code that touches them must run after a login has
	 * completed.
	 */
	private DealsAgent 				mDealsAgent;
	private StampsAgent 			mStampsAgent;
	private FeaturedDealsAgent 		mFeaturedDealsAgent;		
	private SettingsAgent 			mSettingsAgent;
	/**
	 * Created lazily by getMessageReceiver and reused, so registering and unregistering always
	 * deal with the same instance.
	 */
	private BroadcastReceiver 		mHandleMessageReceiver;
	private ImageButton				mSettingsButton;
	/**
	 * Owns the login and registration screens and the customer being entered there; its customer's
	 * email and hashed password are what handleLogin, handleRefresh and the login success case
	 * read.
	 */
	private AccountAgent 			mAccountAgent;
	private MapAgent 				mMapAgent;
	/**
	 * Each field holds the last dialog of its kind, and every show method first dismisses the one
	 * already showing, so at most one of each is on screen. mDialog is shared by the map location
	 * popup, the push prompt and incoming push messages, so any of these replaces the others.
	 */
	private Dialog 					mLoginDialog, mLoadingSpinner, mSplashScreen, mLocationDialog,
									mLocErrorDialog, mErrorDialog, mDialog, mFinishLoadingDialog, mSettingsDialog;	
	/**
	 * mExistingEmail and mExistingPassword mirror the stored login email and hashed password;
	 * persistCustomer and refreshUser keep them in step with the preferences.
	 */
	private String 					mExistingEmail, mExistingPassword, mBestLocProvider;
	/**
	 * Backed by the private "settings" preferences file; mEdit is the single editor for it, and
	 * each change is committed right away.
	 */
	private SharedPreferences 		mPrefs;
	private SharedPreferences.Editor mEdit;
	/**
	 * mCustomer is the logged-in customer driving the tabs; mMapData and mMapListData keep the
	 * latest map responses, and onPause saves the customer only once map list data has arrived.
	 */
	private Customer 				mCustomer, mMapData, mMapListData;
	/**
	 * Both are set only by the location-services flow; the listener exists only after the user
	 * accepted location use while a provider was enabled.
	 */
	private LocationListener 		mLocationListener;
	private LocationManager 		mLocationManager;
	private DatabaseAgent 			mDatabase;
	/**
	 * Registered once by onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver 		mNetworkStateReceiver;
	private Context 				mContext;
	/**
	 * Static and public, recreated empty in each onCreate; it holds tab tags, each at most once,
	 * with the current tab on top.
	 */
	public static Stack<String> 	mBackStack;
	private boolean					mIsNetworkDown;
	/**
	 * True while a login with stored credentials is in flight; a failed login then falls back to
	 * the login dialog instead of showing an error on it.
	 */
	private boolean					mLoginExisting;

	/**
	 * Holds the activity only weakly, so a queued message does not by itself keep a finished
	 * activity reachable through this reference.
	 */
	private static class MyHandler extends Handler {

		protected final WeakReference<FlockTagTabActivity> mTarget;

		public MyHandler(FlockTagTabActivity target) {
			this.mTarget = new WeakReference<FlockTagTabActivity>(target);
		}
	}

	// handle all calls to action
	private Handler mHandler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity has been collected are dropped.
			if (this.mTarget.get() != null) {

				// Each case reacts to one code; msg.obj carries a payload whose type depends on
				// the code, such as a String challenge or error text, a Customer, a Drawable, a
				// Location or a map item.
				switch (msg.what) {
				case Constants.HANDLER_SEND_FORGOT_PASSWORD:
					// The forgot-password error and email-sent cases below dismiss this spinner.
					showLoadingSpinner();
					String email = ((String) msg.obj);				
					mDatabase.recoverPassword(email);
					break;
				case Constants.HANDLER_SEND_FORGOT_PASSWORD_EMAIL:
					// Unlike the case above, no spinner is shown, and the address comes from the
					// account agent's customer rather than from the message.
					mDatabase.recoverPassword(mAccountAgent.getCustomer().getUserEmailAddress());
					break;
				case Constants.HANDLER_CHECK_CARD_UID:
					showLoadingSpinner();
					String uid = ((String) msg.obj);
					// The valid-card and card-error cases below dismiss this spinner.
					mDatabase.verifyCardUid(uid);
					break;
				case Constants.HANDLER_SHOW_LOADING_SPINNER:
					showLoadingSpinner();
					break;
				case Constants.HANDLER_LOGIN_RETURN_FIRE:
					String returnFire = ((String) msg.obj);
					// The challenge string goes to handleLogin, which hashes it with the stored
					// password hash and sends the salted value to the server.
					handleLogin(returnFire);
					break;
				case Constants.HANDLER_LOGIN_NO_ACCOUNT_FOUND:
				// Both failures share one path. Example: a silent login with stored credentials
				// has mLoginExisting true, so the flag is cleared and the login dialog opens; a
				// login from the dialog has it false, so the spinner goes and the error text shows
				// on the form.
				case Constants.HANDLER_INCORRECT_PASSWORD:
					// if it fails, by default the loginScreen screen will be
					// displayed. OR,
					// if called from the main menu it was called it will just
					// re-toast the cust.
					if (!mLoginExisting) {
						dismissLoadingSpinner();
						mAccountAgent.setLoginErrorMessage((String) msg.obj);
					} else {
						mLoginExisting = false;
						doLogin();
					}

					break;
				case Constants.HANDLER_LOGIN_SUCCESSFUL:
					mLoginExisting = false;
					
					Customer c = (Customer) msg.obj;
					
					// The account id is stored under its own key before the rest of the success
					// handling.
					mEdit.putString("com.flocktag.constants.current.account.id", c.getUserAccountId());
					mEdit.commit();
					
					// The returned customer gets the hash the user logged in with, so the customer
					// kept in mCustomer and serialized by persistData carries the same hash that
					// persistCustomer writes below.
					c.setUserHashedPassword(mAccountAgent.getCustomer().getUserHashedPassword());
					
					// save valid password
					persistCustomer(mAccountAgent.getCustomer().getUserEmailAddress(), mAccountAgent.getCustomer().getUserHashedPassword());
					
					// call MapData and MapListData
					mDatabase.getMapData();
					// Along with the map data request just before, this asks for the map list of
					// the logged-in email; results handled by the two map data cases below are
					// kept here and handed to MapAgent.
					mDatabase.getMapListData(mAccountAgent.getCustomer().getUserEmailAddress());
					
					mMapAgent.setCustomer(c);
					mCustomer = c;
					
					// prompt the user for push notifications
					if(!mPrefs.contains("com.flocktag.constants.device.gcm.id") && !mPrefs.contains("com.flocktag.constants.push.enabled")){
						// Asked only when neither a GCM registration id nor a push choice is
						// stored; declining stores push.enabled, and allowing with an existing
						// registration id stores that id.
						promptUserForPushNotifications();
					}
					
					if(mPrefs.contains("com.flocktag.constants.push.enabled") && mPrefs.getBoolean("com.flocktag.constants.push.enabled", false)){
						// The push message receiver is registered here only when push was
						// explicitly stored as enabled.
						registerReceiver(getMessageReceiver(), new IntentFilter("com.flocktag.constants.action.DISPLAY_MESSAGE"));
					}
					
					// save data to file system
					persistData(c);
					
					// take user to their screen
					doTrafficControl(c,true);
					
					break;
				case Constants.HANDLER_MAP_DATA_RETURN:
					c = (Customer) msg.obj;
					// Kept here as well as in MapAgent; onPause checks mMapListData before saving.
					mMapData = c;
					mMapAgent.setMapDataCustomer(c);
					break;
				case Constants.HANDLER_MAP_LIST_DATA_RETURN:
					c = (Customer) msg.obj;
					mMapListData = c;
					mMapAgent.setMapListDataCustomer(c);
					break;
					
				case Constants.HANDLER_VALID_CARD_UID:
					dismissLoadingSpinner();
					// The card id checked out, so registration moves on to the info entry screen.
					mAccountAgent.loadRegisterInfoScreen();
					break;
					
				case Constants.HANDLER_REG_CARD_CHECK_ERROR:
					dismissLoadingSpinner();
					String errorString = ((String) msg.obj);
					mAccountAgent.setCardCheckRegisterErrorMessage(errorString);
					break;
					
				case Constants.HANDLER_USER_REGISTERED_WITH_CARD:
					dismissLoadingSpinner();
					// The splash covers the screen while the new account goes through the same
					// stored-credential login as a returning user.
					showSplashScreen();
					mExistingEmail = mAccountAgent.getCustomer().getUserEmailAddress();
					mExistingPassword = mAccountAgent.getCustomer().getUserHashedPassword();
					
					
					// Credentials are saved before loginExistingUser so that the email it looks up
					// is the new one.
					persistCustomer(mExistingEmail,mExistingPassword);
					loginExistingUser();
					break;
					
				case Constants.HANDLER_REG_INFO_ENTRY_ERROR:
					dismissLoadingSpinner();
					errorString = ((String) msg.obj);
					mAccountAgent.setInfoRegisterErrorMessage(errorString);
					break;
					
				case Constants.HANDLER_FORGOT_PASSWORD_ERROR:
					dismissLoadingSpinner();
					errorString = ((String) msg.obj);
					mAccountAgent.setForgotPasswordErrorMessage(errorString);
					break;
				case Constants.HANDLER_RECOVER_PASS_EMAIL_SENT:
					errorString = ((String) msg.obj);
					dismissLoadingSpinner();
					mAccountAgent.setForgotPasswordErrorMessage(errorString);
					break;
				case Constants.HANDLER_CANCEL_LOGIN_DIALOG:
					// The login dialog cannot be cancelled, so leaving it ends the activity.
					finish();
					break;
				case Constants.HANDLER_DO_LOGIN:
					loginFromLoginDialog();
					break;
				case Constants.HANDLER_PUSH_NOTIFY_ON:
				case Constants.HANDLER_PUSH_NOTIFY_OFF:
					// Both codes read the real GCM registration state instead of trusting which
					// code arrived, so the toggle always shows whether the device is registered.
					mSettingsAgent.setPushToggleButtonOn(GCMRegistrar.isRegistered(getApplicationContext()));
					break;
				case Constants.HANDLER_SMS_NOTIFY_ON:
					mSettingsAgent.setTextToggleButtonOn(true);
					// SMS state is kept on the settings customer as the strings "1" for on and "0"
					// for off.
					mSettingsAgent.getCustomer().setUserSmsState("1");
					break;
				case Constants.HANDLER_SMS_NOTIFY_OFF:
					mSettingsAgent.setTextToggleButtonOn(false);
					mSettingsAgent.getCustomer().setUserSmsState("0");
					break;
					
				case Constants.HANDLER_PASSWORD_CHANGED:
					// The new hash goes to the customer held here, the settings agent's and the
					// account agent's, because handleLogin and handleRefresh read the account
					// agent's copy; persistCustomer then saves it to the preferences.
					mCustomer.setUserHashedPassword(mSettingsAgent.getTempHashedPassword());
					// save new password to file system and runtime customer object
					mSettingsAgent.getCustomer().setUserHashedPassword(mSettingsAgent.getTempHashedPassword());
					mAccountAgent.getCustomer().setUserHashedPassword(mSettingsAgent.getTempHashedPassword());
					persistCustomer(mCustomer.getUserEmailAddress(), mCustomer.getUserHashedPassword());
					mSettingsAgent.goBack();
					Toast.makeText(mContext, "Your password has been changed and an email has been sent to your account's email address.", Toast.LENGTH_LONG).show();
					break;
				case Constants.HANDLER_EMAIL_CHANGED:
					// Same pattern as the password change: every customer copy, the settings user
					// name and the stored login email get the new address.
					mCustomer.setUserEmailAddress(mSettingsAgent.getTempEmail());
					// save new email to file system and runtime customer object
					mSettingsAgent.getCustomer().setUserEmailAddress(mSettingsAgent.getTempEmail());
					mAccountAgent.getCustomer().setUserEmailAddress(mSettingsAgent.getTempEmail());
					mSettingsAgent.setUserName(mSettingsAgent.getTempEmail());
					persistCustomer(mCustomer.getUserEmailAddress(), mCustomer.getUserHashedPassword());
					mSettingsAgent.goBack();
					Toast.makeText(mContext, "Your email has been changed and an email has been sent to the new email address.", Toast.LENGTH_LONG).show();
					break;
				case Constants.HANDLER_CLOSE_SETTINGS_DIALOG:
					// Closing settings reloads the stored email and hash into mCustomer, so
					// changes made there apply to the next login.
					dismissSettingsDialog();
					refreshUser();
					break;
				case Constants.HANDLER_SETTINGS_LOGOUT:
					doLogout();					
					break;
				case Constants.HANDLER_SETTINGS_DISABLE_SMS:
					// SMS is switched on the server by account id, while push is switched below by
					// registering or unregistering with GCM.
					mDatabase.setTextNotificationsOFF(mSettingsAgent.getCustomer().getUserAccountId());
					break;
				case Constants.HANDLER_SETTINGS_ENABLE_SMS:
					mDatabase.setTextNotificationsON(mSettingsAgent.getCustomer().getUserAccountId());
					break;
				case Constants.HANDLER_SETTINGS_DISABLE_PUSH:
					GCMRegistrar.unregister(getApplicationContext());
					break;
				case Constants.HANDLER_SETTINGS_ENABLE_PUSH:
					GCMRegistrar.register(getApplicationContext(),"YOUR_GCM_SENDER_ID");					
					break;
				case Constants.HANDLER_SETTINGS_CHANGE_FAILED:
					// A failed SMS or push change shows a fixed resource text, not msg.obj.
					errorString = getString(R.string.settings_connex_error);
					mSettingsAgent.setChangeSmsPushErrorMessage(errorString);
					break;
				case Constants.HANDLER_SETTINGS_CANCEL_CHANGE:
					mSettingsAgent.goBack();					
					break;
				case Constants.HANDLER_SETTINGS_CHANGE_PASSWORD:
					String pass = ((String) msg.obj);
					mDatabase.changePassword(mCustomer.getUserAccountId(), pass);
					break;
				case Constants.HANDLER_SETTINGS_CHANGE_EMAIL:
					email = ((String) msg.obj);
					mDatabase.changeEmail(mCustomer.getUserAccountId(),email);
					break;
				case Constants.HANDLER_SETTINGS_SEND_CONTACT_EMAIL:
					sendEmail();
					break;
				case Constants.HANDLER_SETTINGS_CHANGE_EMAIL_PASS_FAILED:
					errorString = ((String) msg.obj);
					mSettingsAgent.setChangeSettingsErrorText(errorString);
					break;
				case Constants.HANDLER_VENDOR_STAMP_DETAIL_IMAGE:
					// Each detail image case passes null to its agent when msg.obj is missing or
					// not a Drawable, so the agent gets either an image or null, never a wrong
					// type.
					Drawable d = null;
					if(null != msg.obj && msg.obj instanceof Drawable){
						d = (Drawable) msg.obj;
					}
					mStampsAgent.setVendorImage(d);
					break;
				case Constants.HANDLER_GO_TO_LOCATION_ON_MAP:
					// Tells the map side to zoom to the location; the flag is committed before the
					// map tab is shown.
					mEdit.putBoolean("com.flocktag.constants.zoom.to.location", true);
					mEdit.commit();
					Location loc = (Location) msg.obj;
					try{
						// Coordinates come as decimal-degree strings and GeoPoint takes integer
						// microdegrees, so each is scaled by 1e6 and truncated; for example "45.5"
						// becomes 45500000. A bad or missing string is caught, and the map tab is
						// still selected below.
						int lat = (int) (Double.parseDouble(loc.getLocationLat()) * 1e6);
						int lon = (int) (Double.parseDouble(loc.getLocationLon()) * 1e6);
						GeoPoint point = new GeoPoint(lat,lon);						
						mMapAgent.gotToLocationAndShowPopup(point,loc);
					}catch(Exception e){
						e.printStackTrace();
					}
					// If the map tab was not current, the change runs onTabChanged, which calls
					// goZero on the map agent and records the tag on mBackStack.
					getTabHost().setCurrentTabByTag(getString(R.string.spec_map));
					break;
				case Constants.HANDLER_CALL_LOCATION:
					String phone = ((String) msg.obj);
					// Dials directly; see callLocation.
					callLocation(phone);
					break;
				case Constants.HANDLER_VENDOR_DEAL_DETAIL_IMAGE:
					Drawable d2 = null;
					if(null != msg.obj && msg.obj instanceof Drawable){
						d2 = (Drawable) msg.obj;
					}					
					mDealsAgent.setVendorImage(d2);
					break;
				case Constants.HANDLER_VENDOR_FEATURED_DEAL_DETAIL_IMAGE:
					Drawable d3 = null;
					if(null != msg.obj && msg.obj instanceof Drawable){
						d3 = (Drawable) msg.obj;
					}					
					mFeaturedDealsAgent.setVendorImage(d3);
					break;
				case Constants.HANDLER_MAP_AGENT_VENDOR_IMAGE:
					Drawable d4 = null;
					if(null != msg.obj && msg.obj instanceof Drawable){
						d4 = (Drawable) msg.obj;
					}					
					mMapAgent.setVendorImage(d4);
					break;
				case Constants.HANDLER_SHOW_LOCATION_POPUP:
					// Unlike the overlay-press case below, the map agent is first sent back one
					// screen before the popup is shown.
					mMapAgent.goBack();
					FlockMapOverlayItem item = ((FlockMapOverlayItem) msg.obj);
					showLocationPopup(item);
					break;
				case Constants.HANDLER_SHOW_VENDOR_FROM_OVERLAY_PRESS:
					item = ((FlockMapOverlayItem) msg.obj);
					showLocationPopup(item);
					break;
				case Constants.HANDLER_REFRESH_LOGIN_RETURN_FIRE:
					// Refresh mirrors login: the challenge goes to handleRefresh and the refreshed
					// customer to doRefreshCustomer, while refreshed map data goes straight to
					// MapAgent without replacing mMapData or mMapListData.
					returnFire = ((String) msg.obj);
					handleRefresh(returnFire);					
					break;
				case Constants.HANDLER_REFRESH_LOGIN_SUCCESSFUL:
					c = (Customer) msg.obj;
					doRefreshCustomer(c);
					break;
				case Constants.HANDLER_REFRESH_MAP_DATA_RETURN:
					c = (Customer) msg.obj;
					mMapAgent.setMapDataCustomer(c);
					break;
				case Constants.HANDLER_REFRESH_MAP_LIST_DATA_RETURN:
					c = (Customer) msg.obj;
					mMapAgent.setMapListDataCustomer(c);
					break;
				case Constants.HANDLER_DO_REFRESH:
					// The refresh is keyed on the account agent's email, the same source
					// handleRefresh uses.
					mDatabase.doRefresh(mAccountAgent.getCustomer().getUserEmailAddress());
					break;
				case Constants.HANDLER_REFRESH_FAILED:
					showFailedRefreshNotice();
					// A failed refresh shows a toast and stops the refresh state in the stamps and
					// deals agents.
					mStampsAgent.cancelRefresh();
					mDealsAgent.cancelRefresh();
					break;
				case Constants.SHOW_CONNECTION_ERROR:
					String errorMessage = (String) msg.obj;
					// Connection errors replace the screen with the blocking error dialog, whose
					// only button closes the activity.
					showErrorDialog(errorMessage);
					break;
				}

			}

		}

	};
	
	/**
	 * Answers the server's refresh challenge: the SHA-1 of the challenge followed by the stored
	 * password hash is sent with the email, so for challenge "abc" and hash H the value is
	 * SHA1("abc" + H). If SHA-1 is unavailable, the caught exception leaves salted as the empty
	 * string, and that is sent instead.
	 */
	private void handleRefresh(String returnFire)
	{
		String salted = "";
		String email = mAccountAgent.getCustomer().getUserEmailAddress();
		
		try {
			salted = Utilities.SHA1(returnFire + mAccountAgent.getCustomer().getUserHashedPassword());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG,"refresh email = "+email);
		mDatabase.refreshByEmailSalted(email, salted.toString());
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is ever drawn on the map.
		return false;
	}
	
	/**
	 * Asks whether to accept push notifications; the dialog cannot be dismissed without choosing a
	 * button.
	 */
	protected void promptUserForPushNotifications() {
		dismissPopupDialog();
		mDialog = new AlertDialog.Builder(mContext)
			.setMessage("FlockTAG would like to send you Push Notifications")
			.setTitle(R.string.allow_push)
			.setIcon(R.drawable.flocktag_logo)
			.setCancelable(false)
			.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// These GCM checks can throw when the device or the manifest does not support
					// GCM.
					GCMRegistrar.checkDevice(getApplicationContext());
					GCMRegistrar.checkManifest(getApplicationContext());
					String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
					// An existing registration id is stored right away; otherwise registration is
					// started and completes asynchronously, so no id is stored here in that case.
					if (regId != null && regId.length()>0) {						
						mEdit.putString("com.flocktag.constants.device.gcm.id", regId);
						mEdit.commit();
					} else {
						GCMRegistrar.register(getApplicationContext(),"YOUR_GCM_SENDER_ID");					
					}
					// The push message receiver is registered in both cases.
					registerReceiver(getMessageReceiver(), new IntentFilter("com.flocktag.constants.action.DISPLAY_MESSAGE"));
					}
				}
			)
			.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {					
					// Declining is remembered locally and also switched off on the server for the
					// current account.
					mEdit.putBoolean("com.flocktag.constants.push.enabled", false);
					mEdit.commit();
					mDatabase.setPushNotificationsOFF(mCustomer.getUserAccountId());
				}
			})
			.create();
		mDialog.show();
	}
	
	/**
	 * Applies a refreshed customer without rebuilding tabs: it gets the stored password hash,
	 * becomes mCustomer and is pushed into each content agent and the map agent.
	 */
	private void doRefreshCustomer(Customer c) {
		c.setUserHashedPassword(mExistingPassword);
		
		// update Z , D , F , M objects
		mCustomer = c;
		
		mDealsAgent.refreshDealsList(c);
		mFeaturedDealsAgent.refreshFeaturedDeals(c);
		mStampsAgent.refreshStamps(c);
		mMapAgent.setCustomer(c);
		
	}
	
	private void showFailedRefreshNotice() {
		Toast.makeText(mContext,R.string.refresh_failed,Toast.LENGTH_LONG).show();		
	}

	/**
	 * Shows a map item's details in the shared mDialog; the view is built by MapAgent and
	 * positioned once its size is known.
	 */
	private void showLocationPopup(final FlockMapOverlayItem item) {
		dismissPopupDialog();
		mDialog = new Dialog(mContext,R.style.map_popup);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		final View popup = mMapAgent.getPopupView(mDialog,R.layout.pin_popup,item);
		
		popup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			// A global layout callback fires on every layout pass, so the flag limits positioning
			// to the first one, when the popup's width and height are available.
			private boolean isDone;
			@Override
			public void onGlobalLayout() {
				if(!isDone){
					isDone = true;
					int width = popup.getWidth();
					int height = popup.getHeight();
					mMapAgent.layoutPopup(mDialog,width,height,item);
				}
			}
		});
		
		mDialog.setContentView(popup);
		mDialog.show();		
	}
	
	/**
	 * Called before mDialog is reused, so an older popup, prompt or push message is closed first.
	 */
	private void dismissPopupDialog(){
		if(null != mDialog && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// override and disable search functionality
		return false;
	}
	
	private void callLocation(String phoneNumber){
		// Only surrounding whitespace is trimmed; for " 5550100 " the URI becomes "tel:5550100".
		// ACTION_CALL places the call at once and needs the CALL_PHONE permission.
		String number = "tel:" + phoneNumber.trim();
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(number));
		startActivity(i);
	}

	private void doLogout() {
		// Logging out clears only the stored password; the email stays, and refreshUser below
		// loads it into a new customer.
		mEdit.putString("com.flocktag.constants.loginPassword", "");
		mEdit.commit();

		// The agents are dropped, and doTrafficControl creates new ones at the next login.
		mCustomer				= null;
		mSettingsAgent 			= null;
		mDealsAgent 			= null;
		mFeaturedDealsAgent 	= null;
		mStampsAgent 			= null;

		// clear cached data on file system
		nukeStoredFileData();

		refreshUser();
		dismissSettingsDialog();
		dismissDialogs();
		// onResume is called directly to run the launch flow again: splash first, then the login
		// choice with the rebuilt customer.
		onResume();		

	}

	/**
	 * Deletes the saved customer and map list files; delete returns false when a file is absent,
	 * and that is only logged.
	 */
	private void nukeStoredFileData() {
		boolean b = getFileStreamPath("customer_data_serialized").delete();
		Log.d(TAG,"b = getFileStreamPath(CUSTOMER_FILENAME).delete(); = "+b);
		b = getFileStreamPath("map_list_data_serialized").delete();
		Log.d(TAG,"b = getFileStreamPath(MAP_LIST_DATA_FILENAME).delete(); = "+b);		
	}

	/**
	 * Login counterpart of handleRefresh: it hashes the server challenge with the account agent's
	 * stored password hash and asks for the account by email and salted value, sending the empty
	 * string if SHA-1 is unavailable.
	 */
	public void handleLogin(String returnFire) {

		String salted = "";
		String email = mAccountAgent.getCustomer().getUserEmailAddress();

		try {
			salted = Utilities.SHA1(returnFire + mAccountAgent.getCustomer().getUserHashedPassword());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG,"main manu email = " +email);
		mDatabase.getAccountByEmailSalted(email, salted.toString());

	}

	/**
	 * Blocking spinner: back and outside touches cannot cancel it, and the key listener consumes
	 * only the search key, letting other keys pass. Each call replaces any spinner already
	 * showing.
	 */
	private void showLoadingSpinner() {
		dismissLoadingSpinner();
		mLoadingSpinner = new Dialog(mContext,R.style.spinner_popup);
		mLoadingSpinner.setContentView(getLayoutInflater().inflate(R.layout.progress_spinner, null));
		mLoadingSpinner.setCancelable(false);
		mLoadingSpinner.setCanceledOnTouchOutside(false);
		// swallow the search key while loading
		mLoadingSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		mLoadingSpinner.show();
	}

	/**
	 * Same spinner as showLoadingSpinner, but back cancels it, and cancelling ends the activity,
	 * so the user can abandon a login that is waiting.
	 */
	private void showLoginLoadingSpinner() {
		dismissLoadingSpinner();
		mLoadingSpinner = new Dialog(mContext,R.style.spinner_popup);
		mLoadingSpinner.setContentView(getLayoutInflater().inflate(R.layout.progress_spinner, null));
		mLoadingSpinner.setCancelable(true);
		mLoadingSpinner.setCanceledOnTouchOutside(false);
		// cancelling the loading spinner closes the app
		mLoadingSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mLoadingSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		mLoadingSpinner.show();
	}

	private void dismissLoadingSpinner() {
		if(null != mLoadingSpinner && mLoadingSpinner.isShowing()){
			mLoadingSpinner.dismiss();
		}
	}

	/**
	 * Keeps the fields and the stored login email and hash in step; callers pass an already hashed
	 * password.
	 */
	private void persistCustomer(String email, String pass) {
		mExistingEmail = email;
		mExistingPassword = pass;
		mEdit.putString("com.flocktag.constants.loginEmail", email);
		mEdit.putString("com.flocktag.constants.loginPassword", pass);
		mEdit.commit();
	}

	/**
	 * Starts a login from the dialog with the cancellable spinner, looking the account up by the
	 * email entered in the account agent.
	 */
	private void loginFromLoginDialog() {
		showLoginLoadingSpinner();
		mDatabase.getAccountByEmail(mAccountAgent.getCustomer().getUserEmailAddress());
	}

	/**
	 * Lazily creates one receiver that shows each broadcast's "message" extra as an alert in the
	 * shared mDialog, replacing whatever it held.
	 */
	private BroadcastReceiver getMessageReceiver() {
		if(mHandleMessageReceiver == null){
			mHandleMessageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String newMessage = intent.getExtras().getString("message");
					dismissPopupDialog();
					mDialog = new AlertDialog.Builder(mContext)
					.setMessage(newMessage)
					.setIcon(R.drawable.notification_icon)
					.setTitle("FlockTAG")
					.setCancelable(true)
					.create();
					mDialog.show();
				}
			};
		}		
		return mHandleMessageReceiver;
	}	

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry analytics start here and end in onStop, so each session spans the time the
		// activity is started.
		FlurryAgent.init(this,"YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		
		// init backstack
		mBackStack = new Stack<String>();		
		
		mContext = this;
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		mPrefs = this.getSharedPreferences("settings",Context.MODE_PRIVATE);
		mEdit  = mPrefs.edit();
		
		// on the first run of version two, convert the stored password to its md5 hash
		if(!mPrefs.contains("com.flocktag.constants.version.two") && !mPrefs.contains("com.flocktag.constants.first.run")){
			mEdit.putString("com.flocktag.constants.version.two", "com.flocktag.constants.version.two");
			mEdit.putBoolean("com.flocktag.constants.first.run", true);
			mEdit.commit();
			
			if(mPrefs.contains("com.flocktag.constants.loginPassword")){
				String pass = mPrefs.getString("com.flocktag.constants.loginPassword", "");
				if(null != pass && pass.length() > 0){
					mEdit.putString("com.flocktag.constants.loginPassword", Utilities.md5(pass));
					mEdit.commit();
				}				
			}			
		}
		// end of version two conversion logic
		
		// create objects
		mMapAgent 	  	= new MapAgent(mHandler,mContext);
		// MapAgent and DatabaseAgent live as long as the activity; the other agents wait for a
		// login.
		mDatabase 	  	= new DatabaseAgent(this,mHandler);

		// The stored credentials are loaded here so they are ready before onResume needs them.
		mExistingEmail 	  = mPrefs.getString("com.flocktag.constants.loginEmail", "");
		mExistingPassword = mPrefs.getString("com.flocktag.constants.loginPassword", "");
		mSettingsButton 	  = (ImageButton) findViewById(R.id.settings_button);
		mSettingsButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showSettingsDialog();
			}
		});
		
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume starts behind the splash, which doTrafficControl dismisses once the tabs
		// are ready.
		showSplashScreen();
		
		// The location prompt appears only when some provider is enabled and no choice was ever
		// stored under loc_enabled.
		if(isLocationProviderEnabled()){
			if(!mPrefs.contains("com.flocktag.constants.loc_enabled")){
				showLocationSvcRequestDialog();
			}
		}
		
		// Guarded so the connectivity receiver is registered only once per activity.
		if(null == mNetworkStateReceiver){
			setNetworkListeners();
		}

		// user launched app, do your thang
		if(null == mCustomer){
			// init 
			refreshUser();
			// On first resume refreshUser has just made mCustomer from the stored credentials, and
			// the account agent is created around it; both branches then choose the login dialog
			// or a stored-credential login from Customer.isRegistered.
			mAccountAgent = new AccountAgent(mContext,mHandler,mCustomer,mDatabase);
			if(!mCustomer.isRegistered()){
				doLogin();
			}else{
				loginExistingUser();
			}
		}else{
			if(!mCustomer.isRegistered()){
				doLogin();
			}else{
				loginExistingUser();				
			}			
		}
		
		// Lets Flurry attach location to its reports.
		FlurryAgent.setReportLocation(true);
	}

	@Override
	public void onPause(){
		super.onPause();
		
		// Saving needs both map list data and a registered customer, so nothing is written before
		// a full login has delivered its data; the elapsed-realtime timestamp records when the app
		// left the foreground.
		if(null != mMapListData){
			if(null != mCustomer && mCustomer.isRegistered()){
				persistCustomer(mCustomer.getUserEmailAddress(), mCustomer.getUserHashedPassword());
				Utilities.writeObjectToFile(mContext, mCustomer,"customer_data_serialized");
				mEdit.putLong("com.flocktag.constants.refresh.start.time", SystemClock.elapsedRealtime());
				mEdit.commit();
			}
		}
		
		disableLocationListeners();
		
		// An open settings dialog is remembered in the preferences, and doTrafficControl reopens
		// it after the next login completes.
		if(null != mSettingsDialog && mSettingsDialog.isShowing()){
			mEdit.putBoolean("com.flocktag.constants.settings.dialog.enabled", true);
			mEdit.commit();
		}
		
		dismissDialogs();
		dismissSettingsDialog();
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The push receiver is only ever created inside a registerReceiver call, so a non-null
		// field means it is registered.
		if(null != mHandleMessageReceiver){
			unregisterReceiver(mHandleMessageReceiver);
		}
		// Releases GCMRegistrar's internal receiver.
		GCMRegistrar.onDestroy(getApplicationContext());
		unregisterWifiReceiver();
		dismissErrorDialog();
		
		// Stops the map's own-location tracking.
		if(mMapAgent.getLocationOverlay() != null){
			mMapAgent.getLocationOverlay().disableMyLocation();	
		}
		
	}
	
	@Override
	public void onBackPressed(){
		// check to see if we are at Z or were at Z but it was not popped
		if((null != mSplashScreen && mSplashScreen.isShowing()) || mBackStack.isEmpty() || mIsNetworkDown){
			finish();
		}else if(getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.spec_stamps)) && mStampsAgent.getFlipperDisplayedChild() > 0){
			// if we are on the Stamps View and the flipper is set to anything other than 0 then we want to walk up the chain
			mStampsAgent.goBack();
		}else if(getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.spec_deals)) && mDealsAgent.getFlipperDisplayedChild() > 0){
			// if we are on the Deals View and the flipper is set to anything other than 0 then we want to walk up the chain
			mDealsAgent.goBack();
		}else if(getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.spec_featured)) && mFeaturedDealsAgent.getFlipperDisplayedChild() > 0){
			// if we are on the Featured Deals View and the flipper is set to anything other than 0 then we want to walk up the chain
			mFeaturedDealsAgent.goBack();
		}else if(getTabHost().getCurrentTabTag().equalsIgnoreCase(getString(R.string.spec_map)) && mMapAgent.getFlipperDisplayedChild() > 0){
			// The map tab's sub-screens are handled like the others.
			mMapAgent.goBack();
		}
		else{
			// user hits back button but they are not on Z screen and not on a sub screen
			String s = mBackStack.pop();
			// The current tab was on top and has just been popped. Example: with [featured, map]
			// while on map, map is popped, then featured is popped and selected, and onTabChanged
			// pushes it back, leaving [featured]; with only [map], the stack empties and the
			// activity finishes.
			if(mBackStack.isEmpty()){
				finish();
			}else{
				String prevTab = mBackStack.pop();
				getTabHost().setCurrentTabByTag(prevTab);
			}
			
			
		}
	}
	/**
	 * Sets up the tab screen for a customer: new settings, stamps, deals and featured agents
	 * around it, a tab host built or rebuilt, and a landing tab chosen. With isLoggedOutUser true,
	 * existing tabs are torn down and rebuilt; with false, they are kept.
	 */
	public void doTrafficControl(Customer customer, boolean isLoggedOutUser) {

		//if loginScreen dialog exists, dismiss it
		dismissLoginDialog();
		// The agents are created before buildTabHost because the tab content factory asks them for
		// views.
		mSettingsAgent 		 = new SettingsAgent(mContext,mHandler,customer);
		mStampsAgent 		 = new StampsAgent(mContext,mHandler,customer);
		mDealsAgent  		 = new DealsAgent(mContext,mHandler,customer);
		mFeaturedDealsAgent  = new FeaturedDealsAgent(mContext,mHandler,customer);

		// if the TabHost is null AFTER user has logged in
		// this should only happen on application launch
		// before any other tabs exist
		if(null == getTabHost()){
			buildTabHost();
		}else{
			// if TabHost exists and isLoggedOut user is true, 
			// clear all tab content and build a new tab host,
			// tab content.
			// This will happen if a user was previously logged 
			// in but has now logged out.
			if(isLoggedOutUser){
				getTabHost().setCurrentTab(0);
				getTabHost().clearAllTabs();
				buildTabHost();
			}			
		}

		// msg deals first, then stamps.
		ArrayList<Deal> deals = customer.getDeals();
		// Landing tab: featured when there are both deals and featured deals, deals when there are
		// deals only, otherwise stamps if the customer has any, else map. Featured deals without
		// any deals therefore land on stamps or map.
		if(null != deals && deals.size() > 0){
			if(null != customer.getFeaturedDeals() && customer.getFeaturedDeals().size() > 0){
				getTabHost().setCurrentTabByTag(getString(R.string.spec_featured));
			}else{
				getTabHost().setCurrentTabByTag(getString(R.string.spec_deals));
			}			
		}else if(customer.hasStamps()){
			getTabHost().setCurrentTabByTag(getString(R.string.spec_stamps));
		}else{
			getTabHost().setCurrentTabByTag(getString(R.string.spec_map));
		}
		// the tab already showing reports no change, so record the landing tab here
		if(mBackStack.isEmpty()){
			mBackStack.push(getTabHost().getCurrentTabTag());
		}

		// If setting the rewards text throws NullPointerException, the stored credentials are
		// reloaded and a new stored-credential login is started instead of the exception
		// propagating.
		try{
			updateRewardsText(customer);
		}catch(NullPointerException npe){
			npe.printStackTrace();
			refreshUser();
			loginExistingUser();
		}
		// In either case the splash and the spinner come down here.
		dismissSplashScreen();
		dismissLoadingSpinner();
		
		// Reopens settings when onPause found it open; the flag is removed first, so it reopens
		// only once.
		if(mPrefs.contains("com.flocktag.constants.settings.dialog.enabled")){
			mEdit.remove("com.flocktag.constants.settings.dialog.enabled");
			mEdit.commit();
			showSettingsDialog();
		}
		
	}

	private void updateRewardsText(final Customer customer) {
		TextView rewards = (TextView) findViewById(R.id.header_rewards_text);
		rewards.setText(customer.getTotalRewards());
	}

	/**
	 * Shows the spinner and re-renders the current customer with new agents but without rebuilding
	 * tabs; doTrafficControl dismisses the spinner at its end.
	 */
	public void doRefresh() {
		dismissDialogs();
		showLoadingSpinner();
		mEdit.remove("com.flocktag.constants.refresh.start.time");
		doTrafficControl(mCustomer,false);		
	}

	/**
	 * Keeps the given customer as current and serializes it to the customer data file.
	 */
	private void persistData(Customer c) {
		mCustomer = c;
		Utilities.writeObjectToFile(mContext, c,"customer_data_serialized");		
	}

	/**
	 * Creates an empty customer only if none exists, then overwrites its email and hash with the
	 * stored ones; any other fields of an existing customer are kept.
	 */
	private void refreshUser() {
		if(null == mCustomer){
			mCustomer = new Customer();
		}

		mExistingEmail 	  = mPrefs.getString("com.flocktag.constants.loginEmail", "");
		mExistingPassword = mPrefs.getString("com.flocktag.constants.loginPassword", "");
		
		mCustomer.setUserEmailAddress(mExistingEmail);
		mCustomer.setUserHashedPassword(mExistingPassword);
	}

	/**
	 * Starts a login with the stored email; the flag makes a failure open the login dialog.
	 */
	private void loginExistingUser() {

		mLoginExisting = true;
		// initialize the tab, deals, map and stamps objects to reflect
		// current logged in user info and login on the server
		mDatabase.getAccountByEmail(mExistingEmail);
		
	}
	
	private void dismissLoginDialog() {
		if(null != mLoginDialog && mLoginDialog.isShowing()){
			mLoginDialog.dismiss();
		}		
	}
	
	private void dismissSettingsDialog() {
		if(null != mSettingsDialog && mSettingsDialog.isShowing()){
			mSettingsDialog.dismiss();
		}		
	}
	
	/**
	 * The settings view comes from mSettingsAgent, so this works only after doTrafficControl has
	 * created that agent.
	 */
	private void showSettingsDialog() {
		dismissSettingsDialog();
		mSettingsDialog = new Dialog(mContext,R.style.full_anim);		
		View v = mSettingsAgent.getSettingsView();
		mSettingsDialog.setContentView(v);
		mSettingsDialog.setCancelable(false);
		mSettingsDialog.setCanceledOnTouchOutside(false);
		
		mSettingsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// intercept the back key to walk back through the settings screens
			public boolean onKey(DialogInterface dialog, int keyCode, final KeyEvent event) {
				// Acting only on key up means one back press steps back once; key down passes
				// through.
				if(KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()){
					mSettingsAgent.goBack();
					return true;
				}else{
					return false;
				}				
			}
		});
		
		mSettingsDialog.show();
	}	

	/**
	 * Builds a fresh account agent and the full-screen login dialog, which cannot be cancelled;
	 * back steps through its screens, and the search key is consumed.
	 */
	private void doLogin() {
		
		dismissLoginDialog();		
		mAccountAgent = new AccountAgent(mContext,mHandler,mCustomer,mDatabase);
		
		mLoginDialog = new Dialog(mContext,R.style.full_anim);		
		View v = mAccountAgent.getAccountView();
		mLoginDialog.setContentView(v);
		mLoginDialog.setCancelable(false);
		mLoginDialog.setCanceledOnTouchOutside(false);
		
		mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// intercept the back key to walk back through the account screens
			public boolean onKey(DialogInterface dialog, int keyCode, final KeyEvent event) {
				boolean b = false;
				if(KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()){
					mAccountAgent.goBack();
					b = true;
				}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		
		mLoginDialog.show();	
	}

	/**
	 * The splash can be cancelled with back, and cancelling asks through showFinishLoadingDialog
	 * whether to stop loading.
	 */
	private void showSplashScreen() {
		dismissSplashScreen();
		mSplashScreen = new Dialog(mContext,R.style.act_no_anim);	
		mSplashScreen.setContentView(R.layout.splash_screen);
		mSplashScreen.setCancelable(true);
		
		mSplashScreen.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		
		mSplashScreen.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			public void onCancel(DialogInterface dialog) {
				showFinishLoadingDialog();				
			}
		});
		mSplashScreen.show();
		
	}	
	
	private void dismissSplashScreen() {
		if(null != mSplashScreen && mSplashScreen.isShowing()){
			mSplashScreen.dismiss();
		}
	}
	
	private void dismissStopLoadingDialog() {
		if(null != mFinishLoadingDialog && mFinishLoadingDialog.isShowing()){
			mFinishLoadingDialog.dismiss();
		}
	}
	
	/**
	 * OK ends the activity; Cancel brings the splash back while loading continues behind it.
	 */
	private void showFinishLoadingDialog() {
		dismissStopLoadingDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.notification_icon))
			   .setMessage(R.string.sure_to_cancel)
			   .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {			
				   public void onClick(DialogInterface dialog, int which) {
						finish();					   
				   }
			   })
			   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {				
				   public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showSplashScreen();					   
				   }
			   });
		mFinishLoadingDialog = builder.create();
		mFinishLoadingDialog.show();		
	}
	
	private void setNetworkListeners() {		
		mNetworkStateReceiver = new BroadcastReceiver() {			
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connMgr = (ConnectivityManager) 
	                     context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo wifiInfo 	= connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				
				boolean isNetActive = false;
				if (null != wifiInfo) {
				    NetworkInfo.State wifiState = wifiInfo.getState();
				    if ( (NetworkInfo.State.CONNECTED==wifiState) || (NetworkInfo.State.CONNECTING==wifiState) ) {
				    	isNetActive = false;
				    }
				    else {
				    	isNetActive = true;
				    }
				}else if(null != networkInfo){
					NetworkInfo.State mobileState = networkInfo.getState();
					if ( (NetworkInfo.State.CONNECTED==mobileState) || (NetworkInfo.State.CONNECTING==mobileState) ) {
				    	isNetActive = false;
				    }
				    else {
				    	isNetActive = true;
				    }
				}
				
				if(isNetActive && !isConnectionActive()){
					showErrorDialog("This app requires Internet to function properly, please check your connection and try again.");
				}
			}
		};
		// Listens for connectivity broadcasts; the error dialog appears only when isNetActive was
		// set above and isConnectionActive reports no connection.
		registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * True only when the service exists and an active network is connected or connecting; no
	 * active network gives false.
	 */
	private boolean isConnectionActive() {
		boolean result = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr!=null){
		    NetworkInfo net = connMgr.getActiveNetworkInfo();
		    if(net!=null){
		    	result = net.isConnectedOrConnecting();
		    }
		}
		return result;
	}
			
	private void buildTabHost() {
		// The factory picks each tab's view by tag, and any tag other than deals, stamps or
		// featured gets the map view.
		TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {			
			public View createTabContent(String tag) {
				View v;
				if(tag.equalsIgnoreCase(getString(R.string.spec_deals))){
					v = mDealsAgent.getDealsView();
				}else if(tag.equalsIgnoreCase(getString(R.string.spec_stamps))){
					v = mStampsAgent.getStampsView();
				}else if(tag.equalsIgnoreCase(getString(R.string.spec_featured))){
					v = mFeaturedDealsAgent.getFeaturedDealsView();
				}else{
					v = mMapAgent.getMapView();
				}
				return v;
			}
		};
		
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup is required before tabs can be added to a TabHost found by id.
		tabHost.setup();
		
		TabHost.TabSpec spec;
		
		// Tab order is featured, deals, stamps, map, so index 0, used by doTrafficControl, is
		// featured.
		spec = tabHost.newTabSpec(getString(R.string.spec_featured)).setIndicator(getTab(mContext,R.layout.tab_featured)).setContent(factory);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec(getString(R.string.spec_deals)).
	    setIndicator(getTab(mContext,R.layout.tab_deals)).
		setContent(factory);
		tabHost.addTab(spec);
	
		spec = tabHost.newTabSpec(getString(R.string.spec_stamps)).
		setIndicator(getTab(mContext,R.layout.tab_stamps)).
		setContent(factory);
		tabHost.addTab(spec);
	
		spec = tabHost.newTabSpec(getString(R.string.spec_map)).
		setIndicator(getTab(mContext,R.layout.tab_map)).
		setContent(factory);
		tabHost.addTab(spec);	
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			public void onTabChanged(String tabId) {

				// Each selected tab is reset to its agent's first screen and moved to the top of
				// mBackStack, so a tag appears only once; for example, [featured, deals, map]
				// followed by selecting deals gives [featured, map, deals].
				goZero(tabId);

				// check to see if we already have this string in the list
				if(-1 != mBackStack.search(tabId)){
					// if we did, get rid of it (because we are about to add it as the last element in the list)
					mBackStack.removeElement(tabId);
				}
				// add the tab we are about to go to
				mBackStack.push(tabId);
				
				Log.d(TAG,tabId);
			}
		});
		
		mTabHost = tabHost;		
	}
	
	private TabHost getTabHost() {
		return mTabHost;
	}
	
	/**
	 * The map tab is reset as well; an unknown tag does nothing.
	 */
	private void goZero(String tabId) {

		if(getString(R.string.spec_deals).equalsIgnoreCase(tabId)){
			mDealsAgent.goZero();
		}else if(getString(R.string.spec_featured).equalsIgnoreCase(tabId)){
			mFeaturedDealsAgent.goZero();
		}else if(getString(R.string.spec_stamps).equalsIgnoreCase(tabId)){
			mStampsAgent.goZero();
		}else if(getString(R.string.spec_map).equalsIgnoreCase(tabId)){
			mMapAgent.goZero();
		}

	}
	
	private void setGoBackOnTabChanged(String prevTabTag) {

		if(getString(R.string.spec_deals).equalsIgnoreCase(prevTabTag)){
			mDealsAgent.goZero();
		}else if(getString(R.string.spec_featured).equalsIgnoreCase(prevTabTag)){
			mFeaturedDealsAgent.goZero();
		}else if(getString(R.string.spec_stamps).equalsIgnoreCase(prevTabTag)){
			mStampsAgent.goZero();
		}

	}
	
	/**
	 * Inflates a tab indicator layout without a parent view.
	 */
	private static View getTab(Context ctx, int resId){
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(resId, null);	
	}
	
	private void unregisterWifiReceiver() {
		// mNetworkStateReceiver is registered by onResume before onDestroy can call this.
		unregisterReceiver(mNetworkStateReceiver);		
	}
	
	/**
	 * Closes each transient dialog except settings and the error dialog; callers that need those
	 * closed dismiss them separately.
	 */
	private void dismissDialogs(){
		dismissLoginDialog();
		dismissLocationDialog();
		dismissLocErrorDialog();
		dismissStopLoadingDialog();
		dismissSplashScreen();
		dismissLoadingSpinner();
		dismissPopupDialog();
	}
	
	private void dismissLocationDialog(){
		if(null != mLocationDialog && mLocationDialog.isShowing()){
			mLocationDialog.dismiss();
		}
	}
	
	private void dismissLocErrorDialog(){
		if(null != mLocErrorDialog && mLocErrorDialog.isShowing()){
			mLocErrorDialog.dismiss();
		}
	}

	/**
	 * The location consent prompt: OK tries to enable updates, while the negative button and
	 * cancelling both store loc_enabled as false, so the prompt does not return. The search key is
	 * consumed.
	 */
	private void showLocationSvcRequestDialog(){
		dismissLocationDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.notification_icon))
			   .setMessage(R.string.request_location_services)
			   .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {			
				   public void onClick(DialogInterface dialog, int which) {
					   setLocationService(true);					   
				   }
			   })
			   .setNegativeButton(R.string.do_not_allow, new DialogInterface.OnClickListener() {				
				   public void onClick(DialogInterface dialog, int which) {
					   setLocationService(false);				   
				   }
			   })
			   .setOnCancelListener(new DialogInterface.OnCancelListener() {
				   public void onCancel(DialogInterface dialog) {
					   setLocationService(false);
				   }
			   });
			   
		mLocationDialog = builder.create();
		mLocationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		mLocationDialog.show();
	}
	
	private void showErrorDialog(String message){
		
		// in some cases turning on and off wifi will cause 2 or more error dialogs
		// to appear causing the UI to lock and making the app unusable
		// this logic is here to manage only sending 1 error dialog to the user that indicates, they DISCONNECTED.
		if(mErrorDialog == null){
			// On the first error all other dialogs are closed; later errors close only a showing
			// error dialog, so one error dialog is on screen.
			dismissDialogs();
		}else if(null != mErrorDialog && mErrorDialog.isShowing()){
			dismissErrorDialog();
		}
		
		// The content view is swapped for a plain layout behind the dialog, and the dialog's only
		// button ends the activity.
		setContentView(R.layout.dummy_splash_screen);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.notification_icon))
			   .setMessage(message)
			   .setCancelable(false)
			   .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {			
				   public void onClick(DialogInterface dialog, int which) {
					   dismissSettingsDialog();
					   dismissDialogs();
					   finish();					   
				   }
			   });
			   
		mErrorDialog = builder.create();
		mErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		mErrorDialog.show();
		
	}
	
	private void dismissErrorDialog(){
		if(null != mErrorDialog && mErrorDialog.isShowing()){
			mErrorDialog.dismiss();
		}
	}
	
	/**
	 * Location error dialog, dismissed by its button or by the location listener when a provider
	 * is enabled again.
	 */
	private void showLocationProviderErrorDialog(String message, boolean isReload){
		dismissLocErrorDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.notification_icon))
			   .setMessage(message)
			   .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {			
				   public void onClick(DialogInterface dialog, int which) {
					   dialog.dismiss();
				   }
			   });
		mLocErrorDialog = builder.create();
		mLocErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					b = true;
				}
				return b;				
			}
		});
		mLocErrorDialog.show();
	}

	private void setLocationService(boolean enable){
		if(enable){
			enableLocationServices();
		}else{			
			disableLocationServices();
		}
	}
	
	/**
	 * Stops updates on pause without changing the stored choice.
	 */
	private void disableLocationListeners(){
		if(null != mLocationListener && null != mLocationManager){
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	/**
	 * Stops any updates and stores false, so the consent prompt is not shown again.
	 */
	private void disableLocationServices() {
		
		if(null != mLocationListener && null != mLocationManager){
			mLocationManager.removeUpdates(mLocationListener);
		}		
		mEdit.putBoolean("com.flocktag.constants.loc_enabled", false);
		mEdit.commit();
		
	}
	
	private boolean isLocationProviderEnabled(){
		// With enabledOnly true, getBestProvider returns null when no provider is enabled.
		return null != mLocationManager.getBestProvider(new Criteria(), true);
	}
	
	private void enableLocationServices() {
				
		// Chosen with an empty Criteria, so any enabled provider qualifies.
		mBestLocProvider = mLocationManager.getBestProvider(new Criteria(), true);
		
		// loc_enabled is stored as true only after updates are requested; with no enabled provider
		// the error dialog shows and nothing is stored, so the prompt returns on the next resume.
		if( null != mBestLocProvider && mLocationManager.isProviderEnabled(mBestLocProvider)) {
			mLocationListener = new LocationListener() {				
				// watches the provider so the user is told when location services get disabled
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}				
				public void onProviderEnabled(String provider) {
					dismissLocErrorDialog();
				}				
				public void onProviderDisabled(String provider) {
					showLocationProviderErrorDialog("The required Location Service is disabled, please check your device Location settings and try again.", false);
				}				
				public void onLocationChanged(android.location.Location location) {
				}
			};
			
			// the updates themselves are not processed here
			mLocationManager.requestLocationUpdates(mBestLocProvider, 0, 0,mLocationListener);
			
			mEdit.putBoolean("com.flocktag.constants.loc_enabled", true);
			mEdit.commit();
			
		} else {
			showLocationProviderErrorDialog("The required Location Service is disabled, please check your device Location settings and try again.", false);
		}
	}	
	
	/**
	 * Opens a chooser for an email to a fixed support address, with the subject taken from
	 * resources.
	 */
	private void sendEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@support.example"});
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
		startActivity(Intent.createChooser(i, "Send eMail..."));
		
	}	

}

/*
 * Collects the app's shared fixed values in one interface: preference and intent keys, broadcast
 * actions, server script names and the base address they join, request and response field names,
 * numeric codes for handler messages, server operations, connection failures and server errors,
 * and a table of stamp view ids. It has no methods or state, and every field is implicitly public,
 * static and final, so any class can read them as Constants.X or by implementing the interface.
 * Fields set from literals are compile-time constants and are inlined into the classes that read
 * them, so a changed value reaches another class only when that class is recompiled.
 * STAMPS_RES_IDS is the one array, holding fifteen ids from the generated R class to match
 * MAX_STAMPS of 15, so stamp number n sits at index n - 1.
 */
package com.renmeto.nfc.flocktagmobile.util;

import com.renmeto.nfc.flocktagmobile.R;

public interface Constants {

	/**
	 * Intent actions are matched by exact string equality, so senders and receivers should both
	 * use this constant rather than a retyped literal.
	 */
	public static final String ACTION_KILL_EM_ALL = "com.flocktag.action.app.kill";

	/**
	 * Every SHARED_ value starts with the same dotted prefix and differs from every PREFS_ value
	 * below, for example accountID here against current.account.id there, so keys from the two
	 * groups never collide.
	 */
	public static final String SHARED_PUSH = "com.flocktag.constants.push";
	public static final String SHARED_TEXT = "com.flocktag.constants.text";
	public static final String SHARED_EMAIL_TEXT = "com.flocktag.constants.email";
	public static final String SHARED_FNAME_TEXT = "com.flocktag.constants.fname";
	public static final String SHARED_LNAME_TEXT = "com.flocktag.constants.lname";
	public static final String SHARED_PHONE_NUMBER = "com.flocktag.constants.phoneNumber";
	public static final String SHARED_SCREEN_INTENT = "com.flocktag.constants.screenIntent";
	public static final String SHARED_ACCOUNT_ID = "com.flocktag.constants.accountID";

	/**
	 * If these keys are persisted, renaming a value leaves settings saved under the old key
	 * unreachable on devices that already stored them; the field name can change freely, the
	 * string should not.
	 */
	public static final String PREFS_FIRST_RUN = "com.flocktag.constants.first.run";
	public static final String PREFS_VERSION_TWO = "com.flocktag.constants.version.two";
	public static final String PREFS_REFRESH_START_TIME = "com.flocktag.constants.refresh.start.time";
	public static final String PREFS_CURRENT_LOCATION_LAT = "com.flocktag.constants.lat";
	public static final String PREFS_CURRENT_LOCATION_LON = "com.flocktag.constants.lon";
	public static final String PREFS_DEFAULT_ZOOM = "com.flocktag.constants.default.zoom";
	public static final String PREFS_ZOOM_TO_LOCATION = "com.flocktag.constants.zoom.to.location";
	public static final String PREFS_DEVICE_GCM_ID = "com.flocktag.constants.device.gcm.id";
	public static final String PREFS_EXISTING_EMAIL = "com.flocktag.constants.loginEmail";
	public static final String PREFS_EXISTING_PASSWORD = "com.flocktag.constants.loginPassword";
	public static final String PREFS_VOLUNTARY_QUIT = "com.flocktag.constants.quit";

	public static final String PREFS_PUSH_ENABLED = "com.flocktag.constants.push.enabled";

	public static final String PREFS_LOCATION_ENABLED = "com.flocktag.constants.loc_enabled";
	public static final String PREFS_SETTINGS_DIALOG_ENABLED = "com.flocktag.constants.settings.dialog.enabled";
	public static final String PREFS_CURRENT_LOCATION_STORED = "lcom.flocktag.constants.oc_stored";
	public static final String PREFS_CURRENT_ACCOUNT_ID = "com.flocktag.constants.current.account.id";

	/**
	 * Broadcast actions use the full package name as their prefix, unlike the com.flocktag keys,
	 * and must be registered and sent with the identical string.
	 */
	public static final String BROADCAST_CUSTOMER_DATA = "com.renmeto.nfc.flocktagmobile.BROADCAST_CUSTOMER_DATA";
	public static final String BROADCAST_LOCATION_DATA = "com.renmeto.nfc.flocktagmobile.BROADCAST_LOCATION_DATA";

	/**
	 * Each map broadcast action is declared beside its extra key, but the two use different
	 * prefixes, so neither string can be derived from the other.
	 */
	public static final String BROADCAST_MAP_DATA = "com.renmeto.nfc.flocktagmobile.MAP_DATA_BROADCAST";
	public static final String EXTRA_MAP_DATA = "com.flocktag.constants.map_data";

	public static final String BROADCAST_MAP_LIST_DATA = "com.renmeto.nfc.flocktagmobile.MAP_LIST_DATA_BROADCAST";
	public static final String EXTRA_MAP_LIST_DATA = "com.flocktag.constants.map_list_data";
	
	public static final String EXTRA_VENDOR_DATA = "com.renmeto.nfc.flocktagmobile.extra.vendor.data";

	/**
	 * These extra keys equal the response tags TAG_VENDOR, TAG_LOCATION and TAG_DEAL, yet they are
	 * separate constants: one names intent extras, the other response fields, and changing one
	 * does not change the other.
	 */
	public static final String EXTRA_CUSTOMER = "Customer";
	public static final String EXTRA_VENDOR = "Vendor";
	public static final String EXTRA_LOCATION = "Location";
	public static final String EXTRA_DEAL = "Deal";
	public static final String EXTRA_DRAWABLE_MANAGER = "DrawableManager";

	/**
	 * Holds only the scheme with both slashes, so text appended straight to it should begin with
	 * the host.
	 */
	public static final String HTTP_PREFIX = "http://";

	/**
	 * Both base addresses end in a slash and none of the URL_ script names below starts with one,
	 * so URL_PREFIX + URL_MAP_LIST forms a full address with exactly one slash between base and
	 * script.
	 */
	public static final String URL_PREFIX_PROD = "https://prod.app.stampco.example/prod/";
	public static final String URL_PREFIX_DEV = "https://prod.app.stampco.example/dev/";
	/**
	 * Picks the environment; because it is set from another constant it is itself inlined, so
	 * switching it to URL_PREFIX_DEV takes effect only in classes rebuilt afterwards.
	 */
	public static final String URL_PREFIX = URL_PREFIX_PROD;
	public static final String URL_LOOKUP_EMAIL = "v2_mobile_lookupEmail.php";
	public static final String URL_LOOKUP_EMAIL_TEST = "v2_mobile_lookupEmail_test.php";
	/**
	 * Differs from URL_LOOKUP_EMAIL only by the missing mobile_ part; the two name separate server
	 * scripts.
	 */
	public static final String URL_CHECK_DUPE_EMAIL = "v2_lookupEmail.php";
	public static final String URL_MODIFY_ACCOUNT = "v2_mobile_modifyAccount.php";
	public static final String URL_VENDORS_MAP = "v2_vendors_map.php";
	public static final String URL_MAP_LIST = "v2_map_list.php";

	public static final String URL_SET_TEXT_NOTIFICATIONS = "v2_mobile_setSmsNotify.php";
	public static final String URL_SET_PUSH_NOTIFICATIONS = "v2_mobile_setPushToken.php";
	public static final String URL_RECOVER_PASSWORD = "v2_mobile_passwordRecover.php";
	public static final String URL_CHANGE_EMAIL = "v2_mobile_changeEmail.php";
	public static final String URL_CHANGE_PASSWORD = "v2_mobile_changePassword.php";

	public static final String URL_VERIFY_CARD = "v2_verify_card.php";
	public static final String URL_REGISTER_WITHOUT_CARD = "v2_register_without_card.php";
	public static final String URL_REGISTER_WITH_CARD = "v2_register_with_card.php";
	public static final String URL_PUSH_BEACON_DATA = "v2_mobile_beacon_data.php";

	/**
	 * Kept as a String, so it can be sent as a request value without conversion.
	 */
	public static final String VERSION_CONTROL = "2";

	/**
	 * Keys read from an incoming push message's extras; they must match the names the sender puts
	 * in the message.
	 */
	public static final String EXTRA_GCM_MESSAGE = "message";
	public static final String EXTRA_GCM_HEADER = "header";
	public static final String EXTRA_GCM_TITLE = "title";

	public static final String DISPLAY_MESSAGE_ACTION = "com.flocktag.constants.action.DISPLAY_MESSAGE";

	/**
	 * Relative paths under a fonts folder, with no leading slash.
	 */
	public static final String FONT_NORMAL = "fonts/Roboto-Regular.ttf";
	public static final String FONT_MEDIUM = "fonts/Roboto-Medium.ttf";
	public static final String FONT_BOLD = "fonts/Roboto-Bold.ttf";

	// Contact info
	public static final String FLOCKTAG_CONTACT_EMAIL = "support@stampco.example";
	public static final String FLOCKTAG_TERMS_AND_CONDITIONS_URL = "http://www.stampco.example/tos.php";

	// Midwest Neighborhoods Location and Default Zoom
	public static final int DEFAULT_LAT_MIDWEST = 4126129;
	public static final int DEFAULT_LON_MIDWEST = -8559448;
	public static final int DEFAULT_ZOOM_MIDWEST = 18;

	// FLURRY KEY
	public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";

	// GCM Settings
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * 600000 milliseconds is 600 seconds, that is 10 minutes.
	 */
	public static final long REFRESH_TIMEOUT_MILLIS = 600000;

	// POST parameter names
	public static final String POST_USERPASS = "loginCreds";
	/**
	 * Sent verbatim as request field names, so spellings must match the server exactly, including
	 * the mixed styles of accountID, phone_number and pushToken.
	 */
	public static final String POST_PASSWORD = "password";
	public static final String POST_EMAIL = "email";
	public static final String POST_ACCOUNT = "accountID";
	public static final String POST_TEXT_NOTIFICATIONS = "smsNotify";
	public static final String POST_PHONE = "phone_number";
	public static final String POST_CARD_UID = "card_uid";
	public static final String POST_DEVICE_ID = "pushToken";
	public static final String POST_PHONE_TYPE = "phone_type";
	public static final String POST_MOBILE_RETURN_FIRE = "mobile_return_fire";

	/**
	 * Beacon field names are kept apart from the account fields; URL_PUSH_BEACON_DATA and
	 * DB_PUSH_BEACON_DATA are the script and operation code declared for beacon data.
	 */
	public static final String POST_BEACON_MAJOR = "major";
	public static final String POST_BEACON_MINOR = "minor";
	public static final String POST_BEACON_UID = "uid";
	public static final String POST_BEACON_DISTANCE = "distance";

	/**
	 * Casing is not uniform across response fields: ErrorCode is capitalized while errormsg is all
	 * lowercase, so copy every spelling exactly as given.
	 */
	public static final String TAG_RESPONSE = "Response";
	public static final String TAG_ERROR_CODE = "ErrorCode";
	public static final String TAG_ERROR_MSG = "errormsg";

	public static final String TAG_VENDORS = "Vendors";
	public static final String TAG_VENDOR = "Vendor";
	/**
	 * DealVendorID and VendorID are two different response fields, even though both carry a vendor
	 * id by name.
	 */
	public static final String TAG_DEAL_VENDOR_ID = "DealVendorID";
	public static final String TAG_VENDOR_ID = "VendorID";
	public static final String TAG_VENDOR_NAME = "VendorName";
	public static final String TAG_VENDOR_ABOUT_TEXT = "VendorAboutText";
	public static final String TAG_VENDOR_STAMPS_PER_REWARD = "VendorStampsPerReward";
	public static final String TAG_VENDOR_TOTAL_STAMPS = "VendorTotalStamps";
	public static final String TAG_VENDOR_AGGREGATE_TOTAL_STAMPS = "VendorAggregateTotalStamps";
	public static final String TAG_VENDOR_RULES = "VendorRules";

	/**
	 * Each image kind comes in small, medium and large keys; choosing a size means picking one of
	 * the three fields of that group.
	 */
	public static final String TAG_VENDOR_ICON_SM = "VendorIconImageSmall";
	public static final String TAG_VENDOR_ICON_MED = "VendorIconImageMedium";
	public static final String TAG_VENDOR_ICON_LG = "VendorIconImageLarge";

	public static final String TAG_VENDOR_BANNER_SM = "VendorBannerImageSmall";
	public static final String TAG_VENDOR_BANNER_MED = "VendorBannerImageMedium";
	public static final String TAG_VENDOR_BANNER_LG = "VendorBannerImageLarge";

	/**
	 * Although the fields are named TAG_VENDOR_MINI_BANNER, the values begin with MiniBanner and
	 * have no Vendor part, so go by the value when matching raw responses.
	 */
	public static final String TAG_VENDOR_MINI_BANNER_SM = "MiniBannerImageSmall";
	public static final String TAG_VENDOR_MINI_BANNER_MED = "MiniBannerImageMedium";
	public static final String TAG_VENDOR_MINI_BANNER_LG = "MiniBannerImageLarge";

	public static final String TAG_LOCATION = "Location";
	public static final String TAG_LOCATIONS = "Locations";
	public static final String TAG_LOCATION_ADDR = "LocationAddress";
	public static final String TAG_LOCATION_CITY = "LocationCity";
	public static final String TAG_LOCATION_STATE = "LocationState";
	public static final String TAG_LOCATION_ZIP = "LocationZip";
	public static final String TAG_LOCATION_LAT = "LocationLat";
	public static final String TAG_LOCATION_LON = "LocationLon";
	public static final String TAG_LOCATION_PHONE = "LocationPhone";
	public static final String TAG_LOCATION_HOURS = "LocationHours";

	public static final String TAG_DEALS = "Deals";
	public static final String TAG_DEAL = "Deal";
	public static final String TAG_DEAL_LOGO_SM = "DealLogoImageSmall";
	public static final String TAG_DEAL_LOGO_MED = "DealLogoImageMedium";
	public static final String TAG_DEAL_LOGO_LG = "DealLogoImageLarge";
	public static final String TAG_DEAL_SHORT_TEXT = "DealShortText";
	public static final String TAG_DEAL_LONG_TEXT = "DealLongText";
	public static final String TAG_DEAL_START_DATE = "DealStartDate";
	/**
	 * The field says END_DATE but the key it names is DealExpirationDate.
	 */
	public static final String TAG_DEAL_END_DATE = "DealExpirationDate";
	public static final String TAG_DEAL_FEATURED_DEAL = "DealFeaturedDeal";

	/**
	 * User fields are all lowercase with no separators, unlike the vendor tags, except
	 * DefaultRegionZoom, UserHomeRegionLat and UserHomeRegionLon at the end of the group.
	 */
	public static final String TAG_USER_ACCOUNT_ID = "useraccountid";
	public static final String TAG_USER = "user";
	public static final String TAG_USER_RFID = "userrfid";
	public static final String TAG_USER_NEIGHBORHOOD = "userneighborhoodid";
	public static final String TAG_USER_FIRST_NAME = "userfirstname";
	public static final String TAG_USER_LAST_NAME = "userlastname";
	public static final String TAG_USER_PHONE = "userphonenumber";
	public static final String TAG_USER_EMAIL = "useremailaddress";
	public static final String TAG_USER_PASS = "userpassword";
	public static final String TAG_USER_SMS = "usersmsnotify";
	public static final String TAG_USER_TWIT = "usertwit";
	public static final String TAG_USER_ZOOM = "DefaultRegionZoom";
	public static final String TAG_USER_LAT = "UserHomeRegionLat";
	public static final String TAG_USER_LON = "UserHomeRegionLon";
	public static final String TAG_FLOCKTAG_ABOUT = "flocktagabouttext";
	public static final String TAG_IMAGE_URL = "imageurlprefix";
	
	/**
	 * Spelled in CamelCase while the related request field POST_MOBILE_RETURN_FIRE is lowercase
	 * with underscores, so the two cannot be swapped.
	 */
	public static final String TAG_RETURN_FIRE = "ReturnFire";

	/**
	 * A bare file name with no path or extension.
	 */
	public static final String PREFERENCES_FILE = "settings";
	/**
	 * Three distinct bare names, so customer, map and map list data each get their own file.
	 */
	public static final String CUSTOMER_FILENAME = "customer_data_serialized";
	public static final String MAP_DATA_FILENAME = "map_data_serialized";
	public static final String MAP_LIST_DATA_FILENAME = "map_list_data_serialized";
	/**
	 * The value is the MIME type text/plain, whatever the field name suggests.
	 */
	public static final String DATA_TYPE_JUST_DIE = "text/plain";

	public static final String BEACON_REGION_UID = "flocktag_beacons_all";
	/**
	 * These three codes, 1234 to 1236, fall outside both handler ranges, 1001 to 1051 and 2001 to
	 * 2003, so none can be read as a handler message code.
	 */
	public static final int UID_MISMATCH = 1234;
	public static final int UID_REGISTERED = 1235;
	public static final int UID_INVALID = 1236;

	/**
	 * Handler codes run 1001 to 1051 without gaps or repeats; distinct values are required
	 * wherever they serve as case labels in one switch, since duplicate labels do not compile, and
	 * a new code can take 1052.
	 */
	public static final int HANDLER_INTERNET_CONNECTION_LOST = 1001;
	public static final int HANDLER_DUPE_EMAIL = 1002;
	public static final int HANDLER_VALID_EMAIL = 1003;
	public static final int HANDLER_SEND_FORGOT_PASSWORD_EMAIL = 1004;
	public static final int HANDLER_DO_LOGIN = 1005;
	public static final int HANDLER_CHECK_CARD_UID = 1006;
	public static final int HANDLER_CHECK_UID_ERROR = 1007;
	public static final int HANDLER_SHOW_LOADING_SPINNER = 1008;
	public static final int HANDLER_LOGIN_RETURN_FIRE = 1009;
	public static final int HANDLER_LOGIN_NO_ACCOUNT_FOUND = 1010;
	public static final int HANDLER_LOGIN_SUCCESSFUL = 1011;

	public static final int HANDLER_MAP_DATA_RETURN = 1012;
	public static final int HANDLER_MAP_LIST_DATA_RETURN = 1013;

	public static final int HANDLER_FORGOT_PASSWORD_ERROR = 1014;
	public static final int HANDLER_CANCEL_LOGIN_DIALOG = 1015;

	public static final int HANDLER_INCORRECT_PASSWORD = 1016;
	public static final int HANDLER_RECOVER_PASS_EMAIL_SENT = 1017;

	public static final int HANDLER_PUSH_NOTIFY_ON = 1018;
	public static final int HANDLER_PUSH_NOTIFY_OFF = 1019;
	public static final int HANDLER_SMS_NOTIFY_ON = 1020;
	public static final int HANDLER_SMS_NOTIFY_OFF = 1021;
	public static final int HANDLER_PASSWORD_CHANGED = 1022;
	public static final int HANDLER_EMAIL_CHANGED = 1023;
	public static final int HANDLER_VALID_CARD_UID = 1024;
	public static final int HANDLER_USER_REGISTERED_WITH_CARD = 1025;
	public static final int HANDLER_SEND_FORGOT_PASSWORD = 1026;
	public static final int HANDLER_REG_CARD_CHECK_ERROR = 1027;
	public static final int HANDLER_REG_INFO_ENTRY_ERROR = 1028;
	public static final int HANDLER_CLOSE_SETTINGS_DIALOG = 1029;
	public static final int HANDLER_SETTINGS_LOGOUT = 1030;
	public static final int HANDLER_SETTINGS_DISABLE_SMS = 1031;
	public static final int HANDLER_SETTINGS_ENABLE_SMS = 1032;
	public static final int HANDLER_SETTINGS_DISABLE_PUSH = 1033;
	public static final int HANDLER_SETTINGS_ENABLE_PUSH = 1034;
	public static final int HANDLER_SETTINGS_CHANGE_FAILED = 1035;
	public static final int HANDLER_SETTINGS_CANCEL_CHANGE = 1036;
	public static final int HANDLER_SETTINGS_CHANGE_PASSWORD = 1037;
	public static final int HANDLER_SETTINGS_CHANGE_EMAIL = 1038;
	public static final int HANDLER_SETTINGS_SEND_CONTACT_EMAIL = 1039;
	public static final int HANDLER_SETTINGS_CHANGE_EMAIL_PASS_FAILED = 1040;
	public static final int HANDLER_VENDOR_STAMP_DETAIL_IMAGE = 1041;
	public static final int HANDLER_GO_TO_LOCATION_ON_MAP = 1042;
	public static final int HANDLER_CALL_LOCATION = 1043;
	public static final int HANDLER_VENDOR_DEAL_DETAIL_IMAGE = 1044;
	public static final int HANDLER_VENDOR_FEATURED_DEAL_DETAIL_IMAGE = 1045;
	public static final int HANDLER_MAP_AGENT_VENDOR_IMAGE = 1046;
	public static final int HANDLER_SHOW_LOCATION_POPUP = 1047;
	public static final int HANDLER_REFRESH_LOGIN_RETURN_FIRE = 1048;
	public static final int HANDLER_REFRESH_LOGIN_SUCCESSFUL = 1049;
	public static final int HANDLER_REFRESH_MAP_DATA_RETURN = 1050;
	public static final int HANDLER_REFRESH_MAP_LIST_DATA_RETURN = 1051;

	/**
	 * These are declared before 2001; declaration order has no effect, only the values matter.
	 */
	public static final int HANDLER_DO_REFRESH = 2002;
	public static final int HANDLER_REFRESH_FAILED = 2003;

	public static final int HANDLER_SHOW_VENDOR_FROM_OVERLAY_PRESS = 2001;

	/**
	 * Every connection failure code is negative and CONNECTION_SUCCESS is 1, while every server
	 * error code below is 0 or more, so one int can carry either kind and a sign check tells them
	 * apart.
	 */
	public static final int SHOW_CONNECTION_ERROR = -99;
	public static final int CONNECTION_ERROR = -10;
	public static final int CONNECTION_ERROR_TIMEOUT = -1;
	public static final int CONNECTION_ERROR_BAD_RESPONSE = -2;
	public static final int CONNECTION_ERROR_NO_HOST = -3;

	public static final int CONNECTION_SUCCESS = 1;

	/**
	 * Each message pairs with a failure code by name: -10 with this one, -1 with the timeout text,
	 * -2 with the bad response text and -3 with the no host text.
	 */
	public static final String CONNECTION_ERROR_MSG = "There was an error.  Check your connection and try again.";
	public static final String CONNECTION_ERROR_TIMEOUT_MSG = "The connection timed out.  Check your internet connection and try again.";
	public static final String CONNECTION_ERROR_BAD_RESPONSE_MSG = "The server isn't responding.  Please try again later.";
	public static final String CONNECTION_ERROR_NO_HOST_MSG = "The server could not be found.  Is the wifi on?";

	// server error codes
	public static final int DB_ERR_SUCCESS = 0;
	/**
	 * Apart from 0 for success, error codes run 100 to 115 without gaps plus 900 for a disabled
	 * account; they must equal the numbers the server returns.
	 */
	public static final int DB_ERR_INCORRECT_USER_PASS = 100;
	public static final int DB_ERR_NO_DATA = 101;
	public static final int DB_ERR_CONNECTION_FAIL = 102;
	public static final int DB_ERR_INSERT_FAIL = 103;
	public static final int DB_ERR_DUPLICATE_ROWS = 104;
	public static final int DB_ERR_NO_ACCOUNT = 105;
	public static final int DB_ERR_ACCOUNT_EXISTS = 106;
	public static final int DB_ERR_UPDATE_FAIL = 107;
	public static final int DB_ERR_UPLOAD_FAIL = 108;
	public static final int DB_ERR_DATABASE_ERROR = 109;
	public static final int DB_ERR_UNAUTH_ACCESS = 110;
	public static final int DB_ERR_EMAIL_ERROR = 111;
	public static final int DB_ERR_NO_EMAIL_PROVIDED = 112;
	public static final int DB_ERR_NO_PASSWORD_PROVIDED = 113;
	public static final int DB_ERR_NO_PHONE_PROVIDED = 114;
	public static final int DB_ERR_INVALID_CARD_UID = 115;
	public static final int DB_ERR_ACCOUNT_DISABLED = 900;

	/**
	 * Operation codes run 10 to 28 with no gaps or repeats across all the groups below, and none
	 * lies in the 100 to 115 or 900 error range, so an operation code never equals an error code.
	 */
	public static final int DB_LOOKUP_EMAIL = 10;
	public static final int DB_SET_PUSH_NOTIFICATION_ON = 11;
	public static final int DB_SET_PUSH_NOTIFICATION_OFF = 12;
	public static final int DB_LOOKUP_EMAIL_SALT = 13;
	public static final int DB_RECOVER_PASSWORD = 14;

	public static final int DB_SET_TEXT_NOTIFICATION_ON = 15;
	public static final int DB_SET_TEXT_NOTIFICATION_OFF = 16;

	public static final int DB_CHANGE_EMAIL = 17;
	public static final int DB_CHANGE_PASSWORD = 18;

	public static final int DB_FETCH_MAP_DATA = 19;
	public static final int DB_FETCH_MAP_LIST_DATA = 20;

	public static final int DB_VERIFY_CARD = 21;
	public static final int DB_REGISTER_WITH_CARD = 22;

	/**
	 * Refresh operations have their own codes, 23 to 26, apart from the first fetch codes 10, 13,
	 * 19 and 20, so a result can show which path produced it.
	 */
	public static final int DB_REFRESH_CUSTOMER_DATA = 23;
	public static final int DB_REFRESH_SALTED = 24;
	public static final int DB_REFRESH_MAP_DATA = 25;
	public static final int DB_REFRESH_MAP_LIST_DATA = 26;
	
	public static final int DB_REGISTER_WITHOUT_CARD = 27;
	public static final int DB_PUSH_BEACON_DATA = 28;

	// DEFAULTS
	public static final int MAX_STAMPS = 15;

	// stamp view ids
	public final int[] STAMPS_RES_IDS = { 
			R.id.vendor_detail_stamp_1,
			R.id.vendor_detail_stamp_2, 
			R.id.vendor_detail_stamp_3, 
			R.id.vendor_detail_stamp_4,
			R.id.vendor_detail_stamp_5, 
			R.id.vendor_detail_stamp_6, 
			R.id.vendor_detail_stamp_7,
			R.id.vendor_detail_stamp_8, 
			R.id.vendor_detail_stamp_9,
			R.id.vendor_detail_stamp_10, 
			R.id.vendor_detail_stamp_11,
			R.id.vendor_detail_stamp_12,
			R.id.vendor_detail_stamp_13, 
			R.id.vendor_detail_stamp_14,
			R.id.vendor_detail_stamp_15};
	
	// SYSTEM
	public static final int TIMEOUT_CONNECTION = 3000;
	/**
	 * Both timeouts are 3000 in the same unit, so one attempt waits at most 3000 + 3000 = 6000
	 * when both limits are hit.
	 */
	public static final int TIMEOUT_SO = 3000;
	/**
	 * With three attempts of 6000 each, a request that fails every time waits at most 3 × 6000 =
	 * 18000 in the timeouts' unit.
	 */
	public static final int MAX_CONNECTION_ATTEMPTS = 3;


}

/*
 * Runs one backend request per task off the UI thread and turns the reply into Handler messages.
 * doInBackground picks form fields and an endpoint from the command in the DatabaseQueryParams and
 * rewrites the endpoint's base from the "settings" preferences. It then POSTs the form and parses
 * the XML reply with MobileCustomerHandler into a DatabaseResult holding an error code, a message
 * and, for some commands, a return-fire value or a Customer. Transport and parse failures become
 * connection error codes instead of escaping. onPostExecute maps the command and error code to at
 * most one message on the Handler from the params, so it depends on doInBackground having run on
 * the same instance.
 */
package com.renmeto.nfc.flocktagmobile.helpers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmeto.nfc.flocktagmobile.handlers.MobileCustomerHandler;
import com.renmeto.nfc.flocktagmobile.util.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An AsyncTask taking DatabaseQueryParams and producing a DatabaseResult; the progress type
 * Integer is never reported by the methods here.
 */
public class QueryCustomerDatabaseTask extends AsyncTask<DatabaseQueryParams, Integer, DatabaseResult> {
	
	private final static String TAG = "QueryCustomerDatabaseTask";
	private final static String PROD_BASE_URL = "https://mobile-backend.example/prod/";
	/**
	 * Taken from the params in doInBackground and read in onPostExecute, so one task instance
	 * serves one request.
	 */
	private Handler mHandler;
	private Customer mCustomer;
	/**
	 * Read only once, to look up the server base address override.
	 */
	private SharedPreferences mPrefs;

	@Override
	protected DatabaseResult doInBackground(DatabaseQueryParams... paramsArray) {
		String url = null;
		// Only the first element is used; extra params are ignored, and an empty call throws
		// before the try block.
		DatabaseQueryParams params = paramsArray[0];
		// onPostExecute later routes on result.getCmd(), so the command must be readable from this
		// result.
		DatabaseResult result = new DatabaseResult(params);
		mHandler = params.getHandler();
		mCustomer = params.getCustomer();
		// Mode 0 opens the "settings" preferences file as private to the app.
		mPrefs = params.getContext().getSharedPreferences("settings", 0);

		
		// Form fields for the POST; the map data commands add none, so they send an empty form
		// body.
		ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
		
		// Each case fills the form fields and picks the endpoint for one command; commands that
		// share an endpoint differ only in their fields or in how onPostExecute routes the reply.
		switch(params.getCmd()) {
		case Constants.DB_LOOKUP_EMAIL: // look up email
			Log.d(TAG, "LOOKING UP EMAIL");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		// Same request as DB_LOOKUP_EMAIL; only the messages sent in onPostExecute differ.
		case Constants.DB_REFRESH_CUSTOMER_DATA: // refresh email
			Log.d(TAG, "REFRESHING EMAIL");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		// Adds the temp salt under "mobile_return_fire" to the lookup email request; a success
		// reply yields a Customer instead of a return-fire value.
		case Constants.DB_LOOKUP_EMAIL_SALT: // look up email with salted password
			Log.d(TAG, "POSTING EMAIL AND SALTED VALUE");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("mobile_return_fire", params.getTempSalt()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case Constants.DB_REFRESH_SALTED: // refresh email with salted password
			Log.d(TAG, "REFRESHING EMAIL AND SALTED VALUE");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("mobile_return_fire", params.getTempSalt()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case Constants.DB_SET_PUSH_NOTIFICATION_ON: // set push token
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("phoneType", "android"));
			post.add(new BasicNameValuePair("pushToken", params.getDeviceId()));
			url = "https://mobile-backend.example/prod/v2_mobile_setPushToken.php";
			break;
			
		// Same endpoint as the ON case, but no pushToken field is sent.
		case Constants.DB_SET_PUSH_NOTIFICATION_OFF: // unset push token
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("phoneType", "android"));
			url = "https://mobile-backend.example/prod/v2_mobile_setPushToken.php";
			break;
			
		case Constants.DB_RECOVER_PASSWORD: // recover password
			Log.d(TAG, "RECOVERING PASSWORD");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_passwordRecover.php";
			break;
			
		case Constants.DB_SET_TEXT_NOTIFICATION_ON: // opt in to SMS
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("smsNotify", "1"));
			url = "https://mobile-backend.example/prod/v2_mobile_setSmsNotify.php";
			break;
			
		case Constants.DB_SET_TEXT_NOTIFICATION_OFF: // opt out of SMS
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("smsNotify", "0"));
			url = "https://mobile-backend.example/prod/v2_mobile_setSmsNotify.php";
			break;
			
		case Constants.DB_CHANGE_EMAIL: // change email
			Log.d(TAG, "accountID = " + params.getAccountId());
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_changeEmail.php";
			break;
			
		case Constants.DB_CHANGE_PASSWORD: // change password
			Log.d(TAG, "accountID = " + params.getAccountId());
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("loginCreds", params.getUserPassword()));
			
			url = "https://mobile-backend.example/prod/v2_mobile_changePassword.php";
			break;
			
		// Sends no form fields; the refresh variant below makes the identical request.
		case Constants.DB_FETCH_MAP_DATA: // get map data
			Log.d(TAG, "Fetching Map Data");
			url = "https://mobile-backend.example/prod/v2_vendors_map.php";
			break;
			
		case Constants.DB_FETCH_MAP_LIST_DATA: // get map list
			Log.d(TAG, "Fetching Map List Data");
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_map_list.php";
			break;
			
		case Constants.DB_REFRESH_MAP_DATA: // refresh map data
			Log.d(TAG, "Refreshing Map Data");
			url = "https://mobile-backend.example/prod/v2_vendors_map.php";
			break;
			
		case Constants.DB_REFRESH_MAP_LIST_DATA: // refresh map list
			Log.d(TAG, "Refreshing Map List Data");
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_map_list.php";
			break;
			
		case Constants.DB_VERIFY_CARD: // verify card
			Log.d(TAG, "card uid = " + params.getCardUid());
			post.add(new BasicNameValuePair("card_uid", params.getCardUid()));
			url = "https://mobile-backend.example/prod/v2_verify_card.php";
			break;
			
		case Constants.DB_REGISTER_WITH_CARD: // register with card
			Log.d(TAG, "reg_with_uid email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("card_uid", params.getCardUid()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("password", params.getUserPassword()));
			post.add(new BasicNameValuePair("phone_number", params.getPhoneNumber()));
			post.add(new BasicNameValuePair("phone_type", "android"));
			url = "https://mobile-backend.example/prod/v2_register_with_card.php";
			break;
			
		case Constants.DB_REGISTER_WITHOUT_CARD: // register without card
			Log.d(TAG, "reg_no_uid email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("card_uid", params.getEmailAddress()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("password", params.getUserPassword()));
			post.add(new BasicNameValuePair("phone_number", params.getPhoneNumber()));
			post.add(new BasicNameValuePair("phone_type", "android"));
			url = "https://mobile-backend.example/prod/v2_register_without_card.php";
			break;
			
		// getBeaconDistance() is turned into text with toString(), so it returns an object rather
		// than a primitive.
		case Constants.DB_PUSH_BEACON_DATA: // post beacon data
			Log.d(TAG, "Pushing beacon data to server");
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("uid", params.getBeaconUid()));
			post.add(new BasicNameValuePair("distance", params.getBeaconDistance().toString()));
			post.add(new BasicNameValuePair("major", params.getBeaconMajor()));
			post.add(new BasicNameValuePair("minor", params.getBeaconMinor()));
			url = "https://mobile-backend.example/prod/v2_mobile_beacon_data.php";
			break;
		}
		
		// the base address comes from the settings, falling back to the production server
		url = url.replace(PROD_BASE_URL, mPrefs.getString("com.flocktag.constants.server.url", PROD_BASE_URL));
		HttpResponse response = null;
		HttpPost pageSource = new HttpPost(url);
		// No connection or socket timeouts are set on these params.
		HttpParams httpParameters = new BasicHttpParams();
	    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		try {
			// Fields are form-encoded as UTF-8 before the blocking execute call.
			pageSource.setEntity(new UrlEncodedFormEntity(post,HTTP.UTF_8));
			response = client.execute(pageSource);
			
			// Any status other than 200 is treated as a bad response and the body is not parsed,
			// so the code stays CONNECTION_ERROR_BAD_RESPONSE.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				// Response code wasn't an OK.
				result.setErrorCode(Constants.CONNECTION_ERROR_BAD_RESPONSE);
			} else {
				HttpEntity res = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// MobileCustomerHandler matches on localName, which only a namespace-aware parser fills
				spf.setNamespaceAware(true);
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        try {
		        	// Turns off external general and parameter entities, so a DOCTYPE in the reply
		        	// cannot make the parser fetch outside content.
		        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch(SAXException e) {
		        	// The reader doesn't support these features
		        }
		        // The handler collects the error code, message, return-fire value and Customer
		        // while xr.parse runs.
		        MobileCustomerHandler ch = new MobileCustomerHandler();
		        xr.setContentHandler(ch);
		        InputSource in;
		        StringBuilder xmlString = new StringBuilder();
		        try {
		            // Decodes the body with the platform default charset.
		            BufferedReader r = new BufferedReader(new InputStreamReader(res.getContent()));         
		            String line;
		            while ((line = r.readLine()) != null) {
		            	// Each body line is logged at debug level as it is read.
		            	Log.d(TAG, line+"");
		            	// Lines are joined with no separator, so line breaks are dropped; the
		            	// result is then trimmed and turned back into bytes with the default
		            	// charset.
		            	xmlString.append(line);
		            }
		            r.close();
		            in = new InputSource(new ByteArrayInputStream(xmlString.toString().trim().getBytes()));
		        }
		        catch (IOException ioe) {
		            // The rethrown IOException carries only the message, so a timeout while
		            // reading the body reaches the IOException catch and becomes CONNECTION_ERROR,
		            // not CONNECTION_ERROR_TIMEOUT.
		            ioe.printStackTrace();
		            // if can't convert to string then create new exception
		            throw new IOException(ioe.getMessage());
		        }
		        // Runs the handler over the whole reply; malformed XML throws SAXException, which
		        // is mapped to CONNECTION_ERROR.
		        xr.parse(in);
		        // On success, only the commands listed copy data out of the handler; the others
		        // have nothing to carry beyond the error code.
		        switch(ch.getErrorCode()) {
		        case Constants.DB_ERR_SUCCESS:
		        	switch(params.getCmd()) {
		        	case Constants.DB_LOOKUP_EMAIL:
		        	case Constants.DB_REFRESH_CUSTOMER_DATA:
		        		// Login lookups deliver only the return-fire value, which onPostExecute
		        		// forwards as the message object.
		        		result.setReturnFire(ch.getReturnFire());
		        		break;
		        	case Constants.DB_LOOKUP_EMAIL_SALT:
		        	case Constants.DB_REFRESH_SALTED:
		        		// Map commands also deliver their data as the Customer object from the
		        		// handler.
		        		result.setCustomer(ch.getCustomer());
		        		break;
		        	case Constants.DB_FETCH_MAP_DATA:
		        	case Constants.DB_FETCH_MAP_LIST_DATA:
		        	case Constants.DB_REFRESH_MAP_DATA:
		        	case Constants.DB_REFRESH_MAP_LIST_DATA:
		        		result.setCustomer(ch.getCustomer());
		        		break;
		        	}
		        	break;
		        // DB_ERR_NO_DATA copies nothing, so the result has neither Customer nor
		        // return-fire value.
		        case Constants.DB_ERR_NO_DATA:
		        	break;
		        }
		      
		        // The code and message from the parsed reply are always stored here, whatever the
		        // command.
		        result.setErrorCode(ch.getErrorCode());
		        result.setErrorMessage(ch.getErrorMessage());
			}
		}
		catch (SocketTimeoutException ste) {
			// SocketTimeoutException and UnknownHostException are subclasses of IOException, so
			// they must be caught before it to keep their own codes.
			Log.wtf(TAG, ste.getMessage());
			ste.printStackTrace();
			// Socket Time-out (Thrown by client.execute(pageSource) if time-out period is exceeded
			result.setErrorCode(Constants.CONNECTION_ERROR_TIMEOUT);
		} catch(UnknownHostException e) {
			// The server address doesn't resolve.
			e.printStackTrace();
			// Reached when the host in the url, including a configured override, cannot be
			// resolved.
			result.setErrorCode(Constants.CONNECTION_ERROR_NO_HOST);
		} catch(IOException e) {
			e.printStackTrace();
			// Covers the remaining I/O failures, including encoding errors and the rethrow from
			// the body read.
			result.setErrorCode(Constants.CONNECTION_ERROR);
		} catch(FactoryConfigurationError e) {
			// FactoryConfigurationError is an Error, so catch(Exception) below would not catch it.
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(Constants.CONNECTION_ERROR);
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(Constants.CONNECTION_ERROR);
		} catch(SAXException e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(Constants.CONNECTION_ERROR);
		} catch(Exception e) {
			// Also catches runtime exceptions thrown inside the try block, so they reach
			// onPostExecute as CONNECTION_ERROR instead of crashing the task.
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(Constants.CONNECTION_ERROR);
		}
		// Runs after the try block whether it completed or a listed exception was caught,
		// releasing the client's connections.
		client.getConnectionManager().shutdown();
		return result;
	}
	

	@Override
	protected void onPostExecute(DatabaseResult result) {
		// Runs on the UI thread with the value returned by doInBackground; every outcome is
		// reported only through mHandler messages.
		super.onPostExecute(result);

		// Any failure of a refresh command is reported as a failed authentication
		if(result.getErrorCode() != Constants.DB_ERR_SUCCESS) {
			// For example, DB_REFRESH_SALTED ending in CONNECTION_ERROR_TIMEOUT sends
			// HANDLER_REFRESH_FAILED and returns, so refresh commands never reach the connection
			// error messages below.
			switch(result.getCmd()) {
			case Constants.DB_REFRESH_CUSTOMER_DATA:
			case Constants.DB_REFRESH_SALTED:
			case Constants.DB_REFRESH_MAP_DATA:
			case Constants.DB_REFRESH_MAP_LIST_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REFRESH_FAILED));
				return;
			}
		}

		// Results are back.  Deliver the appropriate method.
		switch(result.getErrorCode()) {
		// Routes on the error code first and the command second; a pair that matches no branch
		// sends no message.
		case Constants.CONNECTION_ERROR_NO_HOST:
			// The server address doesn't resolve.
			mHandler.sendMessage(Message.obtain(mHandler, Constants.SHOW_CONNECTION_ERROR, Constants.CONNECTION_ERROR_NO_HOST_MSG));
			break;

		case Constants.CONNECTION_ERROR_BAD_RESPONSE:
			// The server didn't answer with an OK.
			mHandler.sendMessage(Message.obtain(mHandler, Constants.SHOW_CONNECTION_ERROR, Constants.CONNECTION_ERROR_BAD_RESPONSE_MSG));
			break;

		case Constants.CONNECTION_ERROR_TIMEOUT:
			// Socket Time-out (Thrown by client.execute(pageSource) if time-out period is exceeded
			mHandler.sendMessage(Message.obtain(mHandler, Constants.SHOW_CONNECTION_ERROR, Constants.CONNECTION_ERROR_TIMEOUT_MSG));
			break;

		// Only the salted login gets a message; the same code for any other command is dropped.
		case Constants.DB_ERR_INCORRECT_USER_PASS:
			if(Constants.DB_LOOKUP_EMAIL_SALT == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_INCORRECT_PASSWORD, "Password Was Incorrect, Please Try Again."));
			}
			break;
		case Constants.DB_ERR_CONNECTION_FAIL:
			mHandler.sendMessage(Message.obtain(mHandler, Constants.SHOW_CONNECTION_ERROR, Constants.CONNECTION_ERROR_NO_HOST_MSG));
			break;
		// Sends a message only for login lookup, password recovery and email change; other
		// commands get none.
		case Constants.DB_ERR_NO_ACCOUNT:
			if(Constants.DB_LOOKUP_EMAIL == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_LOGIN_NO_ACCOUNT_FOUND, result.getErrorMessage()));
			}
			else if(Constants.DB_RECOVER_PASSWORD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_FORGOT_PASSWORD_ERROR, result.getErrorMessage()));
			}
			else if(Constants.DB_CHANGE_EMAIL == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_EMAIL_PASS_FAILED, result.getErrorMessage()));
			}
			break;
		// For card verification the error goes to the card check screen; for either registration
		// it goes to the info entry screen.
		case Constants.DB_ERR_ACCOUNT_EXISTS:
			if(Constants.DB_VERIFY_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_CARD_CHECK_ERROR, result.getErrorMessage()));
			} 
			else if(Constants.DB_REGISTER_WITH_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			else if(Constants.DB_REGISTER_WITHOUT_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			else if(Constants.DB_CHANGE_EMAIL == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_EMAIL_PASS_FAILED, result.getErrorMessage()));
			}
			break;
		case Constants.DB_ERR_INVALID_CARD_UID:
			if(Constants.DB_VERIFY_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_CARD_CHECK_ERROR, result.getErrorMessage()));
			} 
			else if(Constants.DB_REGISTER_WITH_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			else if(Constants.DB_REGISTER_WITHOUT_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			break;

		// For the four notification settings commands this stops here; any other command falls
		// through to the next group.
		case Constants.DB_ERR_NO_DATA:
			if(Constants.DB_SET_PUSH_NOTIFICATION_OFF == result.getCmd() || Constants.DB_SET_PUSH_NOTIFICATION_ON == result.getCmd() ||
					Constants.DB_SET_TEXT_NOTIFICATION_OFF == result.getCmd() || Constants.DB_SET_TEXT_NOTIFICATION_ON == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_FAILED, result.getErrorMessage()));
				break;
			}
			// Other commands are handled like the errors below
		case Constants.DB_ERR_INSERT_FAIL:
		// Email change gets its own failure message and stops; all other commands fall through to
		// the general failure group.
		case Constants.DB_ERR_DUPLICATE_ROWS:
		case Constants.DB_ERR_UPDATE_FAIL:
			if(Constants.DB_CHANGE_EMAIL == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_EMAIL_PASS_FAILED, result.getErrorMessage()));
				break;
			}
			// Otherwise handled like the errors below
		case Constants.CONNECTION_ERROR:
		// General failure group, also reached by fall-through: for example, DB_ERR_NO_DATA for
		// DB_FETCH_MAP_DATA passes both checks above and ends here with the generic connection
		// error.
		case Constants.DB_ERR_UPLOAD_FAIL:
		case Constants.DB_ERR_DATABASE_ERROR:
		case Constants.DB_ERR_UNAUTH_ACCESS:
		case Constants.DB_ERR_EMAIL_ERROR:
		case Constants.DB_ERR_NO_EMAIL_PROVIDED:
		case Constants.DB_ERR_NO_PASSWORD_PROVIDED:
		case Constants.DB_ERR_NO_PHONE_PROVIDED:
		case Constants.DB_ERR_ACCOUNT_DISABLED:
			// Registration commands show the server's message on the info entry screen; every
			// other command gets the generic connection message.
			if(Constants.DB_REGISTER_WITH_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			else if(Constants.DB_REGISTER_WITHOUT_CARD == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, result.getErrorMessage()));
			}
			else {
				// General Failure.
				mHandler.sendMessage(Message.obtain(mHandler, Constants.SHOW_CONNECTION_ERROR, Constants.CONNECTION_ERROR_MSG));
			}
			break;

		// Each command has its own success message, some carrying the return-fire value or
		// Customer set in doInBackground.
		case Constants.DB_ERR_SUCCESS:
			// No error.  Logic through success path.
			switch(result.getCmd()) {
			case Constants.DB_LOOKUP_EMAIL:
				// Send off the processing handler.
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_LOGIN_RETURN_FIRE, result.getReturnFire()));
				break;

			case Constants.DB_REFRESH_CUSTOMER_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REFRESH_LOGIN_RETURN_FIRE, result.getReturnFire()));
				break;

			case Constants.DB_LOOKUP_EMAIL_SALT:
				// Send off the processing handler.
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_LOGIN_SUCCESSFUL, result.getCustomer()));
				break;

			case Constants.DB_REFRESH_SALTED:
				// Refreshed the token
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REFRESH_LOGIN_SUCCESSFUL, result.getCustomer()));
				break;

			case Constants.DB_SET_PUSH_NOTIFICATION_ON:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_PUSH_NOTIFY_ON));
				break;

			case Constants.DB_SET_PUSH_NOTIFICATION_OFF:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_PUSH_NOTIFY_OFF));
				break;

			case Constants.DB_RECOVER_PASSWORD:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_RECOVER_PASS_EMAIL_SENT, "A new password has been sent.\nYou can change it by logging in and going to settings."));
				break;

			case Constants.DB_SET_TEXT_NOTIFICATION_ON:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SMS_NOTIFY_ON));
				break;

			case Constants.DB_SET_TEXT_NOTIFICATION_OFF:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SMS_NOTIFY_OFF));
				break;

			case Constants.DB_CHANGE_EMAIL:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_EMAIL_CHANGED));
				break;

			case Constants.DB_CHANGE_PASSWORD:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_PASSWORD_CHANGED));
				break;

			// The Customer from the map reply is passed as the message object to the map screens.
			case Constants.DB_FETCH_MAP_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_MAP_DATA_RETURN, result.getCustomer()));	
				break;

			case Constants.DB_FETCH_MAP_LIST_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_MAP_LIST_DATA_RETURN, result.getCustomer()));
				break;

			case Constants.DB_REFRESH_MAP_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REFRESH_MAP_DATA_RETURN, result.getCustomer()));	
				break;

			case Constants.DB_REFRESH_MAP_LIST_DATA:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REFRESH_MAP_LIST_DATA_RETURN, result.getCustomer()));
				break;

			case Constants.DB_VERIFY_CARD:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_VALID_CARD_UID));
				break;

			// Both registration paths report success with the same message.
			case Constants.DB_REGISTER_WITH_CARD:
			case Constants.DB_REGISTER_WITHOUT_CARD:
				mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_USER_REGISTERED_WITH_CARD));
				break;

			// A successful beacon upload sends no message.
			case Constants.DB_PUSH_BEACON_DATA:
				break;

			}
			break;

		// Codes not listed, including any not produced by the parser or the catches above, are
		// ignored.
		default:
			break;
		}
	}
}

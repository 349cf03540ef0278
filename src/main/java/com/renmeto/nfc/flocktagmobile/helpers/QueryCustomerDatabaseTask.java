package com.renmeto.nfc.flocktagmobile.helpers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmeto.nfc.flocktagmobile.handlers.MobileCustomerHandler;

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
 * Runs one backend command per execution. It posts a URL-encoded form, parses the XML reply with
 * MobileCustomerHandler, and turns the outcome into a Message on the Handler passed in the params.
 */
public class QueryCustomerDatabaseTask extends AsyncTask<DatabaseQueryParams, Integer, DatabaseResult> {
	
	private final static String TAG = "QueryCustomerDatabaseTask";
	private final static String PROD_BASE_URL = "https://mobile-backend.example/prod/";
	private Handler mHandler;
	private Customer mCustomer;
	private SharedPreferences mPrefs;

	@Override
	protected DatabaseResult doInBackground(DatabaseQueryParams... paramsArray) {
		String url = null;
		// Only the first params object is used; any others are ignored.
		DatabaseQueryParams params = paramsArray[0];
		DatabaseResult result = new DatabaseResult(params);
		// The handler is captured here because onPostExecute, on the UI thread, has only the
		// result and this field to reach it.
		mHandler = params.getHandler();
		mCustomer = params.getCustomer();
		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = params.getContext().getSharedPreferences("settings", 0);

		
		ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
		
		// The command number picks both the endpoint and the form fields. The refresh variants (23
		// to 26) send the same request as 10, 13, 19 and 20, and differ only in the messages they
		// produce.
		switch(params.getCmd()) {
		case 10: // look up email
			Log.d(TAG, "LOOKING UP EMAIL");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case 23: // refresh email
			Log.d(TAG, "REFRESHING EMAIL");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case 13: // look up email with salted password
			Log.d(TAG, "POSTING EMAIL AND SALTED VALUE");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("mobile_return_fire", params.getTempSalt()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case 24: // refresh email with salted password
			Log.d(TAG, "REFRESHING EMAIL AND SALTED VALUE");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("mobile_return_fire", params.getTempSalt()));
			url = "https://mobile-backend.example/prod/v2_mobile_lookupEmail.php";
			break;
			
		case 11: // set push token
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("phoneType", "android"));
			post.add(new BasicNameValuePair("pushToken", params.getDeviceId()));
			url = "https://mobile-backend.example/prod/v2_mobile_setPushToken.php";
			break;
			
		case 12: // unset push token
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("phoneType", "android"));
			url = "https://mobile-backend.example/prod/v2_mobile_setPushToken.php";
			break;
			
		case 14: // recover password
			Log.d(TAG, "RECOVERING PASSWORD");
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_passwordRecover.php";
			break;
			
		case 15: // opt in to SMS
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("smsNotify", "1"));
			url = "https://mobile-backend.example/prod/v2_mobile_setSmsNotify.php";
			break;
			
		case 16: // opt out of SMS
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("smsNotify", "0"));
			url = "https://mobile-backend.example/prod/v2_mobile_setSmsNotify.php";
			break;
			
		case 17: // change email
			Log.d(TAG, "accountID = " + params.getAccountId());
			Log.d(TAG, "email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_mobile_changeEmail.php";
			break;
			
		case 18: // change password
			Log.d(TAG, "accountID = " + params.getAccountId());
			post.add(new BasicNameValuePair("accountID", params.getAccountId()));
			post.add(new BasicNameValuePair("loginCreds", params.getUserPassword()));
			
			url = "https://mobile-backend.example/prod/v2_mobile_changePassword.php";
			break;
			
		// Map data posts an empty form.
		case 19: // get map data
			Log.d(TAG, "Fetching Map Data");
			url = "https://mobile-backend.example/prod/v2_vendors_map.php";
			break;
			
		case 20: // get map list
			Log.d(TAG, "Fetching Map List Data");
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_map_list.php";
			break;
			
		case 25: // refresh map data
			Log.d(TAG, "Refreshing Map Data");
			url = "https://mobile-backend.example/prod/v2_vendors_map.php";
			break;
			
		case 26: // refresh map list
			Log.d(TAG, "Refreshing Map List Data");
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			url = "https://mobile-backend.example/prod/v2_map_list.php";
			break;
			
		case 21: // verify card
			Log.d(TAG, "card uid = " + params.getCardUid());
			post.add(new BasicNameValuePair("card_uid", params.getCardUid()));
			url = "https://mobile-backend.example/prod/v2_verify_card.php";
			break;
			
		case 22: // register with card
			Log.d(TAG, "reg_with_uid email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("card_uid", params.getCardUid()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("password", params.getUserPassword()));
			post.add(new BasicNameValuePair("phone_number", params.getPhoneNumber()));
			post.add(new BasicNameValuePair("phone_type", "android"));
			url = "https://mobile-backend.example/prod/v2_register_with_card.php";
			break;
			
		case 27: // register without card
			Log.d(TAG, "reg_no_uid email = " + params.getEmailAddress());
			post.add(new BasicNameValuePair("card_uid", params.getEmailAddress()));
			post.add(new BasicNameValuePair("email", params.getEmailAddress()));
			post.add(new BasicNameValuePair("password", params.getUserPassword()));
			post.add(new BasicNameValuePair("phone_number", params.getPhoneNumber()));
			post.add(new BasicNameValuePair("phone_type", "android"));
			url = "https://mobile-backend.example/prod/v2_register_without_card.php";
			break;
			
		case 28: // post beacon data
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
		HttpParams httpParameters = new BasicHttpParams();
	    DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		try {
			// The form is encoded as UTF-8 regardless of the platform charset.
			pageSource.setEntity(new UrlEncodedFormEntity(post,HTTP.UTF_8));
			response = client.execute(pageSource);
			
			// Any status other than 200 skips parsing, and the body is not read.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				// Response code wasn't an OK.
				result.setErrorCode(-2);
			} else {
				HttpEntity res = response.getEntity();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// MobileCustomerHandler matches on localName, which only a namespace-aware parser fills
				spf.setNamespaceAware(true);
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();
		        try {
		        	// External entities are turned off where the reader allows it. If a feature is
		        	// not supported, the parse still goes on with the reader's defaults.
		        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch(SAXException e) {
		        	// The reader doesn't support these features
		        }
		        MobileCustomerHandler ch = new MobileCustomerHandler();
		        xr.setContentHandler(ch);
		        InputSource in;
		        StringBuilder xmlString = new StringBuilder();
		        try {
		            BufferedReader r = new BufferedReader(new InputStreamReader(res.getContent()));         
		            String line;
		            while ((line = r.readLine()) != null) {
		            	Log.d(TAG, line+"");
		            	xmlString.append(line);
		            }
		            r.close();
		            in = new InputSource(new ByteArrayInputStream(xmlString.toString().trim().getBytes()));
		        }
		        catch (IOException ioe) {
		            ioe.printStackTrace();
		            // if can't convert to string then create new exception
		            throw new IOException(ioe.getMessage());
		        }
		        xr.parse(in);
		        switch(ch.getErrorCode()) {
		        case 0:
		        	// Only these commands copy a payload out of the parser. Lookups (10, 23) carry
		        	// the return fire value, and the salted lookups and map commands carry a
		        	// Customer. Every other command returns just the code and message.
		        	switch(params.getCmd()) {
		        	case 10:
		        	case 23:
		        		result.setReturnFire(ch.getReturnFire());
		        		break;
		        	case 13:
		        	case 24:
		        		result.setCustomer(ch.getCustomer());
		        		break;
		        	case 19:
		        	case 20:
		        	case 25:
		        	case 26:
		        		result.setCustomer(ch.getCustomer());
		        		break;
		        	}
		        	break;
		        // 101 carries no payload, but the code and message are still copied below.
		        case 101:
		        	break;
		        }
		      
		        // The server's code replaces the initial value of the result. 0 means success, and
		        // any other value is passed on to onPostExecute.
		        result.setErrorCode(ch.getErrorCode());
		        result.setErrorMessage(ch.getErrorMessage());
			}
		}
		catch (SocketTimeoutException ste) {
			Log.wtf(TAG, ste.getMessage());
			ste.printStackTrace();
			// Socket Time-out (Thrown by client.execute(pageSource) if time-out period is exceeded
			result.setErrorCode(-1);
		} catch(UnknownHostException e) {
			// The server address doesn't resolve.
			e.printStackTrace();
			result.setErrorCode(-3);
		} catch(IOException e) {
			e.printStackTrace();
			result.setErrorCode(-10);
		} catch(FactoryConfigurationError e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(-10);
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(-10);
		} catch(SAXException e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(-10);
		} catch(Exception e) {
			e.printStackTrace();
			// Remap the errors we aren't worried about.
			result.setErrorCode(-10);
		}
		client.getConnectionManager().shutdown();
		return result;
	}
	

	/**
	 * Runs on the UI thread. Every outcome is sent as a Message to the handler; only the "what"
	 * value and the payload tell the caller what happened.
	 */
	@Override
	protected void onPostExecute(DatabaseResult result) {
		super.onPostExecute(result);

		// Any failure of a refresh command is reported as a failed authentication
		if(result.getErrorCode() != 0) {
			switch(result.getCmd()) {
			case 23:
			case 24:
			case 25:
			case 26:
				mHandler.sendMessage(Message.obtain(mHandler, 2003));
				return;
			}
		}

		// Results are back.  Deliver the appropriate method.
		switch(result.getErrorCode()) {
		case -3:
			// The server address doesn't resolve.
			mHandler.sendMessage(Message.obtain(mHandler, -99, "The server could not be found.  Is the wifi on?"));
			break;

		case -2:
			// The server didn't answer with an OK.
			mHandler.sendMessage(Message.obtain(mHandler, -99, "The server isn't responding.  Please try again later."));
			break;

		case -1:
			// Socket Time-out (Thrown by client.execute(pageSource) if time-out period is exceeded
			mHandler.sendMessage(Message.obtain(mHandler, -99, "The connection timed out.  Check your internet connection and try again."));
			break;

		// 100 is reported only for the salted lookup (13); any other command with this code sends
		// no message at all.
		case 100:
			if(13 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1016, "Password Was Incorrect, Please Try Again."));
			}
			break;
		case 102:
			// 102 reuses the text shown for an unresolved host.
			mHandler.sendMessage(Message.obtain(mHandler, -99, "The server could not be found.  Is the wifi on?"));
			break;
		// As with 100, 105, 106 and 115 reach the handler only for the commands listed; other
		// commands with these codes send nothing.
		case 105:
			if(10 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1010, result.getErrorMessage()));
			}
			else if(14 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1014, result.getErrorMessage()));
			}
			else if(17 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1040, result.getErrorMessage()));
			}
			break;
		case 106:
			if(21 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1027, result.getErrorMessage()));
			} 
			else if(22 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			else if(27 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			else if(17 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1040, result.getErrorMessage()));
			}
			break;
		case 115:
			if(21 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1027, result.getErrorMessage()));
			} 
			else if(22 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			else if(27 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			break;

		// Cases from here down rely on fall-through. 101 is handled on its own only for the push
		// token and SMS commands; every other command drops into the 103 group and then into the
		// general failure group.
		case 101:
			if(12 == result.getCmd() || 11 == result.getCmd() ||
					16 == result.getCmd() || 15 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1035, result.getErrorMessage()));
				break;
			}
			// Other commands are handled like the errors below
		case 103:
		case 104:
		case 107:
			// Only change email (17) gets 1040 with the server's message here; every other command
			// falls through to the general failure group.
			if(17 == result.getCmd() || 17 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1040, result.getErrorMessage()));
				break;
			}
			// Otherwise handled like the errors below
		case -10:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
		case 114:
		case 900:
			// Both registration commands report 1028 with whatever error message the result holds.
			// All other commands get the generic -99 text, whatever the cause.
			if(22 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			else if(27 == result.getCmd()) {
				mHandler.sendMessage(Message.obtain(mHandler, 1028, result.getErrorMessage()));
			}
			else {
				// General Failure.
				mHandler.sendMessage(Message.obtain(mHandler, -99, "There was an error.  Check your connection and try again."));
			}
			break;

		case 0:
			// No error.  Logic through success path.
			switch(result.getCmd()) {
			case 10:
				// Send off the processing handler.
				mHandler.sendMessage(Message.obtain(mHandler, 1009, result.getReturnFire()));
				break;

			case 23:
				mHandler.sendMessage(Message.obtain(mHandler, 1048, result.getReturnFire()));
				break;

			case 13:
				// Send off the processing handler.
				mHandler.sendMessage(Message.obtain(mHandler, 1011, result.getCustomer()));
				break;

			case 24:
				// Refreshed the token
				mHandler.sendMessage(Message.obtain(mHandler, 1049, result.getCustomer()));
				break;

			case 11:
				mHandler.sendMessage(Message.obtain(mHandler, 1018));
				break;

			case 12:
				mHandler.sendMessage(Message.obtain(mHandler, 1019));
				break;

			case 14:
				mHandler.sendMessage(Message.obtain(mHandler, 1017, "A new password has been sent.\nYou can change it by logging in and going to settings."));
				break;

			case 15:
				mHandler.sendMessage(Message.obtain(mHandler, 1020));
				break;

			case 16:
				mHandler.sendMessage(Message.obtain(mHandler, 1021));
				break;

			case 17:
				mHandler.sendMessage(Message.obtain(mHandler, 1023));
				break;

			case 18:
				mHandler.sendMessage(Message.obtain(mHandler, 1022));
				break;

			case 19:
				mHandler.sendMessage(Message.obtain(mHandler, 1012, result.getCustomer()));	
				break;

			case 20:
				mHandler.sendMessage(Message.obtain(mHandler, 1013, result.getCustomer()));
				break;

			case 25:
				mHandler.sendMessage(Message.obtain(mHandler, 1050, result.getCustomer()));	
				break;

			case 26:
				mHandler.sendMessage(Message.obtain(mHandler, 1051, result.getCustomer()));
				break;

			case 21:
				mHandler.sendMessage(Message.obtain(mHandler, 1024));
				break;

			case 22:
			case 27:
				mHandler.sendMessage(Message.obtain(mHandler, 1025));
				break;

			// Beacon posts send nothing on success, and nothing for codes that have no case here.
			case 28:
				break;

			}
			break;

		// Unlisted codes, including any other server code, produce no message, so the caller must
		// not depend on a reply.
		default:
			break;
		}
	}
}

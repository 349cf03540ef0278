package com.renmeto.nfc.flocktagmobile.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Utilities {

	private static final String TAG = "Utilities";

	// downloaded images, keyed by their image name
	public static final Map<String, Drawable> VENDOR_LOGOS = new HashMap<String, Drawable>();
	// the deals list stores icons under this name but looks them up in VENDOR_LOGOS: one map
	public static final Map<String, Drawable> VENDOR_ICONS = VENDOR_LOGOS;
	public static final Map<String, Drawable> DEAL_COUPONS = new HashMap<String, Drawable>();

	public static String md5(String s) {
		try {
			return hex("MD5", s);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String SHA1(String s) throws NoSuchAlgorithmException {
		return hex("SHA-1", s);
	}

	// lower-case hex digest of the UTF-8 bytes
	private static String hex(String algorithm, String s) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// serialises the object into the app's private file of that name
	public static void writeObjectToFile(Context context, Object object, String filename) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "could not write " + filename, e);
		}
	}

	// tells the open activity to show the message (see FlockTagTabActivity.getMessageReceiver)
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(Constants.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Constants.EXTRA_GCM_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}

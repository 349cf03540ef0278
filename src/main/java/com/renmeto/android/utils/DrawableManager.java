/*
 * Downloads an image from a URL on a new background thread and hands the resulting Drawable to a
 * Handler as a Message carrying the caller's what code, so the result is handled on the Handler's
 * thread.
 */
package com.renmeto.android.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DrawableManager {
	private String mUrl;	
	private Handler mHandler;
	private int mWhat;
	
	
	  public DrawableManager(String url, Handler handler, int what) {
		  mUrl = url;
		  mHandler = handler;
		  mWhat = what;
	  }
	  
	  /**
	   * Each call starts its own thread and returns at once; repeated calls fetch the URL again
	   * and may deliver out of order.
	   */
	  public void loadImage() {
		   Runnable r = new Runnable() {
			   @Override
			   public void run() {
				   Drawable d = null;
				   try {
					   InputStream is = (InputStream) fetch(mUrl);
					   d = Drawable.createFromStream(is, "src");
					   is.close();
				   } catch (MalformedURLException e) {
					   e.printStackTrace();
				   } catch (NullPointerException npe) {
					   npe.printStackTrace();
				   } catch (IOException e) {
					   e.printStackTrace();
				   } finally {
					   // Always report back, with a null drawable on failure
					   mHandler.sendMessage(Message.obtain(mHandler, mWhat, d));
				   }
			   }
			   	};
			   new Thread(r).start();
		  }
	   
	   /**
	    * A malformed address throws MalformedURLException from the URL constructor, before any
	    * connection is made.
	    */
	   private Object fetch(String address) throws MalformedURLException, IOException, NullPointerException {
		   URL url = new URL(address);
		   Object content = url.getContent();
		   return content;
	   }
}

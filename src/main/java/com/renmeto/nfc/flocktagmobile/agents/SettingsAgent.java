/*
 * Builds the settings screen and runs its sub-screens inside a ViewFlipper: a main page with SMS
 * and push toggles, change-email, change-password, terms and contact entries, plus a logout
 * button. Input is checked locally, then each request is posted as a what-code Message to the
 * Handler given to the constructor, and that Handler's owner does the real work. The owner reports
 * back through the error-text setters, the toggle setters and the temp getters. getSettingsView
 * must run first because it creates the flipper and header views that the other methods use.
 * Sub-screens are pushed after the displayed child and popped again by goBack.
 */
package com.renmeto.nfc.flocktagmobile.agents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;
import com.google.android.gcm.GCMRegistrar;

public class SettingsAgent {

    private Customer             mCustomer;
    private LayoutInflater       mInflater;
    private Context              mContext;
    private ViewFlipper          mSettingsFlipper;
    private TextView             mUserName;
    private Handler              mHandler;
    private TextView             mRewardsText;
    protected boolean            mIsCheckEmailForRecover;
    protected boolean            mIsCheckEmailForRegister;
    /**
     * Error label of whichever change screen was built last; both change screens inflate the same
     * layout, so building one replaces this reference.
     */
    private TextView             mChangeSettingsErrorView;
    private ImageButton          mLogout;
    private SharedPreferences    mPrefs;
    private SharedPreferences.Editor mEdit;
    /**
     * Error label on the main settings page, used for SMS and push toggle failures.
     */
    private TextView             mChangeSmsTextErrorTv;
    private ImageButton          mToggleText;
    private ImageButton          mTogglePush;
    /**
     * MD5 of the last password that passed doChangePassword's checks, kept so the Handler's owner
     * can read it through getTempHashedPassword.
     */
    private String               mTempHashedPassword;
    /**
     * Last email that passed doChangeEmail's checks, exposed through getTempEmail; it stays null
     * until a change is requested.
     */
    private String               mTempEmail;


    /**
     * The "settings" preferences are opened with mode 0, which is Context.MODE_PRIVATE; the push
     * toggle reads its enabled flag from them.
     */
    public SettingsAgent(Context ctx, Handler handler, Customer customer) {
        this.mContext = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = handler;
        this.mCustomer = customer;
        mPrefs = mContext.getSharedPreferences("settings", 0);
        mEdit = mPrefs.edit();
    }

    /**
     * Inflates the outer shell, wires logout, fills the header from the customer, then puts the
     * main page at flipper index 0, which goBack treats as the root.
     */
    public View getSettingsView() {
        View v = mInflater.inflate(R.layout.settings_screen, null);
        mUserName = (TextView) v.findViewById(R.id.settings_user_name);
        mRewardsText  = (TextView) v.findViewById(R.id.settings_header_rewards_text);
        mLogout = (ImageButton) v.findViewById(R.id.settings_logout);
        mLogout.setOnClickListener(new OnClickListener() {	
	    public void onClick(View v) {
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_LOGOUT));
	    }});
        setUserName(mCustomer.getUserEmailAddress());
        setRewards();
        mSettingsFlipper = (ViewFlipper) v.findViewById(R.id.settings_flipper);
        mSettingsFlipper.setAnimation(null);
        mSettingsFlipper.addView(getMainSettingsView(), 0);
        mSettingsFlipper.showNext();
        return v;
    }

    public void setUserName(String email) {
        mUserName.setText(email.subSequence(0, mCustomer.getUserEmailAddress().indexOf("@")));
    }

    private void setRewards() {
        mRewardsText.setText(mCustomer.getTotalRewards());
    }

    /**
     * Clears the error text label on the change screen.
     */
    private void clearChangeSettingsErrorText() {
	if (null != mChangeSettingsErrorView) {
	    mChangeSettingsErrorView.setText("");
	}
    }

    /**
     * Sets the error text label on the change screen if it is visible, dismissing the keyboard.
     */
    public void setChangeSettingsErrorText(String msg) {
	// Only writes when the label is on screen; the keyboard is hidden first so the message is not
	// covered by it.
	if (null != mChangeSettingsErrorView && mChangeSettingsErrorView.getVisibility() == View.VISIBLE) {
	    dismissIme(mChangeSettingsErrorView);
	    mChangeSettingsErrorView.setText(msg);
	}
    }

    /**
     * Counterpart of setChangeSettingsErrorText for the main page's label, for use by the
     * Handler's owner after a toggle request fails.
     */
    public void setChangeSmsPushErrorMessage(String msg) {


	// Dismiss IME
	if (null != mChangeSmsTextErrorTv && mChangeSmsTextErrorTv.getVisibility() == View.VISIBLE) {
	    dismissIme(mChangeSmsTextErrorTv);
	    mChangeSmsTextErrorTv.setText(msg);
	}
    }

    private void clearChangeSmsPushErrorMessage() {
	if (null != mChangeSmsTextErrorTv) {
	    mChangeSmsTextErrorTv.setText("");
	}
    }

    /**
     * Returns a view allowing the user to change the password for the specified account.
     * 
     */
    private View getChangePasswordView() {
	// Each call inflates a fresh screen, so earlier input is gone; the shared error-label field is
	// pointed at this screen's label.
	View v = mInflater.inflate(R.layout.settings_change_screen, null);
	ImageButton okay = (ImageButton) v.findViewById(R.id.settings_change_ok_btn);
	ImageButton cancel = (ImageButton) v.findViewById(R.id.settings_change_cancel_btn);
	final EditText pass1 = (EditText) v.findViewById(R.id.settings_change_text_1);
	final EditText pass2 = (EditText) v.findViewById(R.id.settings_change_text_2);
	ImageButton clearPass1 = (ImageButton) v.findViewById(R.id.settings_text_clear_1);
	ImageButton clearPass2 = (ImageButton) v.findViewById(R.id.settings_text_clear_2);
	mChangeSettingsErrorView = (TextView) v.findViewById(R.id.settings_change_error_text);
	clearPass1.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		pass1.setText("");
	    }
	});
	clearPass2.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		pass2.setText("");
	    }
	});
	pass1.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	pass1.setTransformationMethod(new PasswordTransformationMethod());
	pass1.setHint("password");
	pass1.setOnEditorActionListener(new OnEditorActionListener() {
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The first field only accepts Enter or Next; with at least 6 characters it moves focus to
		// the confirm field, otherwise it hides the keyboard and shows the length error.
		boolean keyWasDone = onKeyDownGeneric(event, actionId);
		if (keyWasDone) {
		    // Six characters is the minimum, so "abc12" (5) is rejected and focus stays here.
		    if (pass1.length() < 6) {
			hideIme(pass1);
			setChangeSettingsErrorText("Password Must Be At Least 6 Characters Long");
		    } else {
			clearChangeSettingsErrorText();
			pass2.requestFocus();
		    }
		}
		return keyWasDone;
	    }
	});
	// Any edit clears the error, so a stale message does not stay up while the user retypes.
	pass1.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged(Editable s) {}
	    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		clearChangeSettingsErrorText();
	    }});
	pass2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	pass2.setTransformationMethod(new PasswordTransformationMethod());
	pass2.setHint("confirm password");
	pass2.setOnEditorActionListener(new OnEditorActionListener() {
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The confirm field also accepts Go and Done, so it can submit the form; every branch
		// hides the keyboard.
		boolean keyWasDone = onKeyDownDone(event, actionId);
		if (keyWasDone) {
		    if (pass2.length() < 6) {
			hideIme(pass2);
			setChangeSettingsErrorText("Password Must Be At Least 6 Characters Long");
		    } else if (!pass2.getText().toString().equals(pass1.getText().toString())) {
			hideIme(pass2);
			setChangeSettingsErrorText("Passwords Must Match, Please Try Again");
		    } else {
			hideIme(pass2);
			clearChangeSettingsErrorText();
			// doChangePassword repeats the length and match checks, which keeps the OK-button path
			// and the keyboard path on the same rules.
			doChangePassword(pass1, pass2);
		    }
		}
		return keyWasDone;
	    }
	});
	pass2.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged(Editable s) {}
	    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		clearChangeSettingsErrorText();
	    }});
	okay.setOnClickListener(new OnClickListener(){
	    public void onClick(View v) {
		doChangePassword(pass1, pass2);
	    }});
	cancel.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		// The change screen is not removed here; the receiver of the message decides what to do
		// with it.
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CANCEL_CHANGE));
	    }
	});
	return v;
    }

    /**
     * Validates in order: length first, then equality with the confirmation. Only on success is
     * the password passed to Utilities.md5, and the Message carries that result rather than the
     * typed text.
     */
    private void doChangePassword(EditText pass1, EditText pass2) {
	String password = pass1.getText().toString();
	String passwordConfirm = pass2.getText().toString();
	if (password.length() < 6) {
	    setChangeSettingsErrorText("Password Must Be At Least 6 Characters Long");
	} else if (!password.equals(passwordConfirm)) {
	    setChangeSettingsErrorText("Passwords Must Match, Please Try Again");
	} else {
	    mTempHashedPassword = Utilities.md5(password);
	    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_PASSWORD, mTempHashedPassword));
	}

    }

    /**
     * The format is checked before the match, so an invalid first entry reports the format error
     * even if both fields differ. The address sent is the first field as typed.
     */
    private void doChangeEmail(EditText email1, EditText email2) {
	String email = email1.getText().toString();
	String emailConfirm = email2.getText().toString();
	if (!verifyEmailAddress(email)) {
	    setChangeSettingsErrorText("Please Enter A Valid Email Address");
	} else if (!isEmailValid(email, emailConfirm)) {
	    setChangeSettingsErrorText("Email Addresses Must Match");
	} else {
	    mTempEmail = email;
	    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CHANGE_EMAIL, email));
	}

    }

    private void loadChangeEmailScreen() {
	// Inserts the new screen right after the displayed child and slides to it, stack-style; goBack
	// later removes it.
	int index = mSettingsFlipper.getDisplayedChild() + 1;
	mSettingsFlipper.setInAnimation(mContext, R.anim.slide_right);
	mSettingsFlipper.addView(getChangeEmailView(), index);
	mSettingsFlipper.showNext();
    }

    private void loadChangePasswordScreen() {
	int index = mSettingsFlipper.getDisplayedChild() + 1;
	mSettingsFlipper.setInAnimation(mContext, R.anim.slide_right);
	mSettingsFlipper.addView(getChangePasswordView(), index);
	mSettingsFlipper.showNext();
    }

    /**
     * Builds the root page from settings_terms_screen. Toggles and entries clear the main-page
     * error before acting, and every server-side action goes out as a Handler message.
     */
    private View getMainSettingsView() {
	View v = mInflater.inflate(R.layout.settings_terms_screen, null);
	View changeEmail = v.findViewById(R.id.settings_change_email_container);
	View changePassword = v.findViewById(R.id.settings_change_pass_container);
	mToggleText = (ImageButton) v.findViewById(R.id.settings_sms_toggle);
	mTogglePush = (ImageButton) v.findViewById(R.id.settings_push_toggle);
	ImageButton terms = (ImageButton) v.findViewById(R.id.settings_terms);
	ImageButton contact = (ImageButton) v.findViewById(R.id.settings_contact);
	mChangeSmsTextErrorTv = (TextView) v.findViewById(R.id.settings_terms_error_text);

	changeEmail.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		loadChangeEmailScreen();
	    }
	});
	changePassword.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		loadChangePasswordScreen();
	    }
	});
	// The SMS state string "1" (compared ignoring case) means on; any other value shows off.
	mToggleText.setImageResource((mCustomer.getUserSmsState().equalsIgnoreCase("1") ? R.drawable.toggle_on : R.drawable.toggle_off));

	mToggleText.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		// The SMS toggle image is not changed on tap; it waits for setTextToggleButtonOn once the
		// Handler's owner has a result.
		if (mCustomer.getUserSmsState().equalsIgnoreCase("1")) {
		    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_DISABLE_SMS));
		} else {
		    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_ENABLE_SMS));
		}
	    }

	});

	// The push toggle's first image follows GCM registration, while a tap branches on the stored
	// preference flag below.
	boolean isRegistered = GCMRegistrar.isRegistered(mContext);
	mTogglePush.setImageResource((isRegistered ? R.drawable.toggle_on : R.drawable.toggle_off));

	mTogglePush.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		// With no stored value the flag defaults to false, so a tap requests enabling. The image
		// flips at once, before the Handler reports back.
		if (mPrefs.getBoolean("com.flocktag.constants.push.enabled", false)) {
		    mTogglePush.setImageResource(R.drawable.toggle_off);
		    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_DISABLE_PUSH));
		} else {
		    mTogglePush.setImageResource(R.drawable.toggle_on);
		    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_ENABLE_PUSH));
		}
	    }

	});

	terms.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		loadTermsAndConditionsScreen();
	    }
	});
	contact.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		clearChangeSmsPushErrorMessage();
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_SEND_CONTACT_EMAIL));
	    }
	});
	return v;
    }




    /**
     * Returns a view allowing the user to change the email address for the specified account.
     * 
     */
    private View getChangeEmailView() {
	// Same layout and ids as the password screen, with plain (unmasked) text fields used for the
	// two addresses.
	View v = mInflater.inflate(R.layout.settings_change_screen, null);
	ImageButton okay = (ImageButton) v.findViewById(R.id.settings_change_ok_btn);
	ImageButton cancel = (ImageButton) v.findViewById(R.id.settings_change_cancel_btn);
	final EditText email1 = (EditText) v.findViewById(R.id.settings_change_text_1);
	final EditText email2 = (EditText) v.findViewById(R.id.settings_change_text_2);
	ImageButton clearEmail1 = (ImageButton) v.findViewById(R.id.settings_text_clear_1);
	ImageButton clearEmail2 = (ImageButton) v.findViewById(R.id.settings_text_clear_2);
	mChangeSettingsErrorView = (TextView) v.findViewById(R.id.settings_change_error_text);
	clearEmail1.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		email1.setText("");
	    }
	});
	clearEmail2.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		email2.setText("");
	    }
	});
	email1.setOnEditorActionListener(new OnEditorActionListener() {
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter or Next on the first field checks the format; a valid address moves focus to the
		// confirm field, otherwise the format error shows.
		boolean keyWasDone = onKeyDownGeneric(event, actionId);
		if (keyWasDone) {
		    clearChangeSettingsErrorText();
		    if (verifyEmailAddress(email1.getText().toString())) {
			email2.requestFocus();
		    } else {
			setChangeSettingsErrorText("Please Enter A Valid Email Address");
		    }	
		}
		return keyWasDone;
	    }
	});
	email1.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged(Editable s) {}
	    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		clearChangeSettingsErrorText();
	    }});
	email2.setOnEditorActionListener(new OnEditorActionListener() {
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done, Go, Next or Enter on the confirm field submits through doChangeEmail, then hides
		// the keyboard.
		boolean keyWasDone = onKeyDownDone(event, actionId);
		if (keyWasDone) {
		    doChangeEmail(email1, email2);
		    hideIme(v);		    
		}
		return keyWasDone;
	    }
	});
	okay.setOnClickListener(new OnClickListener(){
	    public void onClick(View v) {
		// The OK button clears the old error before validating, so only the current result is
		// shown.
		clearChangeSettingsErrorText();
		doChangeEmail(email1, email2);
	    }
	});
	cancel.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SETTINGS_CANCEL_CHANGE));
	    }
	});
	return v;
    }

    /**
     * Pushes the terms page after the displayed child, the same way the change screens are pushed.
     */
    private void loadTermsAndConditionsScreen() {
	int index = mSettingsFlipper.getDisplayedChild() + 1;
	mSettingsFlipper.setInAnimation(mContext, R.anim.slide_right);
	mSettingsFlipper.addView(getTermsAndConditionsView(), index);
	mSettingsFlipper.showNext();
    }

    private View getTermsAndConditionsView() {
	View v = mInflater.inflate(R.layout.settings_terms_and_conditions_screen, null);
	WebView myWebView = (WebView) v.findViewById(R.id.settings_web_view);
	myWebView.loadUrl("http://www.appterms.example/tos.php");
	return v;
    }

    public boolean isCheckEmailForPasswordRecover() {
        return mIsCheckEmailForRecover;
    }

    public boolean isCheckEmailForRegister() {
        return mIsCheckEmailForRegister;
    }


    private void goBack(int index) {
	if (index > 0) {
	    mSettingsFlipper.setInAnimation(mContext, R.anim.slide_right);
	    mSettingsFlipper.showPrevious();
	    mSettingsFlipper.removeViewAt(index);
	} else {
	    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CLOSE_SETTINGS_DIALOG));
	}
    }

    /**
     * If a sub-screen is shown, slides back one step and removes the screen that was on display,
     * so each visit rebuilds it fresh. For example, with the main page at 0 and email at 1, it
     * shows 0 and removes 1. At the root it asks the Handler's owner to close the settings dialog.
     */
    public void goBack() {
	int index = mSettingsFlipper.getDisplayedChild();
	if (index > 0) {
	    mSettingsFlipper.setInAnimation(mContext, R.anim.slide_right);
	    mSettingsFlipper.showPrevious();
	    mSettingsFlipper.removeViewAt(index);
	} else {
	    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CLOSE_SETTINGS_DIALOG));
	}
    }

    /**
     * With a hardware key event only ACTION_DOWN counts, so one Enter press does not fire twice on
     * down and up. With a null event (a soft-keyboard action) only the action id is checked.
     * IME_NULL and IME_ACTION_NEXT are accepted.
     */
    private boolean onKeyDownGeneric(KeyEvent event, int actionId) {
	boolean result;
	if (null != event) {
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_NEXT == actionId)) {
		result = true;
	    } else {
		result = false;
	    }
	} else {
	    if (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_NEXT == actionId) {
		result = true;
	    } else {
		result = false;
	    }	
	}
	return result;
    }

    /**
     * Same rule as onKeyDownGeneric, but Go and Done are accepted as well, for fields that submit
     * the form.
     */
    private boolean onKeyDownDone(KeyEvent event, int actionId) {
	boolean result;
	if (null != event) {
	    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId)) {
		result = true;
	    } else {
		result = false;
	    }
	} else {
	    if (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
		result = true;
	    } else {
		result = false;
	    }	
	}
	return result;
    }

    /**
     * Hides the soft keyboard using the view's window token with no flags; hideIme below does the
     * same.
     */
    private void dismissIme(TextView v) {
	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    private boolean isEmailValid(String email, String emailConfirm) {
	return email.equalsIgnoreCase(emailConfirm) && verifyEmailAddress(email);
    }

    private boolean verifyEmailAddress(String email) {
	boolean result;
	if (email.length() > 5 && email.contains("@") && email.contains(".") && email.indexOf("@") == email.lastIndexOf("@") && email.lastIndexOf(".") > email.indexOf("@") + 1 && email.lastIndexOf(".") < email.length() - 2) {
	    result = true;
	} else {
	    result = false;
	}
	return result;
    }

    public Customer getCustomer() {
	return mCustomer;
    }

    /**
     * Sets the SMS toggle image from the flag, for use by the Handler's owner after an SMS
     * request; it does nothing until the main page has been built.
     */
    public void setTextToggleButtonOn(boolean b) {
	int on = (b ? R.drawable.toggle_on : R.drawable.toggle_off);
	if (null != mTogglePush) {
	    mToggleText.setImageResource(on);
	}	
    }

    /**
     * Sets the push toggle image from the flag, so the Handler's owner can correct the image
     * flipped on tap if the request fails.
     */
    public void setPushToggleButtonOn(boolean b) {
	int on = (b ? R.drawable.toggle_on : R.drawable.toggle_off);
	if (null != mTogglePush) {
	    mTogglePush.setImageResource(on);
	}
    }

    private void hideIme(TextView v) {
	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
	imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Returns the last hash stored by doChangePassword, or null if no change has passed
     * validation.
     */
    public String getTempHashedPassword() {
	return mTempHashedPassword;
    }

    public String getTempEmail() {
	return mTempEmail;
    }
}

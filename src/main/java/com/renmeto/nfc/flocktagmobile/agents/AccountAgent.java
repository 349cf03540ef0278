/*
 * Builds the account screens (login, registration and password recovery) as views stacked inside
 * one ViewFlipper, and checks what the user types before acting on it. getAccountView must run
 * first, because it creates the flipper that every load and goBack method works on. Each new
 * screen is inserted just after the displayed one and shown. Going back shows the previous screen
 * and removes the one that was left. Requests are not sent from here: the shared Customer is
 * filled with the email and password hash, then a Message is posted to the Handler, except
 * registration, which also calls DatabaseAgent directly.
 */
package com.renmeto.nfc.flocktagmobile.agents;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmeto.nfc.flocktagmobile.R;
import com.renmeto.nfc.flocktagmobile.helpers.Customer;
import com.renmeto.nfc.flocktagmobile.util.Constants;
import com.renmeto.nfc.flocktagmobile.util.Utilities;

public class AccountAgent {
    /**
     * Used only to look up system services: the layout inflater in the constructor and the input
     * method manager for the keyboard.
     */
    private Context mContext;
    private Handler mHandler;
    private LayoutInflater mInflater;

    /**
     * Acts as a stack of screens, with the login view at position 0 as the root. It stays null
     * until getAccountView runs, so calling a load or goBack method before that throws a
     * NullPointerException.
     */
    private ViewFlipper mAccountFlipper;
    /**
     * Shared with the caller, which keeps the same object. Login, registration and recovery each
     * write the email, and login and registration write password data, before posting their
     * Handler message, so the receiver can read them from here.
     */
    private Customer mCustomer;
    private DatabaseAgent mDatabase;

    /**
     * Each of these four fields is re-bound every time its screen is inflated, so it points at the
     * newest instance. Each is null until that screen has been built once, which is why every
     * setter and clearer checks for null.
     */
    private TextView mLoginErrorTv;
    private TextView mForgotPasswordErrorTv;
    private TextView mRegInfoErrorTv;
    private TextView mRegCardErrorTv;

    protected boolean mIsCheckEmailForRecover;
    protected boolean mIsCheckEmailForRegister;

    /**
     * Only stores its collaborators and gets the inflater; no views exist until getAccountView is
     * called.
     */
    public AccountAgent(Context ctx, Handler handler, Customer customer, DatabaseAgent database) {
        mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandler = handler;
        mCustomer = customer;
        mDatabase = database;
    }

    /**
     * Inflates the outer account layout and puts the login view in at index 0, the position goBack
     * treats as the first screen. showNext then moves the flipper's display; how that lands
     * depends on the children the layout already holds.
     */
    public View getAccountView() {
        View v = mInflater.inflate(R.layout.account_screen, null);
        mAccountFlipper = (ViewFlipper) v.findViewById(R.id.account_flipper);
        mAccountFlipper.setAnimation(null);
        mAccountFlipper.addView(getLoginView(), 0);
        mAccountFlipper.showNext();

        return v;
    }

    /**
     * Uses the same push step as the other screens: insert right after the displayed child, then
     * showNext to reach it. For example, with child 0 displayed, the view goes in at index 1 and
     * index 1 is shown.
     */
    private void loadNoNumberScreen() {
        int index = mAccountFlipper.getDisplayedChild();
        mAccountFlipper.addView(getNoNumberView(), index + 1);
        mAccountFlipper.showNext();
    }

    private View getNoNumberView() {
        View v = mInflater.inflate(R.layout.no_number_screen, null);
        return v;
    }

    /**
     * Clears the text whether or not the view is visible. The null check covers the case where the
     * card-check screen was never inflated.
     */
    private void clearCardCheckRegisterErrorText() {
        if (mRegCardErrorTv != null) {
            mRegCardErrorTv.setText("");
        }
    }

    /**
     * The message is dropped unless the error view exists and is VISIBLE. The keyboard is hidden
     * first, so the newly set text is not left behind the soft keyboard.
     */
    public void setCardCheckRegisterErrorMessage(String msg) {
        if (mRegCardErrorTv != null && mRegCardErrorTv.getVisibility() == View.VISIBLE) {
            hideIme(mRegCardErrorTv);
            mRegCardErrorTv.setText(msg);
        }
    }

    /**
     * Called on every edit in the registration fields, so an old error disappears as soon as the
     * user changes any field.
     */
    private void clearInfoRegisterErrorText() {
        if (mRegInfoErrorTv != null) {
            mRegInfoErrorTv.setText("");
        }
    }

    /**
     * Applies the same visibility rule as the other setters: a message for a registration screen
     * that is gone or hidden is silently ignored.
     */
    public void setInfoRegisterErrorMessage(String msg) {
        if (mRegInfoErrorTv != null && mRegInfoErrorTv.getVisibility() == View.VISIBLE) {
            hideIme(mRegInfoErrorTv);
            mRegInfoErrorTv.setText(msg);
        }
    }

    /**
     * Only writes into the login screen's error view when it is on screen; otherwise the text is
     * lost, not queued.
     */
    public void setLoginErrorMessage(String msg) {
        if (mLoginErrorTv != null && mLoginErrorTv.getVisibility() == View.VISIBLE) {
            hideIme(mLoginErrorTv);
            mLoginErrorTv.setText(msg);
        }
    }

    private void clearLoginErrorText() {
        if (mLoginErrorTv != null) {
            mLoginErrorTv.setText("");
        }
    }

    /**
     * Only writes when the recovery screen's error view exists and is visible, hiding the keyboard
     * first.
     */
    public void setForgotPasswordErrorMessage(String msg) {
        if (mForgotPasswordErrorTv != null && mForgotPasswordErrorTv.getVisibility() == View.VISIBLE) {
            hideIme(mForgotPasswordErrorTv);
            mForgotPasswordErrorTv.setText(msg);
        }
    }

    private void clearForgotPasswordErrorText() {
        if (mForgotPasswordErrorTv != null) {
            mForgotPasswordErrorTv.setText("");
        }
    }

    /**
     * This is public, unlike the other loaders, so code holding this agent can also open
     * registration. After the push, the email field gets focus and the keyboard is requested for
     * it.
     */
    public void loadRegisterInfoScreen() {
        int index = mAccountFlipper.getDisplayedChild() + 1;
        View v = getRegisterInfoView();
        mAccountFlipper.addView(v, index);
        mAccountFlipper.showNext();
        showSoftKeyboard((EditText) v.findViewById(R.id.reg_email));
    }

    /**
     * Pushes the recovery screen after the current one and puts the keyboard on its email field.
     */
    private void loadForgotPasswordScreen() {
        int index = mAccountFlipper.getDisplayedChild() + 1;
        View v = getForgotPasswordView();
        mAccountFlipper.addView(v, index);
        mAccountFlipper.showNext();
        showSoftKeyboard((EditText) v.findViewById(R.id.forgot_pass_email));
    }

    /**
     * index should be the displayed child. showPrevious runs before removeViewAt so the flipper
     * never removes the view it is showing. For example, with login at 0 and recovery at 1, the
     * cancel button shows 0 and then removes index 1. At index 0 there is nothing to pop, so the
     * decision goes to the Handler.
     */
    private void goBack(int index) {
        if (index > 0) {
            mAccountFlipper.showPrevious();
            mAccountFlipper.removeViewAt(index);
        } else {
            // already on the first screen: let the handler deal with the back press
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CANCEL_LOGIN_DIALOG));
        }
    }

    /**
     * Same pop logic as goBack(int), but it reads the displayed child itself, so outside callers
     * can trigger a back step without knowing the stack depth.
     */
    public void goBack() {
        int index = mAccountFlipper.getDisplayedChild();
        if (index > 0) {
            mAccountFlipper.showPrevious();
            mAccountFlipper.removeViewAt(index);
        } else {
            // already on the first screen: let the handler deal with the back press
            mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_CANCEL_LOGIN_DIALOG));
        }
    }

    /**
     * Builds a new login screen each time and re-binds mLoginErrorTv to it. The email field is
     * pre-filled from the Customer, so a returning user starts with focus on the password.
     */
    private View getLoginView() {
        View v = mInflater.inflate(R.layout.login_screen, null);
        Button registerCard = (Button) v.findViewById(R.id.login_register_card_btn);
        Button forgotPassword = (Button) v.findViewById(R.id.login_forgot_pass_btn);
        final EditText email = (EditText) v.findViewById(R.id.login_email);
        final EditText password = (EditText) v.findViewById(R.id.login_password);

        mLoginErrorTv = (TextView) v.findViewById(R.id.login_error_text);

        email.setText(mCustomer.getUserEmailAddress());
        // Next or Enter on the email only moves focus to the password; the email is not validated
        // on the login screen.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (onKeyDownGeneric(event, actionId)) {
                        password.requestFocus();
                        return true;
                    }
                return false;
            }
        });
        // Any edit clears a stale login error; the before and after callbacks are left empty on
        // purpose.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearLoginErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        password.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setHint("password");
        // Done, Go, Next or Enter on the password sends the login with the raw field contents.
        // Neither field is checked here for empty or format; any rejection has to come back
        // through setLoginErrorMessage.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownDone(event, actionId)) {
                    doLogin(email.getText().toString(), password.getText().toString());
                    hideIme(v);
                    return true;
                }
                return false;
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearLoginErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both buttons push a new screen on top of login, so back from either one returns here.
        registerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRegisterInfoScreen();
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadForgotPasswordScreen();
            }
        });

        // Puts focus where the user still has to type: the password if an email was pre-filled,
        // otherwise the email.
        if (email.length() > 0) {
             password.requestFocus();
        } else {
             email.requestFocus();
        }
        return v;
    }

    /**
     * Builds the registration form with five fields. Each field has a clear button that is hidden
     * until the field holds text. Pressing Next on a field checks that field alone and moves focus
     * down only if it passes. The full check, verifyRegisterInfo, runs from Done on the card field
     * or from the enter button.
     */
    private View getRegisterInfoView() {
        View v = mInflater.inflate(R.layout.register_screen_2, null);

        ImageButton enter = (ImageButton) v.findViewById(R.id.register_info_enter_btn);

        final EditText email = (EditText) v.findViewById(R.id.reg_email);
        final EditText phone = (EditText) v.findViewById(R.id.reg_phone);
        final EditText pass1 = (EditText) v.findViewById(R.id.reg_password);
        final EditText pass2 = (EditText) v.findViewById(R.id.reg_password_confirm);
        final EditText card = (EditText) v.findViewById(R.id.register_card_uid);
        
        final ImageButton clearEmail = (ImageButton) v.findViewById(R.id.reg_email_clear);
        clearEmail.setVisibility(View.INVISIBLE);
        final ImageButton clearPhone = (ImageButton) v.findViewById(R.id.reg_phone_clear);
        clearPhone.setVisibility(View.INVISIBLE);
        final ImageButton clearPass1 = (ImageButton) v.findViewById(R.id.reg_password_clear);
        clearPass1.setVisibility(View.INVISIBLE);
        final ImageButton clearPass2 = (ImageButton) v.findViewById(R.id.reg_password_confirm_clear);
        clearPass2.setVisibility(View.INVISIBLE);
        final ImageButton clearCard = (ImageButton) v.findViewById(R.id.reg_card_clear);
        clearCard.setVisibility(View.INVISIBLE);

        mRegInfoErrorTv = (TextView) v.findViewById(R.id.reg_error_text_2);

        // A failed check keeps focus on the email and sends the error through the Handler instead
        // of writing the error view directly.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownGeneric(event, actionId)) {
                    if (verifyEmailAddress(email.getText().toString())) {
                        email.requestFocus(View.FOCUS_DOWN);
                        phone.requestFocus();
                    } else {
                        hideIme(email);
                        showInfoError("Please Enter a Valid Email");
                    }
                    return true;
                }
                return false;
            }
        });

        // onTextChanged clears the shared registration error and afterTextChanged toggles the
        // clear button. The same pair is repeated for each of the other four fields.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInfoRegisterErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearEmail.setVisibility(View.VISIBLE);
                } else {
                    clearEmail.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email.setText("");
            }
        });

        // length counts every character, not only digits. For example, "5551234567" passes, while
        // "555-123-4567" (12 characters) fails.
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownGeneric(event, actionId)) {
                    if (phone.length() == 10) {
                        phone.requestFocus(View.FOCUS_DOWN);
                        pass1.requestFocus();
                    } else {
                        hideIme(phone);
                        showInfoError("Please Enter 10 Digit Phone With Area Code");
                    }
                    return true;
                }
                return false;
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInfoRegisterErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhone.setVisibility(View.VISIBLE);
                } else {
                    clearPhone.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone.setText("");
            }
        });

        pass1.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pass1.setTransformationMethod(new PasswordTransformationMethod());
        pass1.setHint("password");
        // pass1 must have at least 6 characters, the same threshold verifyRegisterInfo applies.
        // Whether it matches the confirmation is only checked at final submission.
        pass1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownGeneric(event, actionId)) {
                    if (pass1.length() < 6) {
                        hideIme(pass1);
                        showInfoError("Password Must Be At Least 6 Characters Long");
                    } else {
                        pass1.requestFocus(View.FOCUS_DOWN);
                        pass2.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        pass1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInfoRegisterErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPass1.setVisibility(View.VISIBLE);
                } else {
                    clearPass1.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearPass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass1.setText("");
            }
        });

        pass2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        pass2.setTransformationMethod(new PasswordTransformationMethod());
        pass2.setHint("confirm password");
        // Only the length of the confirmation is checked here; the comparison with pass1 happens
        // in verifyRegisterInfo.
        pass2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownGeneric(event, actionId)) {
                    if (pass2.length() < 6) {
                        hideIme(pass2);
                        showInfoError("Password Must Be At Least 6 Characters Long");
                    } else {
                        pass2.requestFocus(View.FOCUS_DOWN);
                        card.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        pass2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInfoRegisterErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPass2.setVisibility(View.VISIBLE);
                } else {
                    clearPass2.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearPass2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass2.setText("");
            }
        });

        // From the keyboard, the card ID needs at least 5 characters before the full check runs,
        // so an empty card cannot be submitted this way. The enter button can still submit one,
        // because verifyRegisterInfo accepts an empty card.
        card.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownDone(event, actionId)) {
                    if (card.length() < 5) {
                        hideIme(card);
                        showInfoError("Please Enter valid Card ID");
                    } else {
                        hideIme(card);
                        verifyRegisterInfo(email, phone, pass1, pass2, card);
                    }
                    return true;
                }
                return false;
            }
        });
        card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInfoRegisterErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCard.setVisibility(View.VISIBLE);
                } else {
                    clearCard.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card.setText("");
            }
        });

        // hideIme works with pass2 here because it uses the window token, which every view on this
        // screen shares.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIme(pass2);
                verifyRegisterInfo(email, phone, pass1, pass2, card);
            }
        });

        return v;
    }

    /**
     * The error text travels as the Message obj; whatever receives HANDLER_REG_INFO_ENTRY_ERROR
     * decides how to show it.
     */
    private void showInfoError(String message) {
        // registration info error, shown by the handler
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_REG_INFO_ENTRY_ERROR, message));
    }

    /**
     * The checks run in a fixed order and only the first failure is reported: email format,
     * password length, password match, phone length, then card. The card is optional. An empty
     * card registers without a card, 1 to 4 characters is an error, and 5 or more registers with
     * the card. For example, "AB12" fails, while "" goes to registerWithoutCard.
     */
    private void verifyRegisterInfo(EditText emailField, EditText phoneField, EditText pass1, EditText pass2, EditText cardField) {
        String email = emailField.getText().toString();
        String password = pass1.getText().toString();
        String passwordConfirm = pass2.getText().toString();
        String phone = phoneField.getText().toString();
        String card = cardField.getText().toString();

        if (!verifyEmailAddress(email)) {
            showInfoError("Please Enter A Valid Email Address");
        } else if (password.length() < 6) {
            showInfoError("Password Must Be At Least 6 Characters Long");
        } else if (!password.equals(passwordConfirm)) {
            showInfoError("Passwords Must Match, Please Try Again");
        } else if (phone.length() != 10) {
            showInfoError("Please Enter 10 Digit Phone With Area Code");
        } else if (!card.isEmpty()) {
            if (card.length() < 5) {
                showInfoError("Invalid Card ID, Please Try Again");
            }
            else {
                registerCustomer(card, email, password, phone);
            }
        } else {
            registerCustomer(card, email, password, phone);
        }
    }

    /**
     * The spinner message is posted before the database call, and the Customer gets the email and
     * hash before either register method runs. Only the hash from Utilities.md5 reaches
     * DatabaseAgent, not the plain password. An empty uid picks the cardless path, matching the
     * optional card in verifyRegisterInfo.
     */
    private void registerCustomer(String uid, String email, String pass, String phone) {
        String hash = Utilities.md5(pass);
        // registration started
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SHOW_LOADING_SPINNER));
        mCustomer.setUserEmailAddress(email);
        mCustomer.setUserHashedPassword(hash);
        if (uid.isEmpty()) {
            mDatabase.registerWithoutCard(email, hash, phone);
        }
        else {
            mDatabase.registerWithCard(uid, email, hash, phone);
        }
    }

    /**
     * Builds the recovery screen and re-binds mForgotPasswordErrorTv. Done on the keyboard sends
     * the request with no length check, while the send button first requires a non-empty email.
     */
    private View getForgotPasswordView() {
        View v = mInflater.inflate(R.layout.forgot_password_screen, null);
        Button sendPassword = (Button) v.findViewById(R.id.forgot_pass_send_btn);
        Button cancel = (Button) v.findViewById(R.id.forgot_pass_cancel_btn);
        final EditText email = (EditText) v.findViewById(R.id.forgot_pass_email);
        mForgotPasswordErrorTv = (TextView) v.findViewById(R.id.forgot_pass_error_text);
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (onKeyDownDone(event, actionId)) {
                    sendRecoverEmail(email.getText().toString());
                    hideIme(v);
                    return true;
                }
                return false;
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearForgotPasswordErrorText();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // An empty field posts HANDLER_FORGOT_PASSWORD_ERROR with its text instead of a recovery
        // request.
        sendPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (email.length() > 0) {
                    sendRecoverEmail(email.getText().toString());
                    hideIme(email);
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_FORGOT_PASSWORD_ERROR, "Please Enter a valid Email Address"));
                }
            }
        });
        // Pops this screen with the displayed index, which returns the user to the screen that
        // opened it.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(mAccountFlipper.getDisplayedChild());
            }
        });

        return v;
    }

    /**
     * Accepts IME_NULL (the Enter key) or Next. When a KeyEvent comes with the action, only
     * ACTION_DOWN counts, so one Enter press acts once rather than on both down and up. Returning
     * false leaves other actions to the default handling.
     */
    private boolean onKeyDownGeneric(KeyEvent e, int actionId) {
        boolean handled = false;
        if (e != null) {
            if (e.getAction() == KeyEvent.ACTION_DOWN && (EditorInfo.IME_NULL == actionId || EditorInfo.IME_ACTION_NEXT == actionId)) {
                handled = true;
            }
        } else {
            if (EditorInfo.IME_NULL == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Same rule as onKeyDownGeneric, but it also accepts Go and Done, so it is used on the last
     * field of a form.
     */
    private boolean onKeyDownDone(KeyEvent e, int actionId) {
        boolean handled = false;
        if (e != null) {
            if (e.getAction() == KeyEvent.ACTION_DOWN && (EditorInfo.IME_NULL == actionId || EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId)) {
                handled = true;
            }
        } else {
            if (EditorInfo.IME_NULL == actionId || EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Stores the email on the Customer and also sends it as the Message obj, so the receiver can
     * use either.
     */
    private void sendRecoverEmail(String email) {
        mCustomer.setUserEmailAddress(email);
        // password recovery request
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_SEND_FORGOT_PASSWORD, email));
    }

    /**
     * Any view on the current window can be passed, because only its window token is used; flags 0
     * means no special hide conditions.
     */
    private void hideIme(TextView v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Sets the plain password and its md5 hash on the Customer before posting. The message itself
     * has no payload, so the receiver must read the credentials from the shared Customer.
     */
    private void doLogin(String email, String pass) {
        mCustomer.setUserEmailAddress(email);
        mCustomer.setUserPlainTextPassword(pass);
        mCustomer.setUserHashedPassword(Utilities.md5(pass));
        // login request
        mHandler.sendMessage(Message.obtain(mHandler, Constants.HANDLER_DO_LOGIN));
    }

    /**
     * Returns true only when the two emails match ignoring case and the first one passes
     * verifyEmailAddress.
     */
    private boolean isEmailValid(String email, String emailConfirm) {
        if (email.equalsIgnoreCase(emailConfirm) && verifyEmailAddress(email)) {
            return true;
        }
        return false;
    }

    private boolean verifyEmailAddress(String email) {
        boolean isEmailValid = false;
        if (email.length() > 5 &&
                email.contains("@") &&
                email.contains(".") &&
                email.indexOf("@") == email.lastIndexOf("@") &&
                email.lastIndexOf(".") > email.indexOf("@") + 1 &&
                email.lastIndexOf(".") < email.length() - 2) {
            isEmailValid = true;
        }
        return isEmailValid;
    }

    /**
     * Uses the same 6-character minimum as the registration checks.
     */
    private boolean isPassValid(String password) {
        boolean isPassValid = false;
        if (password.length() >= 6) {
            isPassValid = true;
        }
        return isPassValid;
    }

    public boolean isCheckEmailForPasswordRecover() {
        return mIsCheckEmailForRecover;
    }

    public boolean isCheckEmailForRegister() {
        return mIsCheckEmailForRegister;
    }

    /**
     * Returns the shared instance given to the constructor, so changes made here are visible to
     * its owner.
     */
    public Customer getCustomer() {
        return mCustomer;
    }

    /**
     * The keyboard is requested only if the view actually took focus. SHOW_IMPLICIT marks it as an
     * implicit request rather than one the user forced.
     */
    public void showSoftKeyboard(View view){
        if(view.requestFocus()){
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

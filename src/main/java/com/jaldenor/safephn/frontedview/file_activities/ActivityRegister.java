/*
 * Runs a two-tab screen where a user either signs in or signs up with a phone number and password,
 * checks the input locally, and hands each request to one of three AsyncTask inner classes that
 * call the backend through JSONParser. onCreate sets the language, inflates the layout, calls
 * initGloble to wire every view and listener and pick the starting tab from the intent, and then
 * calls setupActionbar. Sign-up goes through userValidatingAPI to ActivityVerification. Sign-in
 * goes through LoginAPI, whose success dialog either notifies ActivityRemoteAccess, runs
 * registerSHA and then ActivityMain, or just finishes. The "isBack" flag read through SharedData
 * decides whether back and the up arrow close the screen, and the fields type, from and matching
 * are shared between the listeners and the tasks.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.JSONParser;
import com.jaldenor.safephn.major_files.SharedData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps both tabs' views in fields, because the tab switchers, the password watchers, onPause and
 * the request tasks all reach the same widgets after initGloble has looked them up once.
 */
public class ActivityRegister extends AppCompatActivity {
    /**
     * Log label passed to CatLog.e by all three request tasks, both when the URL is built and when
     * the result arrives.
     */
    private static final String tag = "SignInUpActivity";
    /**
     * The two BG layouts are recoloured to mark the active tab, Login and SignUpMain swap
     * visibility, and the two header layouts act as the tab buttons.
     */
    private RelativeLayout mRelative_SignUpBG, mRelative_LoginBG, mRelative_Login,
            mRelative_SignUpMain, mRelative_LoginHeader, mRelative_SignUpHeader;
    private Button mButtonSignIn, mButtonSignUp;
    private TextView mTextViewForgotPassword;
    //login sign in view
    private EditText mEdit_PhoneLogin, mEdit_PasswordLogin;
    /**
     * Sign-up inputs; the two password fields also carry the check or tick icons set by the text
     * watchers.
     */
    private EditText mEdit_PhoneNumber, mEdit_Password, mEdit_ConfirmPassword;
    /**
     * Copied from the "disableSignup" extra and only used to hide the sign-up header. It is read
     * after the starting tab has been chosen, so hiding the header does not change which tab is
     * already showing.
     */
    private boolean disableSignup = false;
    /**
     * Set to "signup" by the sign-up button and overwritten by LoginAPI.doInBackground with its
     * fourth parameter; the login success dialog reads it to decide whether registerSHA runs.
     */
    String type = "";
    /**
     * Stays -1 unless the "from" extra is present; a value of 0 makes a successful login report
     * back to ActivityRemoteAccess instead of opening the main screen.
     */
    int from = -1;
    /**
     * 1 while the sign-up tab is shown and 0 while the login tab is shown, written by
     * signUpViewSetup and loginViewSetup.
     */
    int selectedTab = 0;
    /**
     * Holds the last dialog built by alertForWrong so onResume can dismiss it if it is still on
     * screen.
     */
    AlertDialog alertDialog;
    /**
     * True only while both sign-up password fields hold the same trimmed text of at least 3
     * characters and the confirm field shows ic_right; the password watcher uses it to know
     * whether an edit has broken an existing match.
     */
    private boolean matching = false;
    /**
     * Language code read once in initGloble; for "ar" every indicator icon is placed in the left
     * drawable slot instead of the right one.
     */
    String mLanguage;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The language is applied before setContentView so the layout is inflated with the chosen
        // locale; setupActionbar runs last because it reads "isBack", which initGloble may have
        // just written from the "isAlreadyUser" extra.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            GlobleMethods.setLanguage(this);
        }
        setContentView(R.layout.activity_signinup);
        initGloble();
        setupActionbar();
    }
    public void initGloble()
    {
        // All view lookups must come first, since the listeners and the tab setup below
        // dereference these fields right away.
        mRelative_SignUpBG = findViewById(R.id.layout_bg_signup_view);
        mRelative_Login = findViewById(R.id.layout_login);
        mRelative_SignUpMain = findViewById(R.id.rltv_layout_signup_main);
        mButtonSignIn = findViewById(R.id.buttonview_signin);
        mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
        mEdit_PhoneLogin = findViewById(R.id.edittext_phonenumber_signin_view);
        mEdit_PasswordLogin = findViewById(R.id.edittext_password);
        mButtonSignUp = findViewById(R.id.button_signup);
        mEdit_PhoneNumber = findViewById(R.id.edittext_phone_numbr);
        mEdit_Password = findViewById(R.id.edittext_password_signup);
        mEdit_ConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);
        mRelative_LoginHeader = findViewById(R.id.layout_login_headview);
        mRelative_SignUpHeader = findViewById(R.id.layout_signup_header);
        mRelative_LoginBG = findViewById(R.id.layout_bg_login);
        // Turning horizontal scrolling off lets long text wrap inside these fields instead of
        // scrolling sideways.
        mEdit_Password.setHorizontallyScrolling(false);
        mEdit_ConfirmPassword.setHorizontallyScrolling(false);
        mEdit_PhoneLogin.setHorizontallyScrolling(false);
        mEdit_PhoneNumber.setHorizontallyScrolling(false);
        mEdit_PasswordLogin.setHorizontallyScrolling(false);
        // Must be read before the text watchers are added, because each watcher checks it on every
        // change.
        mLanguage = GlobleMethods.getLang(this);
        // A tap on either phone field re-enables it and moves focus to it through setupFouceView.
        mEdit_PhoneLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setupFouceView(mEdit_PhoneLogin);
            }
        });
        mEdit_PhoneNumber.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setupFouceView(mEdit_PhoneNumber);
            }
        });
        // Tapping a header switches tabs; the header hidden by disableSignup can no longer be
        // tapped.
        mRelative_SignUpHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signUpViewSetup();
            }
        });
        mRelative_LoginHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginViewSetup();
            }
        });
        // Every change first resets the confirm icon to ic_check and clears matching, then sets
        // ic_right and matching only when both trimmed passwords are at least 3 characters and
        // equal. For example, password "abc" with confirm "abc" gives ic_right, while confirm "ab"
        // stays on ic_check because it is only 2 characters long.
        mEdit_ConfirmPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom
                // drawables in that order, so the "ar" branch fills the left slot and the other
                // branch fills the right slot.
                if (mLanguage.equalsIgnoreCase("ar")) {
                    mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                }else{
                    mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                }

                matching = false;
                if(mEdit_Password.getText().toString().trim().length() >= 3
                        && mEdit_ConfirmPassword.getText().toString().trim().length() >= 3) {
                    if (mEdit_Password.getText().toString().trim().equals(mEdit_ConfirmPassword.getText().toString().trim())) {
                        if (mLanguage.equalsIgnoreCase("ar")) {
                            mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right, 0, 0, 0);
                        }else{
                            mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
                        }

                        matching = true;
                    }
                }
            }
        });

        // Marks the password field itself with ic_right once it reaches 3 trimmed characters. If
        // the fields matched before this edit, the change is taken as breaking the match without
        // comparing, so confirm returns to ic_check. Otherwise the two are compared and confirm
        // gets ic_right on equality. For example, with both fields at "abcd", typing "e" into
        // password resets confirm, and deleting that "e" again restores the tick.
        mEdit_Password.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(mEdit_Password.getText().toString().trim().length() >= 3)
                {
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEdit_Password.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right, 0, 0, 0);
                    }else{
                        mEdit_Password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
                    }

                    if(matching){
                        if (mLanguage.equalsIgnoreCase("ar")) {
                            mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                        }else{
                            mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                        }
                        matching = false;
                    }else{
                        if(mEdit_Password.getText().toString().trim().equals(mEdit_ConfirmPassword.getText().toString().trim())){
                            if (mLanguage.equalsIgnoreCase("ar")) {
                                mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right, 0, 0, 0);
                            }else{
                                mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
                            }

                            matching = true;
                        }
                    }

                }else{
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEdit_Password.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                        mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    }else{
                        mEdit_Password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                        mEdit_ConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    }

                    matching = false;
                }
            }
        });
        //region FORGOT PASSWORD
        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String lang = GlobleMethods.getLang(ActivityRegister.this);
                String phoneString = "";
                // Both outcomes of this check run the same steps on the login field below.
                if ((GlobleMethods.getPhoneNumber(ActivityRegister.this) == null || GlobleMethods.getPhoneNumber(ActivityRegister.this).isEmpty())) {
                    if (mEdit_PhoneLogin.getText().toString().length() > 0) {
                        // A length of more than 5 means at least 6 characters, counted on the
                        // untrimmed text before any symbols are stripped.
                        if (mEdit_PhoneLogin.getText().toString().length() > 5) {
                            // Removes every "+", space and "-", so for example "+12 345-678"
                            // becomes "12345678", which is then passed with the language to
                            // forgetPasswordAPI; the contains checks only skip a replace that
                            // would change nothing.
                            phoneString = mEdit_PhoneLogin.getText().toString().trim();
                            //region REPLACE SIGN FROM PHONE NB
                            if (phoneString.contains("+")) {
                                phoneString = phoneString.replace("+", "");
                            }
                            if (phoneString.contains(" ")) {
                                phoneString = phoneString.replace(" ", "");
                            }
                            if (phoneString.contains("-")) {
                                phoneString = phoneString.replace("-", "");
                            }
                            //endregion
                            new forgetPasswordAPI().execute(lang, phoneString);
                        } else {
                            mEdit_PhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        // An empty field shows its own hint as the error text and also opens an
                        // alert with the forgot-password title.
                        mEdit_PhoneLogin.setError(mEdit_PhoneLogin.getHint().toString() + "");
                        GlobleMethods.alertWithTitle(ActivityRegister.this,
                                getString(R.string.forgetpassword_title), getString(R.string.no_phonenumber));
                    }
                } else {
                    if (mEdit_PhoneLogin.getText().toString().length() > 0) {
                        if (mEdit_PhoneLogin.getText().toString().length() > 5) {
                            phoneString = mEdit_PhoneLogin.getText().toString().trim();
                            //region REPLACE SIGN FROM PHONE NB
                            if (phoneString.contains("+")) {
                                phoneString = phoneString.replace("+", "");
                            }
                            if (phoneString.contains(" ")) {
                                phoneString = phoneString.replace(" ", "");
                            }
                            if (phoneString.contains("-")) {
                                phoneString = phoneString.replace("-", "");
                            }
                            //endregion
                            new forgetPasswordAPI().execute(lang, phoneString);
                        } else {
                            mEdit_PhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEdit_PhoneLogin.setError(mEdit_PhoneLogin.getHint().toString() + "");
                        GlobleMethods.alertWithTitle(ActivityRegister.this,
                                getString(R.string.forgetpassword_title),
                                getString(R.string.no_phonenumber));
                    }
                }
            }
        });
        //endregion
        //region SIGN IN
        mButtonSignIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sign-in is checked in this order: online, phone non-empty, phone longer than 5
                // characters after trimming, password non-empty, password longer than 2
                // characters. Each failure gets its own field error or toast, and only input that
                // passes every step reaches LoginAPI.
                if (GlobleMethods.isOnline(ActivityRegister.this)) {
                    if (mEdit_PhoneLogin.getText().toString().trim().length() > 0) {
                        if (mEdit_PhoneLogin.getText().toString().trim().length() > 5) {
                            if (mEdit_PasswordLogin.getText().toString().trim().length() > 0) {
                                if (mEdit_PasswordLogin.getText().toString().trim().length() > 2) {
                                    // The trimmed phone number is cleaned the same way as in
                                    // forgot-password, and LoginAPI receives phone, password,
                                    // language and "signin" in that order, matching the indexes
                                    // its doInBackground reads.
                                    String phoneString = mEdit_PhoneLogin.getText().toString().trim();
                                    String passcode = mEdit_PasswordLogin.getText().toString()
                                            .trim();
                                    String lang = GlobleMethods.getLang(ActivityRegister.this);

                                    //region REPLACE SIGN FROM PHONE NB
                                    if (phoneString.contains("+")) {
                                        phoneString = phoneString.replace("+", "");
                                    }
                                    if (phoneString.contains(" ")) {
                                        phoneString = phoneString.replace(" ", "");
                                    }
                                    if (phoneString.contains("-")) {
                                        phoneString = phoneString.replace("-", "");
                                    }
                                    //endregion
                                    new LoginAPI().execute(phoneString, passcode, lang, "signin");
                                } else {
                                    Toast.makeText(ActivityRegister.this, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mEdit_PasswordLogin.setError(mEdit_PasswordLogin.getHint().toString() + "");
                            }
                        } else {
                            mEdit_PhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEdit_PhoneLogin.setError(mEdit_PhoneLogin.getHint().toString() + "");
                    }
                } else {
                    Toast.makeText(ActivityRegister.this, getResources()
                            .getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        //endregion
        //region SIGN UP
        mButtonSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sign-up repeats the sign-in checks on the sign-up fields and also needs a
                // non-empty confirm field equal to the password. It compares the texts directly
                // here instead of relying on the matching flag.
                if (GlobleMethods.isOnline(ActivityRegister.this)) {
                    if (mEdit_PhoneNumber.getText().toString().trim().length() > 0) {
                        if (mEdit_PhoneNumber.getText().toString().trim().length() > 5) {
                            if (mEdit_Password.getText().toString().trim().length() > 0) {
                                if (mEdit_Password.getText().toString().trim().length() > 2) {

                                    if (mEdit_ConfirmPassword.getText().toString().trim().length() > 0) {
                                        if (mEdit_Password.getText().toString().trim().equals(mEdit_ConfirmPassword.getText().toString().trim())) {

                                            // The stripping gives the same phone format as
                                            // sign-in, so for example "+1-234 5678" is sent as
                                            // "12345678".
                                            String phoneString = mEdit_PhoneNumber.getText().toString().trim();

                                            //region REPLACE SIGN FROM PHONE NB
                                            if (phoneString.contains("+")) {
                                                phoneString = phoneString.replace("+", "");
                                            }
                                            if (phoneString.contains(" ")) {
                                                phoneString = phoneString.replace(" ", "");
                                            }
                                            if (phoneString.contains("-")) {
                                                phoneString = phoneString.replace("-", "");
                                            }
                                            //endregion

                                            String passcode = mEdit_Password.getText().toString().trim();
                                            String lang = GlobleMethods.getLang(ActivityRegister.this);
                                            // type is set before the request so that a later login
                                            // in the same screen starts from a known value;
                                            // userValidatingAPI itself only reads the first three
                                            // parameters.
                                            type = "signup";
                                            new userValidatingAPI().execute(phoneString, passcode, lang, "signup");
                                        } else {
                                            Toast.makeText(ActivityRegister.this, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        mEdit_ConfirmPassword.setError(mEdit_ConfirmPassword.getHint().toString()
                                                + "");
                                    }
                                } else {
                                    Toast.makeText(ActivityRegister.this, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mEdit_Password.setError(mEdit_Password.getHint().toString() + "");
                            }
                        } else {
                            mEdit_PhoneNumber.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEdit_PhoneNumber.setError(mEdit_PhoneNumber.getHint().toString() + "");
                    }
                } else {
                    Toast.makeText(ActivityRegister.this, getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        //endregion
        if (getIntent().hasExtra("tab_type")) {
            try {
                int tabSelection = Integer.parseInt(getIntent().getStringExtra("tab_type"));
                if (tabSelection == 1) {
                    signUpViewSetup();
                } else {
                    loginViewSetup();
                    // On the login path the hidden sign-up phone field is still prepared, so it is
                    // already filled and locked if the user later switches tabs.
                    setSignUpPhoneNumberView();
                }
            } catch (Exception e) {
                loginViewSetup();
                setSignUpPhoneNumberView();
            }

        } else {
            signUpViewSetup();
        }
        if (getIntent().hasExtra("from")) {
            // Bundle.getInt returns 0 when the stored value is not an int, which is the same value
            // as the remote-access case checked after login.
            from = getIntent().getExtras().getInt("from");
        }
        if (getIntent().hasExtra("isAlreadyUser")) {
            // Copies the caller's flag into "isBack" before setupActionbar and the back handlers
            // read it.
            SharedData.setBooleanPrefs("isBack", this,
                    getIntent().getExtras().getBoolean("isAlreadyUser"));
        }
        if (getIntent().hasExtra("disableSignup")) {
            disableSignup = getIntent().getExtras().getBoolean("disableSignup");
        }
        if (disableSignup) {
            mRelative_SignUpHeader.setVisibility(View.GONE);
        }
        // When a subscribed number exists, it fills both phone fields and the sign-up field is
        // made non-focusable and non-clickable; otherwise sign-up stays editable. The login field
        // is made editable in both cases.
        if (!GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this).equalsIgnoreCase("")) {
            mEdit_PhoneLogin.setText(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this));
            mEdit_PhoneNumber.setText(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this));
            mEdit_PhoneNumber.setFocusable(false);
            mEdit_PhoneNumber.setFocusableInTouchMode(false);
            mEdit_PhoneNumber.setClickable(false);
        } else {
            mEdit_PhoneNumber.setFocusable(true);
            mEdit_PhoneNumber.setFocusableInTouchMode(true);
            mEdit_PhoneNumber.setClickable(true);
        }
        mEdit_PhoneLogin.setFocusable(true);
        mEdit_PhoneLogin.setFocusableInTouchMode(true);
        mEdit_PhoneLogin.setClickable(true);
    }
    /**
     * Shows the sign-up form, gives its header background the primary colour and the login header
     * white, then prefills or focuses the sign-up phone field.
     */
    public void signUpViewSetup()
    {
        selectedTab = 1;
        mRelative_LoginBG.setBackgroundColor(getResources().getColor(R.color.white));
        mRelative_SignUpBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mRelative_Login.setVisibility(View.GONE);
        mRelative_SignUpMain.setVisibility(View.VISIBLE);
        setSignUpPhoneNumberView();
    }

    /**
     * Mirror of signUpViewSetup for the login form, ending with the login phone field prefilled
     * when possible and focused.
     */
    public void loginViewSetup()
    {
        selectedTab = 0;
        mRelative_LoginBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mRelative_SignUpBG.setBackgroundColor(getResources().getColor(R.color.white));
        mRelative_Login.setVisibility(View.VISIBLE);
        mRelative_SignUpMain.setVisibility(View.GONE);
        setSignInPhoneNumberLoginView();
    }
    /**
     * Re-enabling comes before requestFocus because a disabled view cannot take focus.
     */
    public void setupFouceView(EditText edittext)
    {
        edittext.setEnabled(true);
        edittext.requestFocus();
    }
    /**
     * Prefills the login phone field with a non-empty subscribed number and focuses it; any
     * exception is swallowed so a tab switch cannot crash the screen.
     */
    public void setSignInPhoneNumberLoginView()
    {
        // sign in view
        try {
            if (GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this) != null && !GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this).equals("")) {
                mEdit_PhoneLogin.setText(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this));
            }
            mEdit_PhoneLogin.setFocusable(true);
            mEdit_PhoneLogin.setFocusableInTouchMode(true);
            mEdit_PhoneLogin.setClickable(true);
            setupFouceView(mEdit_PhoneLogin);
        } catch (Exception e) {
        }
    }
    /**
     * With a subscribed number the field is filled and setKeyListener(null) removes keyboard input
     * entirely, so the number cannot be typed over even if the field gains focus. Without one, the
     * field is made focusable and given focus.
     */
    public void setSignUpPhoneNumberView()
    {
        try {
            if (GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this) != null
                    && !GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this).equals("")) {
                mEdit_PhoneNumber.setText(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this));
                mEdit_PhoneNumber.setFocusable(false);
                mEdit_PhoneNumber.setFocusableInTouchMode(false);
                mEdit_PhoneNumber.setClickable(false);
                mEdit_PhoneNumber.setKeyListener(null);
            } else {
                mEdit_PhoneNumber.setFocusable(true);
                mEdit_PhoneNumber.setFocusableInTouchMode(true);
                mEdit_PhoneNumber.setClickable(true);
                setupFouceView(mEdit_PhoneNumber);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the passwords on pause keeps them off screen when the user returns; the setText("")
     * calls also fire the watchers, which reset both icons to ic_check and clear matching.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        mEdit_PasswordLogin.setText("");
        mEdit_PasswordLogin.setHint(getString(R.string.password));

        mEdit_Password.setText("");
        mEdit_Password.setHint(getString(R.string.password));

        mEdit_ConfirmPassword.setText("");
        mEdit_ConfirmPassword.setHint(getString(R.string.confirm_password));
    }

    /**
     * Closes a wrong-login dialog left over from before the pause, so it is not shown again on
     * return.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (alertDialog != null)
        {
            if (alertDialog.isShowing())
            {
                alertDialog.dismiss();
            }
        }
    }
    //region SETUP ACTIONBAR
    public void setupActionbar()
    {
        // The up arrow is shown and enabled only when "isBack" is true, which makes this screen a
        // dead end for navigation until the flag is set.
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_back);
        if (!SharedData.getBooleanPrefs("isBack", ActivityRegister.this)) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.app_name));
    }
    //endregion
    //region EVENT ON BACK PRESS ON TOP BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item is consumed in both cases, so when "isBack" is false a tap on it does
        // nothing.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (SharedData.getBooleanPrefs("isBack", ActivityRegister.this)) finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion
    //region EVENT ON BACK PRESS
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the back key is ignored unless "isBack" is true.
        if (SharedData.getBooleanPrefs("isBack", ActivityRegister.this)) finish();
    }
    //endregion

    private void registerSHA()
    {
        // Opens the database through DatabaseFunctions, reads the package signatures, and then
        // calls startAppActivity whether or not the package lookup or the digest succeeded,
        // because both exceptions are caught and ignored.
        DatabaseFunctions.openDB(this);
        PackageInfo info;
        try {
            info =
                    getPackageManager().getPackageInfo(GlobleMethods.getPackageName(this),
                            PackageManager.GET_SIGNATURES);
            // the signature digests are computed but not kept
            for (Signature signature : info.signatures) {
                MessageDigest md;
                try {
                    md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                } catch (NoSuchAlgorithmException e) {
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        startAppActivity();
    }

    /**
     * Starts ActivityMain and finishes this screen so back does not return to it; any failure to
     * start is swallowed.
     */
    private void startAppActivity()
    {
        try {
            startActivity(new Intent(ActivityRegister.this, ActivityMain.class));
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Sign-up pre-check: takes phone, password and language, calls the CheckUser URL, and on
     * success stores the password and moves to ActivityVerification with the phone number.
     */
    public class userValidatingAPI extends AsyncTask<String, Integer, JSONObject>
    {
        ProgressDialog pd;
        /**
         * Kept on the task so onPostExecute can pass the number and password on after the
         * background call.
         */
        String PhoneNb = "";
        String passcode = "";

        /**
         * The progress dialog cannot be cancelled by back or an outside tap, so the user cannot
         * start a second request while this one runs.
         */
        @Override
        protected void onPreExecute()
        {
            try {
                pd = new ProgressDialog(ActivityRegister.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // The phone number is Uri.encode'd into the query string, while the password goes only
            // into the body map passed with the request.
            PhoneNb = params[0];
            passcode = params[1];
            String url =
                    "https://backend.example/phoneguard/Apis/CheckUser?apisource=0&packageid=com.jaldenor.safephn&platformId=1&username="
                            + Uri.encode(params[0]) + "&language=" + params[2] +
                            "&version=2&isPremium=" + GlobleMethods.isUserPremium(ActivityRegister.this) +
                            "&isOrganic=" + GlobleMethods.isOrganic(ActivityRegister.this)+
                            "&isUnlocked="+ GlobleMethods.getPremimSDK(ActivityRegister.this)+
                            "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityRegister.this) +
                            "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityRegister.this) +
                            "&model=" + GlobleMethods.getModel() +
                            "&flowName=" + GlobleMethods.getGuardName(ActivityRegister.this);
            HashMap<String, String> body = new HashMap<>();
            body.put("password", params[1]);
            JSONParser jParser = new JSONParser(ActivityRegister.this);
            CatLog.e(tag, "url : " + url);
            // onPostExecute treats a null result as a failed request.
            return jParser.getJSONFromUrl(url, 1, body);
        }

        /**
         * Success means an "Error" key equal to 0: the password is saved, ActivityVerification
         * gets viewType "1", an int tab_type of 0 and the phone number, and this screen finishes.
         * A non-zero value shows the server's "Result" text. A missing or non-numeric key throws,
         * and the catch shows the generic retrieval error, which is the same message as for a null
         * result.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            try {
                CatLog.e(tag, "AutoLoginAPI result: " + result);
                //dismiss loading dialog
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                if (result != null) {
                    try {
                        if (result.getInt("Error") == 0) {
                            GlobleMethods.savePassword(ActivityRegister.this, passcode);
                            Intent intent = new Intent(ActivityRegister.this, ActivityVerification.class);
                            intent.putExtra("viewType", "1");
                            intent.putExtra("tab_type", 0);
                            intent.putExtra("phonenumber", PhoneNb);
                            startActivity(intent);
                            finish();
                        } else {
                            GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                                    result.getString("Result"));
                        }
                    } catch (Exception e) {
                        GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                                getString(R.string.error_retrieving_user));
                    }
                } else {
                    GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                            getString(R.string.error_retrieving_user));
                }

                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //region LOGIN API
    public class LoginAPI extends AsyncTask<String, Integer, JSONObject>
    {
        /**
         * Sign-in request: the fields hold the parameters so the success dialog's listener can
         * read them after the background step.
         */
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        /**
         * Stays empty if the failure response has no "result" key, in which case the error dialog
         * has a title but an empty message.
         */
        String message = "";

        @Override
        protected void onPreExecute()
        {
            try {
                pd = new ProgressDialog(ActivityRegister.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            // Writes the activity's type field from the background thread; the success dialog
            // reads it later on the main thread.
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            String fbId = GlobleMethods.getFacebookID(ActivityRegister.this);
            // A missing Facebook id becomes an empty value, because concatenating null would put
            // the text "null" into the query.
            if (fbId == null) fbId = "";
            // The phone number is sent in the email parameter, together with the subscribed number
            // and the stored login number as separate parameters, all Uri.encode'd.
            String url = "https://backend.example/phoneguard/Apis/Login?apisource=0&packageid=com.jaldenor.safephn&platformId=1&type="
                    + type +
                    "&email=" + Uri.encode(params[0]) + "&language="
                    + lang + "&version=2&isPremium=" + GlobleMethods.isUserPremium(ActivityRegister.this) +
                    "&isOrganic=" + GlobleMethods.isOrganic(ActivityRegister.this) +
                    "&" + "status=1&FacebookID=" + fbId + "&isUnlocked="
                    + GlobleMethods.getPremimSDK(ActivityRegister.this)+
                    "&isMobSDKPremium="+ GlobleMethods.isMobSDKPremium(ActivityRegister.this)+
                    "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityRegister.this)
                    + "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityRegister.this) + "&model="
                    + GlobleMethods.getModel() +
                    "&flowName=" +
                    GlobleMethods.getGuardName(ActivityRegister.this) +
                    "&subPhoneNumber=" + Uri.encode(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this)) +
                    "&loginPhoneNumber=" + Uri.encode(GlobleMethods.getPhoneNumber(ActivityRegister.this));
            HashMap<String, String> body = new HashMap<>();
            body.put("password", params[1]);

            JSONParser jParser = new JSONParser(ActivityRegister.this);
            CatLog.e(tag, "url : " + url);
            return jParser.getJSONFromUrl(url, 1, body);
        }

        /**
         * result is final so the OK-button listener created inside can read "userId" from it.
         */
        @Override
        protected void onPostExecute(final JSONObject result)
        {
            CatLog.e(tag, "AutoLoginAPI result: " + result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }

            try {
                // This task reads lowercase "error" and "result" keys, unlike the capitalised keys
                // read by the other two tasks; a response without "error" gets the generic error
                // alert.
                if (result != null && result.has("error")) {
                    if (result.getInt("error") == 0) {
                        // Nothing is saved until OK is tapped: the listener stores the number as
                        // both the phone number and the last login number, and continues only if
                        // the response has "userId".
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(ActivityRegister.this);
                        builder.setMessage(getString(R.string.successfull_login));
                        builder.setNeutralButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        GlobleMethods.savePhoneNumber(ActivityRegister.this,
                                                phoneNumb);
                                        GlobleMethods.setLastLoginPhoneNumber(ActivityRegister.this,
                                                phoneNumb);
                                        if (result.has("userId")) {
                                            GlobleMethods.setUserSignedOur(ActivityRegister.this, false);
                                            // With from equal to 0, this screen finishes only if
                                            // an ActivityRemoteAccess instance exists; otherwise
                                            // it stays open. A sign-in while isOpenBActivity is
                                            // false goes through registerSHA to the main screen,
                                            // and every other case simply finishes.
                                            if (from == 0) {
                                                if (null != ActivityRemoteAccess.getInstance()) {
                                                    ActivityRemoteAccess.getInstance().isVerificationSuccess(true);
                                                    finish();
                                                }
                                            } else if (type.equalsIgnoreCase("signin") &&
                                                    !GlobleMethods.isOpenBActivity(ActivityRegister.this))
                                            {
                                                registerSHA();
                                            }
                                            else {
                                                CatLog.e(tag, "else");
                                                finish();
                                            }

                                        }
                                    }
                                });
                        builder.create().show();
                    }
                    else {
                        // On a rejected login, a stored phone number or a stored password sets
                        // "isBack" to false, so back and the up arrow stop closing the screen
                        // until the flag changes again.
                        try {
                            if (GlobleMethods.getPhoneNumber(ActivityRegister.this) != null && !GlobleMethods.getPhoneNumber(ActivityRegister.this).equals("")) {
                                SharedData.setBooleanPrefs("isBack", ActivityRegister.this, false);
                            }
                            if (GlobleMethods.getPassword(ActivityRegister.this) != null && !GlobleMethods.getPassword(ActivityRegister.this).equals("")) {
                                SharedData.setBooleanPrefs("isBack", ActivityRegister.this, false);
                            }
                            if (result.has("result"))
                                message = result.getString("result");
                            // alertForWrong is used here instead of the shared helper because it
                            // keeps the dialog in alertDialog for onResume to dismiss.
                            alertForWrong(ActivityRegister.this, getString(R.string.error),
                                    message);
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                            getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                        getString(R.string.something_went_wrong_please_try_later));
            }

            super.onPostExecute(result);
        }
    }
    //endregion

    public void alertForWrong(Context context, String title, String message)
    {
        // Builds a dialog that back cannot cancel, adds the title only when it is non-empty, and
        // stores it in alertDialog before showing it so onResume can close it later.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (title.length() != 0) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    //region FORGOT PASSWORD API
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject>
    {
        /**
         * Forgot-password request: takes language and cleaned phone number; no password is sent,
         * so the body passed to JSONParser is null.
         */
        ProgressDialog pd;
        String lang = "";

        @Override
        protected void onPreExecute()
        {
            try {
                pd = new ProgressDialog(ActivityRegister.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            lang = params[0];
            // A fresh random UUID per request is sent as TransactionID, so two presses with the
            // same number still carry different ids.
            String tId = UUID.randomUUID().toString();
            String url = "https://backend.example/phoneguard/Apis/ForgetPassword?apisource=0&packageid=com.jaldenor.safephn&platformId=1&phoneNumber="
                    + Uri.encode(params[1]) +
                    "&TransactionID=" + tId +
                    "&version=2&isOrganic=" + GlobleMethods.isOrganic(ActivityRegister.this)
                    + "&isPremium=" + GlobleMethods.isUserPremium(ActivityRegister.this) +
                    "&language=" + lang +
                    "&isUnlocked=" + GlobleMethods.getPremimSDK(ActivityRegister.this)+
                    "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityRegister.this) +
                    "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityRegister.this)
                    + "&model=" + GlobleMethods.getModel() +
                    "&flowName=" +
                    GlobleMethods.getGuardName(ActivityRegister.this)
                    + "&subPhoneNumber=" + Uri.encode(GlobleMethods.getSubscribePhoneNumber(ActivityRegister.this)) +
                    "&loginPhoneNumber=" + Uri.encode(GlobleMethods.getPhoneNumber(ActivityRegister.this));
            JSONParser jParser = new JSONParser(ActivityRegister.this);
            CatLog.e(tag, "url : " + url);
            return jParser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            CatLog.e(tag, "AutoLoginAPI result: " + result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }
            // When both "Error" and "Result" are present, the server's "Result" text is shown
            // under the forgot-password title whatever the "Error" value is; a response missing
            // either key gets the generic error.
            if (result != null) {
                try {
                    if (result != null && result.has("Error") && result.has("Result")) {
                        GlobleMethods.alertWithTitle(ActivityRegister.this,
                                getString(R.string.forgetpassword_title),
                                result.getString("Result"));
                    } else {
                        GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                                getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    // A JSON failure while reading "Result" is shown to the user as the
                    // no-internet message.
                    GlobleMethods.alertWithTitle(ActivityRegister.this,
                            getString(R.string.forgetpassword_title),
                            getString(R.string.no_internet_cnx_found));
                }
            } else {
                GlobleMethods.alertWithTitle(ActivityRegister.this, getString(R.string.error),
                        getString(R.string.something_went_wrong_please_try_later));
            }

            super.onPostExecute(result);
        }
    }
    //endregion
}

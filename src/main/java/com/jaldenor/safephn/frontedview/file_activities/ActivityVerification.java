/*
 * Runs a two-step phone verification screen: the user enters a phone number or receives one, asks
 * the server for a one-time code, types the code back, and a correct code leads to a call to the
 * Login endpoint with the stored password. Three AsyncTasks chain the network calls: VcodeAPI
 * requests a code (Action=OTP), VerifyOTP submits it (Action=VCODE) and on success starts Login,
 * whose success dialog saves the number and can close the activity. Intent extras choose how the
 * screen starts: "viewType" 1 sends a code at once and shows the code panel, "otp" verifies
 * immediately, and "phonenumber" is used in place of the phone field's text. A 30-second
 * CountDownTimer, held in one field, disables the resend button after each send, and a static
 * field exposes the live instance.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.JSONParser;
import com.jaldenor.safephn.major_files.SharedData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers as the GoogleApiClient callback and failure listener for the client built in
 * setupHintNumber; all three callback bodies are empty.
 */
public class ActivityVerification extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private String tag = ActivityVerification.class.getSimpleName();
    private Context mContext;
    private LinearLayout mLayoutSendVerification;
    private TextView mTextViewEnterVerificationText;
    private EditText mEditTextCode, mEditTextPhoneNumber;
    private Button mButtonReSend, mbuttonverify, mbuttonsend;
    private TextView mTimeCounter;
    private TextView mTextViewWrongNumber;
    private LinearLayout mLayoutVerify;
    /**
     * Copied from the "tab_type" extra in onCreate and passed on unchanged when "wrong number"
     * restarts the screen; it stays 0 when the extra is absent.
     */
    public int mTabType = 0;
    /**
     * Both manager and handler are set in setupHintNumber and used only by showKeyboard, so
     * showKeyboard must not run before onCreate has called setupHintNumber.
     */
    private InputMethodManager manager;
    private Handler handler;
    /**
     * The countdown running, if any: a new one replaces it, and it stops with this screen.
     */
    private CountDownTimer mCountDownTimer;
    static final int KEYBOARD_DELAY_MS = 250;
    /**
     * Request code that onActivityResult matches to pick up a phone-number hint Credential.
     */
    private static final int REQ_HINT = 1999;
    /**
     * Set in onCreate and returned by getInstance. It holds the most recently created instance
     * until that one is destroyed.
     */
    public static ActivityVerification sActivityVerification;
    /**
     * Number from the "phonenumber" extra; when it is non-null and non-empty, resend and verify
     * send it instead of the text in the phone field.
     */
    public String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Applied before setContentView so the layout inflates with the saved language's
            // resources.
            setLocale();
            setContentView(R.layout.activity_verification);
            // Published before the views are set up, so getInstance returns this screen from here
            // until onDestroy clears it.
            sActivityVerification = this;
            mContext = this;
            setupActionbar();
            setupHintNumber();
            initGloble();
            // With an "otp" extra the code is checked at once against the stored phone number, not
            // against the "phonenumber" extra or the field.
            if (getIntent().hasExtra("otp")){
                new VerifyOTP().execute(GlobleMethods.getPhoneNumber(mContext),getIntent().getExtras().getString("otp"));
            }
            // Read after initGloble, but the listeners built there read mTabType only when
            // clicked, by which time it is set.
            if (getIntent().hasExtra("tab_type")) {
                mTabType = getIntent().getIntExtra("tab_type", 0);
            }
        } catch (NumberFormatException nex) {
            nex.printStackTrace();
        }
    }

    /**
     * A saved language becomes the default Locale and is applied to the base resources. With none
     * saved, the current default's Locale.toString (for example "en_US") is saved, so later
     * launches take the first branch. Any exception is swallowed and the system locale stays.
     */
    private void setLocale() {
        try {
            String language = GlobleMethods.getLang(this);
            CatLog.e(tag, "setLocale: language: " + language);
            if (language != null && language.length() > 0) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                language = Locale.getDefault().toString();
                GlobleMethods.saveLang(this, language);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle, with
     * this activity as the connection-failure listener. The method also creates the Handler and
     * InputMethodManager that showKeyboard needs.
     */
    public void setupHintNumber() {
        new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        handler = new Handler();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from writing to the views after the screen is gone.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        // Cleared only if it still points here, so a newer instance that has already published
        // itself stays visible through getInstance.
        if (sActivityVerification == this) sActivityVerification = null;
        super.onDestroy();
    }

    /**
     * Reads the number extra, binds the views, picks the starting panel from "viewType", and wires
     * the send, resend, verify and wrong-number clicks. The switch to the code panel happens
     * either here (viewType 1) or in VcodeAPI.onPostExecute when the server answers with Error 0.
     */
    private void initGloble() {
        try {
            if (getIntent().hasExtra("phonenumber")) {
                phoneNumber = getIntent().getStringExtra("phonenumber");
            }
        } catch (Exception e) {

        }
        mLayoutSendVerification = findViewById(R.id.layout_send_verification_view);
        mLayoutVerify = findViewById(R.id.layout_onVerification);
        mTimeCounter = findViewById(R.id.textview_time_counter);
        mTextViewEnterVerificationText = findViewById(R.id.text_enter_verification);
        mTextViewWrongNumber = findViewById(R.id.text_wrong_number);
        mEditTextPhoneNumber = findViewById(R.id.edittext_phoneNo);
        mEditTextCode = findViewById(R.id.edittext_code_view);
        mbuttonverify = findViewById(R.id.button_verify_view);
        mbuttonsend = findViewById(R.id.button_ok);
        mButtonReSend = findViewById(R.id.button_resend);

        // "viewType" is read as a string extra and parsed as an int. Only 1 sends a code
        // immediately and shows the code panel. Any other number, a missing extra, or a
        // non-numeric or null string (NumberFormatException, caught below) shows the phone-entry
        // panel.
        if (getIntent().hasExtra("viewType")) {
            try {
                int viewType = Integer.parseInt(getIntent().getStringExtra("viewType"));
                if (viewType == 1) {
                    try {
                        // The "phonenumber" extra wins; otherwise the field is filled from the
                        // stored number and its trimmed text is sent.
                        if (phoneNumber!=null && !phoneNumber.isEmpty()){
                            mEditTextPhoneNumber.setText(phoneNumber);
                            new VcodeAPI().execute(phoneNumber);
                        }else {
                            mEditTextPhoneNumber.setText(GlobleMethods.getPhoneNumber(mContext));
                            new VcodeAPI().execute(mEditTextPhoneNumber.getText().toString().trim());
                        }
                    } catch (Exception ex){
                    }
                    // Unlike the send button, this path shows the code panel before the server
                    // replies.
                    mLayoutSendVerification.setVisibility(View.GONE);
                    mLayoutVerify.setVisibility(View.VISIBLE);
                    mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) +" "+ mEditTextPhoneNumber.getText().toString() + " .");
                    // 30-second countdown in 1-second ticks. Each tick formats the whole seconds
                    // left, for example 9400 ms gives 9 and "00:09" and 25000 ms gives "00:25",
                    // and keeps resend disabled until onFinish clears the label and enables the
                    // button.
                    mCountDownTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long seconds = millisUntilFinished / 1000;
                            if (seconds<10){
                                mTimeCounter.setText("00:" + "0"+seconds);
                            }else {
                                mTimeCounter.setText("00:" + seconds);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);
                        }
                    }.start();
                } else {
                    mLayoutSendVerification.setVisibility(View.VISIBLE);
                    mLayoutVerify.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                mLayoutSendVerification.setVisibility(View.VISIBLE);
                mLayoutVerify.setVisibility(View.GONE);
            }
        } else {
            mLayoutSendVerification.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
        }
        mbuttonsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a connection and a non-empty trimmed number; otherwise a toast or a field
                // error is shown and nothing is sent.
                if (GlobleMethods.isOnline(ActivityVerification.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length()>0){
                        // The panel switches only when VcodeAPI gets Error 0, but the countdown
                        // below starts as soon as the request is sent, whatever the reply.
                        new VcodeAPI().execute(mEditTextPhoneNumber.getText().toString().trim());
                        // The running countdown is cancelled first so that two timers never update
                        // the label and the button at once.
                        if (mCountDownTimer != null) mCountDownTimer.cancel();
                        mCountDownTimer = new CountDownTimer(30000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                long seconds = millisUntilFinished / 1000;
                                if (seconds<10){
                                    mTimeCounter.setText("00:" + "0"+seconds);
                                }else {
                                    mTimeCounter.setText("00:" + seconds);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);
                            }
                        }.start();
                    }else {
                        // The field's hint doubles as the error text; getHint must not be null
                        // here.
                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString()+"");
                    }
                } else {
                    Toast.makeText(ActivityVerification.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleMethods.isOnline(ActivityVerification.this)) {
                    // Resend sends the "phonenumber" extra if set, else the trimmed phone field
                    // text, then restarts the 30-second countdown the same way send does.
                    if (phoneNumber!=null && !phoneNumber.isEmpty()){
                        CatLog.e(tag,"phone number :"+phoneNumber);
                        new VcodeAPI().execute(phoneNumber);
                    }else {
                        CatLog.e(tag,"utlity phone number :"+GlobleMethods.getPhoneNumber(mContext));
                        new VcodeAPI().execute(mEditTextPhoneNumber.getText().toString().trim());
                    }
                    if (mCountDownTimer != null) mCountDownTimer.cancel();
                    mCountDownTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long seconds = millisUntilFinished / 1000;
                            if (seconds<10){
                                mTimeCounter.setText("00:" + "0"+seconds);
                            }else {
                                mTimeCounter.setText("00:" + seconds);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);
                        }
                    }.start();
                } else {
                    Toast.makeText(ActivityVerification.this, getResources().getString(R.string.no_internet_cnx_found) + "", Toast.LENGTH_LONG).show();
                }
            }
        });

        mbuttonverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleMethods.isOnline(ActivityVerification.this)) {
                    if (mEditTextCode.getText().toString().trim().length()>0){
                        // The code goes with the "phonenumber" extra if it is set, else with the
                        // trimmed phone field; an empty code only sets a field error.
                        if (phoneNumber!=null && !phoneNumber.isEmpty()) {
                            CatLog.e(tag,"phonenumber; "+phoneNumber);
                            new VerifyOTP().execute(phoneNumber,mEditTextCode.getText().toString().trim());
                        } else {
                            new VerifyOTP().execute(
                                    mEditTextPhoneNumber.getText().toString().trim(),
                                    mEditTextCode.getText().toString().trim());
                        }
                    }else {
                        mEditTextCode.setError(mEditTextCode.getHint().toString()+"");
                    }
                } else {
                    Toast.makeText(ActivityVerification.this, getResources().getString(R.string.no_internet_cnx_found) + "", Toast.LENGTH_LONG).show();
                }
            }
        });
        mEditTextPhoneNumber.setEnabled(true);
        mEditTextPhoneNumber.requestFocus();
        mTextViewWrongNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts this screen without "viewType" or "phonenumber", so initGloble shows
                // the phone-entry panel with no number override; "tab_type" carries the current
                // tab across.
                Intent intent_v = new Intent(ActivityVerification.this, ActivityVerification.class);
                intent_v.putExtra("flag", 1);
                intent_v.putExtra("tab_type", mTabType);
                startActivity(intent_v);
                finish();
            }
        });
    }

    /**
     * Submits a phone number (params[0]) and the typed code (params[1]) with Action=VCODE behind a
     * non-cancelable progress dialog. A JSON reply whose "Error" is 0 starts Login for the same
     * number with the stored password and the "signup" type. Any other "Error" shows the server's
     * "Result" text; a missing key, a null result or a parse failure shows the generic alert.
     */
    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * This task's own copy of params[0], kept for onPostExecute; it shadows the activity field
         * of the same name.
         */
        String phoneNumber = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Dialog errors are swallowed so that a failing dialog does not stop the request.
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            phoneNumber = params[0];
            JSONParser jsonParser = new JSONParser(ActivityVerification.this);
            String lang = GlobleMethods.getLang(ActivityVerification.this);
            // The code is encoded once and reused, so the masking below finds exactly the
            // substring that went into the URL.
            String encodedPincode = encodeQueryValue(params[1]);
            String url = "https://api.example/phoneguard/Apis/"
                    + "InAppPhoneNumberVerification?apisource=0&packageid="
                    + "com.jaldenor.safephn" + "&platformId=" + "1"
                    + "&MSISDN=" + encodeQueryValue(params[0]) + "&Action=VCODE&pincode=" + encodedPincode + "&language=" + encodeQueryValue(lang)
                    + "&version=" + "2"
                    + "&isPremium=" + GlobleMethods.isUserPremium(ActivityVerification.this)
                    + "&isOrganic=" + GlobleMethods.isOrganic(ActivityVerification.this)
                    + "&isUnlocked=" + GlobleMethods.getPremimSDK(ActivityVerification.this)
                    + "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityVerification.this)
                    + "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityVerification.this)
                    + "&model=" + GlobleMethods.getModel()
                    + "&flowName=" + GlobleMethods.getGuardName(ActivityVerification.this);
            // Only the code is masked. The pattern includes the trailing "&", which matches
            // because "&language=" always follows the pincode value; for example the code "12 34"
            // encodes to "12+34", so "&pincode=12+34&" becomes "&pincode=***&".
            CatLog.e("Verification", "url : " + url.replace("&pincode=" + encodedPincode + "&", "&pincode=***&"));
            // The result, which may be null, is handled on the UI thread in onPostExecute.
            return jsonParser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            CatLog.e(tag, "onPost Result :" + result);
            try {
                // The dialog is dismissed before the result is handled, so the alerts below are
                // not covered by it.
                if (null != pd)
                    if (pd.isShowing())
                        pd.dismiss();
            } catch (Exception e) {
            }
            try {
                if (null != result) {
                    // This endpoint's status key is "Error" with a capital E and its message key
                    // is "Result"; Login reads lower-case keys.
                    if (result.has("Error")) {
                        if (result.getInt("Error") == 0) {
                            String lang = GlobleMethods.getLang(ActivityVerification.this);
                            // Login runs only after a verified code and uses the number this task
                            // submitted, not the activity's field.
                            new Login().execute(phoneNumber, GlobleMethods.getPassword(ActivityVerification.this), lang, "signup");
                        } else {
                            GlobleMethods.alertWithTitle(mContext, "", result.getString("Result"));
                        }
                    } else {
                        GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }

    /**
     * Asks the server to send a code to params[0] with Action=OTP. When "Error" is 0 it swaps to
     * the code panel and repeats the phone field's text in the prompt; otherwise it shows the
     * server's "Result" text or the generic alert.
     */
    public class VcodeAPI extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(ActivityVerification.this);
            String lang = GlobleMethods.getLang(ActivityVerification.this);
            String url = "https://api.example/phoneguard/Apis/"
                    + "InAppPhoneNumberVerification?apisource=0&packageid="
                    + "com.jaldenor.safephn" + "&platformId=" + "1" + "&MSISDN=" + encodeQueryValue(params[0])
                    + "&Action=OTP&language=" + encodeQueryValue(lang) + "&version=" + "2"
                    + "&isPremium=" + GlobleMethods.isUserPremium(ActivityVerification.this)
                    + "&isOrganic=" + GlobleMethods.isOrganic(ActivityVerification.this)
                    + "&isUnlocked=" + GlobleMethods.getPremimSDK(ActivityVerification.this)
                    + "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityVerification.this)
                    + "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityVerification.this)
                    + "&model=" + GlobleMethods.getModel()
                    + "&flowName=" + GlobleMethods.getGuardName(ActivityVerification.this);
            CatLog.e("VcodeAPI", "url : " + url);
            return jsonParser.getJSONFromUrl(url, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                if (null != pd)
                    if (pd.isShowing())
                        pd.dismiss();
            } catch (Exception e) {
            }
            try {
                if (null != result) {
                    if (result.has("Error")) {
                        if (result.getInt("Error") == 0) {
                            mLayoutSendVerification.setVisibility(View.GONE);
                            mLayoutVerify.setVisibility(View.VISIBLE);
                            // The prompt shows the phone field's text, which can differ from the
                            // number that was sent when the "phonenumber" extra was used.
                            mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) +" "+ mEditTextPhoneNumber.getText().toString() + " .");
                        } else {
                            // A missing "Result" key throws JSONException, which is caught below
                            // and falls back to the generic alert.
                            GlobleMethods.alertWithTitle(mContext, "", result.getString("Result") + "");
                        }
                    } else {
                        GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                GlobleMethods.alertWithTitle(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }

    /**
     * Takes phone number, password, language and type in that order. The number goes in the URL's
     * "email" parameter and the password in the body map. A reply with lower-case "error" 0 shows
     * a success dialog; any other value shows the server's message through alertForWrong.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "", passcode = "", lang = "", type = "";

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(ActivityVerification.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(final String... params) {
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            String faceBookID = GlobleMethods.getFacebookID(ActivityVerification.this);
            // A missing Facebook ID is sent as an empty parameter rather than passing null, which
            // encodeQueryValue would turn into the text "null".
            if (null == faceBookID) {
                faceBookID = "";
            }
            String url = "https://api.example/phoneguard/Apis/" + "Login?apisource=0&packageid=" + "com.jaldenor.safephn"
                    + "&platformId=" + "1" + "&type=" + encodeQueryValue(type) + "&email=" + encodeQueryValue(params[0])
                    + "&language=" + encodeQueryValue(params[2])
                    + "&version=" + "2" + "&isPremium=" + GlobleMethods.isUserPremium(ActivityVerification.this)
                    + "&isOrganic=" + GlobleMethods.isOrganic(ActivityVerification.this)
                    + "&status=1&FacebookID=" + encodeQueryValue(faceBookID)
                    + "&isUnlocked=" + GlobleMethods.getPremimSDK(ActivityVerification.this)
                    + "&isMobSDKPremium=" + GlobleMethods.isMobSDKPremium(ActivityVerification.this)
                    + "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityVerification.this)
                    + "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityVerification.this)
                    + "&model=" + GlobleMethods.getModel()
                    + "&flowName=" + GlobleMethods.getGuardName(ActivityVerification.this)
                    + "&subPhoneNumber=" + encodeQueryValue(GlobleMethods.getSubscribePhoneNumber(ActivityVerification.this))
                    + "&loginPhoneNumber=" + encodeQueryValue(GlobleMethods.getPhoneNumber(ActivityVerification.this));
            // The password goes in the request body, so it stays out of the URL and the log
            HashMap<String, String> body = new HashMap<>();
            body.put("password", params[1]);
            JSONParser parser = new JSONParser(ActivityVerification.this);
            CatLog.e(tag, "url : " + url);
            return parser.getJSONFromUrl(url, 1, body);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            CatLog.e(tag, "AutoLoginAPI result: " + result);
            try {
                if (null != pd)
                    if (pd.isShowing())
                        pd.dismiss();
            } catch (Exception e) {
            }
            if (null != result) {
                try {
                    // The status key here is lower-case "error"; a reply without it gets the
                    // generic alert.
                    if (result != null && result.has("error")) {
                        if (result.getInt("error") == 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityVerification.this);
                            alertDialogBuilder.setMessage(getString(R.string.successfull_login));
                            alertDialogBuilder.setNeutralButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The number is saved only when the user taps OK, not
                                            // when the reply arrives.
                                            GlobleMethods.savePhoneNumber(ActivityVerification.this, phoneNumb);
                                            GlobleMethods.setLastLoginPhoneNumber(ActivityVerification.this, phoneNumb);
                                            // The signed-out flag is cleared and the activity
                                            // finishes only if the reply has "userId"; otherwise
                                            // the dialog closes and the screen stays open. A
                                            // "userId" that is not an integer is ignored.
                                            if (result.has("userId")) {
                                                try {
                                                    result.getInt("userId");
                                                } catch (JSONException e) {
                                                }
                                                GlobleMethods.setUserSignedOur(ActivityVerification.this, false);
                                                finish();
                                            }
                                        }
                                    });
                            alertDialogBuilder.create().show();
                        } else {
                            String message = "";
                            // If a non-empty phone number or a non-empty password is stored, the
                            // "isBack" preference is set to false; both checks write the same
                            // value.
                            if (null != GlobleMethods.getPhoneNumber(ActivityVerification.this)) {
                                if (!GlobleMethods.getPhoneNumber(ActivityVerification.this).equals("")) {
                                    SharedData.setBooleanPrefs("isBack", ActivityVerification.this, false);
                                }
                            }
                            if (null != GlobleMethods.getPassword(ActivityVerification.this)) {
                                if (!GlobleMethods.getPassword(ActivityVerification.this).equals("")) {
                                    SharedData.setBooleanPrefs("isBack", ActivityVerification.this, false);
                                }
                            }
                            // The message comes from "errordescription", then from "result", else
                            // stays empty, so the alert may show only its title.
                            if (result.has("errordescription") && !result.isNull("errordescription")) {
                                message = result.getString("errordescription");
                            } else if (result.has("result") && !result.isNull("result")) {
                                message = result.getString("result");
                            }
                            alertForWrong(ActivityVerification.this, getString(R.string.error), "" + message);
                        }
                    } else {
                        GlobleMethods.alertWithTitle(ActivityVerification.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    GlobleMethods.alertWithTitle(ActivityVerification.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                // A null result gets its own message, distinct from the parse-failure alerts
                // above.
                GlobleMethods.alertWithTitle(ActivityVerification.this, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * getSupportActionBar must return non-null here, so the theme has to provide an action bar or
     * onCreate throws.
     */
    public void setupActionbar() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Returns null before any instance runs onCreate and after the published instance is
     * destroyed.
     */
    public static ActivityVerification getInstance() {
        return sActivityVerification;
    }

    /**
     * String.valueOf turns null into the text "null", which is then encoded. Java always supports
     * UTF-8, so the raw-text fallback is not reached in practice. Example: "+1 555" becomes
     * "%2B1+555".
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the hint request is handled here; every result is still passed to super.
        if (requestCode == REQ_HINT) {
            // With RESULT_OK, data and its Credential must be non-null. The Credential ID holds
            // the phone number; for example "+1 555-0100" becomes "15550100". A cancelled pick or
            // a null ID puts the keyboard on the field for manual entry instead.
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (null != credential.getId()) {
                    // Strip formatting characters from the picked number
                    String number = credential.getId();
                    if (number.contains("+")) {
                        number = number.replace("+", "");
                    }
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    mEditTextPhoneNumber.setText(number);
                } else {
                    showKeyboard(mEditTextPhoneNumber);
                }
            } else {
                showKeyboard(mEditTextPhoneNumber);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted KEYBOARD_DELAY_MS (250) ms later so the focus request runs after the current UI work.
     */
    public void showKeyboard(final EditText view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
                // decline to show it.
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, KEYBOARD_DELAY_MS);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item runs the default back handling and then calls finish().
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The title is set only when it is non-empty. The dialog cannot be cancelled by back or by a
     * touch outside it, only closed with OK.
     */
    public void alertForWrong(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title.length() != 0)
            builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNeutralButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Registered in setupHintNumber as the enableAutoManage failure listener; a failed connection
     * does nothing here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}

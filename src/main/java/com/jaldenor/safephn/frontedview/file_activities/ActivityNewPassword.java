/*
 * Unlock screen with a digit pad, shown over a protected package named in the launching intent.
 * onCreate finishes the app's own open screens when the protected package is another app, then
 * builds the pad. When the stored lock type is 1, it also starts a pattern check over the pad.
 * Each digit press goes through setEditText, which compares the typed digits with the stored PIN,
 * or with the backup PIN when "Forget_password" is set. A match saves the PIN as the lock, reopens
 * the protected package and finishes. The reset link sends the stored secret to a remote endpoint
 * through RestPasswordAPI, which shows a progress dialog while it waits.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.JSONParser;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tallavo.prtnl.lckrpg.LockPatternActivity;

@SuppressLint("SetTextI18n")
public class ActivityNewPassword extends AppCompatActivity {

    /**
     * Digits typed so far. It is cleared in initGlobal, grows one character per key in setEditText
     * and shrinks in buttonClick.
     */
    private String mPassword = "";
    private static final String tag = "ActivityNewPassword";
    private RelativeLayout mLayoutMain;
    private TextView mTextViewResetPassword;
    private EditText edittextPassword;
    /**
     * Request code that onActivityResult uses to pick out the result of the pattern check.
     */
    private static final int REQ_ENTER_PATTERN = 894;
	/**
	 * Package being unlocked, read from the intent extra in getIntentValue; it stays null when
	 * that extra is absent.
	 */
	private String packageName;
    /**
     * Progress dialog owned by RestPasswordAPI; hidePD dismisses it after the request and again in
     * onDestroy.
     */
    private ProgressDialog pd;
    private Button mButtonErase;
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy, so
     * getInstance may return null.
     */
    public static ActivityNewPassword passwordActivity;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GlobleMethods.setLanguage(ActivityNewPassword.this);
        }

        setContentView(R.layout.activity_password_new);

        passwordActivity = this;

        mLayoutMain = findViewById(R.id.lnr_layout_main);

        // mLayoutMain has to be found before the fade-in starts on it.
        runFadeInAnimation();

        getIntentValue();

        try {
            // Database open failures are ignored here; the reset link opens the database again
            // before it uses it.
            DatabaseFunctions.openDB(this);
        } catch (Exception ignored) {
        }

        // The lock type comes from "Type": save_passwordPreferences writes 0 for a PIN, and the
        // pattern path in ActivityPasswordRegister writes 1.
        int type = SharedData.getIntPref("Type", ActivityNewPassword.this);
        if(getIntent().hasExtra("Forget_password"))
            initGlobal();
        else if (type == 1) {
            // the PIN pad shows behind the pattern check and stays after a failed or cancelled one
            initGlobal();
            // The pattern result comes back through onActivityResult under REQ_ENTER_PATTERN.
            startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, ActivityNewPassword.this, LockPatternActivity.class), REQ_ENTER_PATTERN);
        } else {
            initGlobal();
        }
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception ignored) {
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public static ActivityNewPassword getInstance() {
        return passwordActivity;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus){
            // Whenever the window loses focus, this broadcast asks the system to close its dialogs
            // and panels over the screen.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    protected void onDestroy() {
        hidePD();
        // The static handle is cleared only when it still points here, so a newer instance that
        // already set it keeps its handle.
        if (passwordActivity == this) {
            passwordActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of closing the lock and showing the
        // protected package. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchMain();
            return true;
        }
        return false;
    }

    private void getIntentValue() {
        try {
            Intent intent = getIntent();
            // With no protected-package extra, packageName stays null and no screens are finished.
            if (intent.hasExtra(CommanVar.PROTECTED_PACKAGE_NAME)) {
                packageName = getIntent().getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME);

                // When the locked package is another app, any live instance of the app's own
                // screens is finished, so they do not stay in the back stack under that app.
                if(!packageName.equals(GlobleMethods.getPackageName(this))) {
                    ActivityMain activityMain = ActivityMain.getInstance();
                    if(activityMain!=null)
                        activityMain.finish();
                    ActivitySplash activitySplash = ActivitySplash.getInstance();
                    if(activitySplash!=null)
                        activitySplash.finish();
                    ActivityProfile activityProfile = ActivityProfile.getInstance();
                    if(activityProfile!=null)
                        activityProfile.finish();
                    ActivityTimer activityTimer = ActivityTimer.getInstance();
                    if(activityTimer!=null)
                        activityTimer.finish();
                    ActivityRemoteAccess activityRemoteAccess = ActivityRemoteAccess.getInstance();
                    if(activityRemoteAccess!=null)
                        activityRemoteAccess.finish();
                    ActivitySettings activitySettings = ActivitySettings.getInstance();
                    if(activitySettings!=null)
                        activitySettings.finish();
                    ActivityShake activityShake = ActivityShake.getInstance();
                    if(activityShake!=null)
                        activityShake.finish();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void runFadeInAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_fade_in);
        // reset and clearAnimation make the fade run from its start even if an animation is
        // already on the layout.
        animation.reset();
        mLayoutMain.clearAnimation();
        mLayoutMain.startAnimation(animation);
    }

    /************Initialize all variable in the class**************/
    private void initGlobal() {
        mButtonErase = findViewById(R.id.button_erase);
        mTextViewResetPassword = findViewById(R.id.text_forgetpassword);
        edittextPassword = findViewById(R.id.edittext_password);
        // Each call starts the typed PIN from empty.
        mPassword="";

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        edittextPassword.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The erase button is visible only while the field holds text, e.g. visible after "7"
            // and invisible again after erasing it.
            public void afterTextChanged(Editable s) {
                String password = edittextPassword.getText().toString();
                boolean isPasswordNotEmpty = password.length() > 0;
                mButtonErase.setVisibility(isPasswordNotEmpty ? View.VISIBLE : View.INVISIBLE);
            }
        });

        edittextPassword.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Tapping the field hides the soft keyboard, so
                                                    // digits come only from the on-screen pad.
                                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                }
                                            });

        mTextViewResetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (GlobleMethods.isOnline(ActivityNewPassword.this)) {
                    DatabaseFunctions.openDB(ActivityNewPassword.this);
                    String strPassword;
                    // A PIN user (Type 0) has the PIN in "locker". Any other type, such as a
                    // pattern user, has "locker" holding the pattern, so the backup PIN is sent
                    // instead.
                    if (SharedData.getIntPref("Type", ActivityNewPassword.this) == 0)
                        strPassword = SharedData.getStringPrefs("locker", ActivityNewPassword.this);
                    else
                        strPassword = SharedData.getStringPrefs("backuppassword", ActivityNewPassword.this);

                    // The value from GlobleMethods.getPhoneNumber is passed as the first argument
                    // and sent as the "email" query parameter.
                    String recoverEmail = GlobleMethods.getPhoneNumber(ActivityNewPassword.this);
                    new RestPasswordAPI().execute(recoverEmail, strPassword);
                } else
                    GlobleMethods.alertDialog(ActivityNewPassword.this, getString(R.string.no_internet_connection));
            }
        });
    }
    /**
     * Adds one digit and checks for a match after every key, so there is no submit step. For
     * example, with "1234" stored, the presses 1, 2, 3 do nothing and the press of 4 unlocks. The
     * field is reset with the full text, and the cursor is moved to the end.
     */
    public void setEditText(String number) {
        mPassword = mPassword + number;
        edittextPassword.setText("" + mPassword);
        edittextPassword.setSelection(edittextPassword.getText().length());

        String strBackUpPassword;
        // In the forgotten-password flow the typed digits are checked against the backup PIN, not
        // the current lock.
        if (getIntent().hasExtra("Forget_password")) {
            strBackUpPassword = SharedData.getStringPrefs("backuppassword", ActivityNewPassword.this);
        }else {
            strBackUpPassword = SharedData.getStringPrefs("locker", this);
        }
        if (strBackUpPassword.equals(mPassword)) {
            // A match always stores the matched PIN as the lock with type 0. In the
            // forgotten-password flow this switches a pattern lock back to a PIN lock.
            save_passwordPreferences(strBackUpPassword,0);
            /*update password*/
            DatabaseFunctions.setPassword(""+ getString(R.string.app_name),GlobleMethods.getPackageName(this),strBackUpPassword,2);
            GlobleMethods.saveSecureDone(ActivityNewPassword.this,true);

            // The launch flags bring an existing task of the protected app to the front instead of
            // stacking a new copy. A null launch intent (no launcher entry) opens nothing.
            if(!packageName.equals(GlobleMethods.getPackageName(this))) {
                Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (mIntent != null) {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
            }
            // A static flag on ActivityMain is set before finishing, for that screen to read.
            ActivityMain.isPatternLock = true;
            finish();
        }
    }


    /**
     * Records a successful unlock. It stores the last package, the new lock and its type, resets
     * "Attempts" to "3" and saves the time in whole seconds, e.g. 1700000000123 ms becomes
     * 1700000000.
     */
    public void save_passwordPreferences(String pass,int type) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis);
        SharedData.setStringPrefs("LastPackage", ActivityNewPassword.this, packageName);
        SharedData.setStringPrefs("locker", ActivityNewPassword.this, pass);

        SharedData.setIntPref("Type", ActivityNewPassword.this, type);
        SharedData.setStringPrefs("Attempts", ActivityNewPassword.this, "3");

        DatabaseFunctions.saveDefaultLock("" + getString(R.string.app_name), GlobleMethods.getPackageName(this), 1);
        SharedData.setLongPref("LastTime", ActivityNewPassword.this, lastTime);
    }

    @SuppressLint("NonConstantResourceId")
    public void buttonClick(View v) {
        // Each digit button appends its digit, and button_erase, button_x and button_v all delete
        // one character. Ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.button_one:
                setEditText("1");
                break;
            case R.id.button_two:
                setEditText("2");
                break;
            case R.id.button_three:
                setEditText("3");
                break;

            case R.id.button_four:
                setEditText("4");
                break;
            case R.id.button_five:
                setEditText("5");
                break;
            case R.id.button_six:
                setEditText("6");
                break;

            case R.id.button_sevan:
                setEditText("7");
                break;
            case R.id.button_eight:
                setEditText("8");
                break;
            case R.id.button_nine:
                setEditText("9");
                break;

            case R.id.button_zero:
                setEditText("0");
                break;

            case R.id.button_erase:
                // Checking for an empty string first keeps removeLastChar from getting an empty
                // string, where substring would throw.
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText(""+mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            case R.id.button_x:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText(""+mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            case R.id.button_v:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText(""+mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            default:
                break;
        }
    }

    private static String removeLastChar(String s) {
        // Precondition: s is not empty. For example, "123" becomes "12".
        return s.substring(0, s.length() - 1);
    }


	 private void launchMain()
    {
        // Starts the home screen as a new task, leaving this screen in the background.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ENTER_PATTERN) {
            switch (resultCode) {
                case RESULT_OK:
                    // A matching pattern marks the package in the database (updateShowedLock with
                    // 0) and closes the screen, without using the PIN pad.
                    DatabaseFunctions.updateShowedLock(packageName, 0);
                    finish();
                    break;
                // Cancelling the pattern sends the user home and leaves the PIN pad behind the
                // home screen.
                case RESULT_CANCELED:
                    launchMain();
                    break;
                case LockPatternActivity.RESULT_FAILED:
                    // pattern comparison failed
                    int retry = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT,0);
                    // The message appears only when the retry count returned equals the library's
                    // maximum; earlier failures show nothing and leave the PIN pad up.
                    if (retry == LockPatternActivity.MAX_RETRIES) {
                        Toast.makeText(ActivityNewPassword.this,getString(R.string.wrong_pattern_try_later),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    /**
     * Each call runs execute(phone value, secret). The progress dialog goes up on the UI thread,
     * the request runs in the background and the answer is handled back on the UI thread.
     */
    public class RestPasswordAPI extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(ActivityNewPassword.this);
                pd.setMessage(getString(R.string.please_wait));
                // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
                // or onDestroy hides it.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception ignored) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                String protocol = "https://";
                String cloudfrontUrl = "cdn.example" + "/phoneguard";
                String URL="/Apis/restorepincode?";
                URL = URL+"apisource="+0;
                URL = URL+"&packageid="+"com.jaldenor.safephn";
                URL = URL+"&platformId="+1;
                // Both user values are URL-encoded, so characters such as '@' or '+' survive in
                // the query string.
                URL = URL+"&email="+Uri.encode(strings[0]);
                URL = URL+"&pincode="+Uri.encode(strings[1]);
                URL = URL+"&version="+2;
                URL = URL+"&language="+GlobleMethods.getLang(ActivityNewPassword.this);
                URL = URL+"&isOrganic="+GlobleMethods.isOrganic(ActivityNewPassword.this);
                URL = URL+"&isPremium="+GlobleMethods.isUserPremium(ActivityNewPassword.this);
                URL = URL+"&isUnlocked="+GlobleMethods.getPremimSDK(ActivityNewPassword.this);
                URL = URL+"&deviceId="+GlobleMethods.getDeviceIdFromDevice(ActivityNewPassword.this);
                URL = URL+"&gpsAdid="+GlobleMethods.getAdvertisingID(ActivityNewPassword.this);
                URL = URL+"&model="+GlobleMethods.getModel();
                URL = URL+"&flowName="+GlobleMethods.getGuardName(ActivityNewPassword.this);
                JSONParser jsonParser=new JSONParser(ActivityNewPassword.this);
                // Endpoint path plus the query built above, with the device, account and language
                // fields taken from GlobleMethods.
                String fullUrl = protocol + cloudfrontUrl + URL;
                // the query is left out of the log, it carries the email and pincode
                CatLog.e(tag, "url :" + protocol + cloudfrontUrl + "/Apis/restorepincode");
                // Any exception while building or sending the request leads to null, which
                // onPostExecute reports as a general problem.
                return jsonParser.getJSONFromUrl(fullUrl, 1, null);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                hidePD();
            } catch (Exception ignored) {
            }
            try {
                if (jsonObject != null) {
                    // Only a response with an "Error" key shows a message, and that message is the
                    // server's "Result" text. A response without "Error" shows nothing.
                    if (jsonObject.has("Error")) {
                        try {
                            GlobleMethods.alertDialog(ActivityNewPassword.this,jsonObject.getString("Result"));
                        } catch (JSONException ignored) {
                        }
                    }
                } else {
                    GlobleMethods.alertDialog(ActivityNewPassword.this,getString(R.string.problem_try_later));
                }
            } catch (Exception e) {
                CatLog.e(tag, "JSONException: " + e.toString());
            }
            super.onPostExecute(jsonObject);
        }
    }


    /**
     * Dismisses the dialog only if it was created and is still showing, so calling it more than
     * once, or before any request, does nothing.
     */
    private void hidePD(){
        if(pd!=null){
            if(pd.isShowing()){
                pd.dismiss();
            }
        }
    }
}

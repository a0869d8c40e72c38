/*
 * Shows the remote-access screen, whose checkbox lets a premium, active user switch remote control
 * of the phone on or off through a server request. A tap on the box runs a chain of checks:
 * network, premium, active account, overlay, accessibility, device admin, notification policy
 * access and the app lock pattern. The first check that fails unticks the box and sends the user
 * to fix it. When every check passes, remoteaccessapi sends the phone number with an enable or
 * disable status. Only its onPostExecute sets the shared "RemoteAccess" preference to true, and
 * setRemoteAccess reads that preference to restore the box. Missing login goes to
 * ActivityRegister, and runtime permission results come back through onRequestPermissionsResult
 * into giveAccess.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_interfaces.PinInterface;
import com.jaldenor.safephn.files_interfaces.VcodeCheckingInterface;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.JSONParser;
import com.jaldenor.safephn.major_files.SharedData;
import com.jaldenor.safephn.safereceiver.DAReceiver;

import org.json.JSONObject;

/**
 * Activity behind the remote-access screen; it also receives PIN and verification-code callbacks
 * through the two interfaces, and of these only isVerificationSuccess and verificationCompleted
 * change any state.
 */
public class ActivityRemoteAccess extends AppCompatActivity implements PinInterface, VcodeCheckingInterface {

    private TextView mTextviewRemoteInfo;
    private CheckBox mCheckBoxRemoteAccess;
    public Button buttonDisable;
    public Button buttonEnable;
    /**
     * Initialised to the activity itself at construction, so it is usable in listeners and
     * system-service lookups as soon as the instance exists.
     */
    private Context context = this;
    /**
     * Replaced by a fresh Dialog on every call to openremoteaccessdialog, so it always refers to
     * the most recently opened remote-access dialog.
     */
    public Dialog dialog;

    private ActionBar mActionBar;

    /**
     * Bullet views in the feature list, aligned to the right or left side in initGlobals depending
     * on the app language.
     */
    private TextView mTextViewDot_phone_style;
    private TextView mTextViewDot_lock_unlock;
    private TextView mTextViewDot_text_to_speech;
    private TextView mTextViewDot_list_apps;
    private TextView mTextViewDot_enable_disable;
    private TextView mTextViewDot_vibrate;
    private TextView mTextViewDot_logs;
    /**
     * Filled by checkForPhoneNumber as a side effect and then passed to remoteaccessapi; it stays
     * null until that method has returned true once.
     */
    String phoneNumber;
    /**
     * Guards against opening ActivityRegister twice from the disable button or from
     * isVerificationSuccess; it is reset only in onDestroy.
     */
    boolean isLoginOpen = false;
    /**
     * The upgrade alert built by alertMessage, kept so that onStop and the HOME key handler can
     * cancel it.
     */
    AlertDialog alertDialog;
    /**
     * Static and reassigned by every onCreate; the click handler and isVerificationSuccess use it
     * to test whether device admin is active.
     */
    public static DevicePolicyManager mDevicePolicyManager;
    /**
     * Identifies DAReceiver as the admin component that mDevicePolicyManager is asked about.
     */
    public static ComponentName mComponentName;

    /**
     * Holds the most recently created instance, assigned in onCreate and cleared when that instance
     * is destroyed.
     */
    public static ActivityRemoteAccess activityRemoteAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activityRemoteAccess, mDevicePolicyManager and mComponentName are all assigned before
        // initGlobals installs the click listener that reads them, so this order must be kept.
        // setLanguage runs before setContentView, so whatever it changes is already in place when
        // the layout is inflated.
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_remote_features);
        activityRemoteAccess = this;
        DatabaseFunctions.openDB(this);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, DAReceiver.class);
        setActionBar();
        initGlobals();
    }

    /**
     * HOME is consumed and only closes the upgrade alert. BACK does the same as onBackPressed: it
     * sets ActivityMain.isPatternLock, starts ActivityMain and finishes this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityMain.isPatternLock = true;
            startActivity(new Intent(ActivityRemoteAccess.this, ActivityMain.class));
            ActivityRemoteAccess.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the info text, the checkbox and its click logic, and the bullet alignment; it is
     * called once, from onCreate.
     */
    public void initGlobals() {
        try {

            mTextviewRemoteInfo = findViewById(R.id.textview_remote_access_info);
            // The resource text carries the placeholder OUR_WEBSITE, which is replaced with the
            // value of GlobleMethods.getRemoteUrl. Any exception in this block is swallowed, and
            // the info text then stays as laid out.
            String info = getString(R.string.remote_access_info).replace("OUR_WEBSITE", GlobleMethods.getRemoteUrl(this));
            mTextviewRemoteInfo.setText("" + info);


        } catch (Exception e) {
        }
        // The checkbox gets its initial state from setRemoteAccess before the listener is
        // attached, so the first state shown on screen comes from the stored preference.
        mCheckBoxRemoteAccess = findViewById(R.id.checkbox_remote_access);
        setRemoteAccess();
        // A CheckBox toggles itself before onClick runs. For that reason every branch below sets
        // the checked state explicitly instead of trusting the state the tap produced.
        mCheckBoxRemoteAccess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run outermost first: offline gives a toast, non-premium gives the
                // upgrade alert, and an inactive account gives the lookup-failure alert. In each
                // case the box is unticked.
                if (GlobleMethods.isOnline(ActivityRemoteAccess.this)) {
                    if (GlobleMethods.isUserPremium(ActivityRemoteAccess.this)) {
                        if (!GlobleMethods.isActiveUser) {
                            mCheckBoxRemoteAccess.setChecked(false);
                            GlobleMethods.alertWithTitle(ActivityRemoteAccess.this, "", getString(R.string.lookup_fail_msg_new));
                        } else {

                            // The four permission branches are tried in order and only the first
                            // missing one is handled per tap. For example, with overlay granted
                            // but accessibility missing, ActivityPermission opens with
                            // ACCESSIBILITY and "where" set to REMOTE_ACCESS, and the user must
                            // tap again after returning.
                            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (!GlobleMethods.isHaveManageOverlayPermission(context)) {
                                mCheckBoxRemoteAccess.setChecked(false);
                                Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                                intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                                ActivityRemoteAccess.this.startActivity(intent);

                            } else if (!GlobleMethods.isHaveAccessibilityPermission(context)) {
                                mCheckBoxRemoteAccess.setChecked(false);
                                Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.ACCESSIBILITY);
                                intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                                ActivityRemoteAccess.this.startActivity(intent);

                            } else if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
                                mCheckBoxRemoteAccess.setChecked(false);
                                Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.DEVICE_ADMIN);
                                intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                                ActivityRemoteAccess.this.startActivity(intent);

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                                // Notification policy access exists only from API 23, hence the
                                // SDK guard. This branch opens the system settings screen directly
                                // instead of ActivityPermission.
                                mCheckBoxRemoteAccess.setChecked(false);
                                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));


                            } else {

                                // Nothing is enabled or disabled unless checkForPattern passes;
                                // otherwise the app-lock alert is shown.
                                if (GlobleMethods.checkForPattern(ActivityRemoteAccess.this)) {

                                    // The preference is already on, so this tap is read as a
                                    // request to turn remote access off. The box is re-ticked, and
                                    // the decision goes to the dialog's two buttons.
                                    if (SharedData.getBooleanPrefs("RemoteAccess", ActivityRemoteAccess.this)) {
                                        mCheckBoxRemoteAccess.setChecked(true);
                                        openremoteaccessdialog();

                                    } else {
                                        // Enabling is refused above API 28 (SDK greater than P):
                                        // the user sees the not-for-this-version toast and the box
                                        // stays unticked.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                            Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                                            mCheckBoxRemoteAccess.setChecked(false);
                                        } else if (GlobleMethods.permissionOfAutoStart(ActivityRemoteAccess.this)) {

                                            // Requires every permission in hasPermission. Also,
                                            // permissionOfAutoStart must have returned true; when
                                            // it returns false, the box is unticked with no
                                            // message.
                                            if (hasPermission()) {
                                                // checkForPhoneNumber also stores the number in the
                                                // phoneNumber field that the request below sends.
                                                if (checkForPhoneNumber()) {
                                                    // The box is ticked right away while the request
                                                    // runs. onPostExecute writes the preference only if
                                                    // the server enabled it, else unticks the box.
                                                    new remoteaccessapi().execute(phoneNumber, CommanVar.REMOTE_ACT);
                                                    mCheckBoxRemoteAccess.setChecked(true);

                                                } else {
                                                    mCheckBoxRemoteAccess.setChecked(false);
                                                    {
                                                        // Unlike the disable button and
                                                        // isVerificationSuccess, this path opens
                                                        // ActivityRegister without first checking
                                                        // isLoginOpen.
                                                        isLoginOpen = true;

                                                        // Both intents carry the same extras, except that
                                                        // disableSignup is true for a signed-out user and
                                                        // false otherwise.
                                                        if (GlobleMethods.isUserSignedOut(ActivityRemoteAccess.this)) {
                                                            Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                                                            intent.putExtra("isAlreadyUser", true);
                                                            intent.putExtra("tab_type", "0");
                                                            intent.putExtra("checkLogin", true);
                                                            intent.putExtra("disableSignup", true);
                                                            intent.putExtra("from", 0);
                                                            startActivity(intent);
                                                        } else {
                                                            Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                                                            intent.putExtra("isAlreadyUser", true);
                                                            intent.putExtra("tab_type", "0");
                                                            intent.putExtra("checkLogin", true);
                                                            intent.putExtra("disableSignup", false);
                                                            intent.putExtra("from", 0);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }

                                            } else {
                                                // The result comes back in
                                                // onRequestPermissionsResult with request code 1,
                                                // which calls giveAccess if the first permission was
                                                // granted.
                                                mCheckBoxRemoteAccess.setChecked(false);
                                                requestPermission();
                                            }
                                        } else
                                            mCheckBoxRemoteAccess.setChecked(false);
                                    }

                                } else {
                                    mCheckBoxRemoteAccess.setChecked(false);
                                    GlobleMethods.alerForAppLock(ActivityRemoteAccess.this);

                                }
                            }
                        }
                    } else {
                        // alertMessage offers a route to the upgrade screens from here.
                        mCheckBoxRemoteAccess.setChecked(false);
                        alertMessage(getString(R.string.upgrade_msg));
                    }

                } else {
                    mCheckBoxRemoteAccess.setChecked(false);
                    Toast.makeText(ActivityRemoteAccess.this, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The seven bullet views are aligned one by one below; any new bullet needs the same pair
        // of rules in both branches.
        mTextViewDot_phone_style = findViewById(R.id.text_dot_phone_style);
        mTextViewDot_lock_unlock = findViewById(R.id.text_dot_lock_unlock);
        mTextViewDot_text_to_speech = findViewById(R.id.text_dot_text_to_speech);
        mTextViewDot_list_apps = findViewById(R.id.text_dot_list_apps);
        mTextViewDot_enable_disable = findViewById(R.id.text_dot_enable_disable);
        mTextViewDot_vibrate = findViewById(R.id.text_dot_vibrate);
        mTextViewDot_logs = findViewById(R.id.text_dot_logs);

        // Only the exact code "ar" switches to right alignment; a null language or any other value
        // falls to the left-aligned branch.
        String lang = GlobleMethods.getLang(this);
        if (lang != null && lang.equals("ar")) {

            RelativeLayout.LayoutParams relParamDotPS = (RelativeLayout.LayoutParams) mTextViewDot_phone_style.getLayoutParams();
            relParamDotPS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_phone_style.setLayoutParams(relParamDotPS);

            RelativeLayout.LayoutParams relParamDotLU = (RelativeLayout.LayoutParams) mTextViewDot_lock_unlock.getLayoutParams();
            relParamDotLU.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_lock_unlock.setLayoutParams(relParamDotLU);

            RelativeLayout.LayoutParams relParamDotED = (RelativeLayout.LayoutParams) mTextViewDot_enable_disable.getLayoutParams();
            relParamDotED.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_enable_disable.setLayoutParams(relParamDotED);

            RelativeLayout.LayoutParams relParamDotV = (RelativeLayout.LayoutParams) mTextViewDot_vibrate.getLayoutParams();
            relParamDotV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_vibrate.setLayoutParams(relParamDotV);

            RelativeLayout.LayoutParams relParamDotLo = (RelativeLayout.LayoutParams) mTextViewDot_logs.getLayoutParams();
            relParamDotLo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_logs.setLayoutParams(relParamDotLo);

            RelativeLayout.LayoutParams relParamDotTTS = (RelativeLayout.LayoutParams) mTextViewDot_text_to_speech.getLayoutParams();
            relParamDotTTS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_text_to_speech.setLayoutParams(relParamDotTTS);

            RelativeLayout.LayoutParams relParamDotLA = (RelativeLayout.LayoutParams) mTextViewDot_list_apps.getLayoutParams();
            relParamDotLA.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTextViewDot_list_apps.setLayoutParams(relParamDotLA);

        } else {

            RelativeLayout.LayoutParams relParamDotPS = (RelativeLayout.LayoutParams) mTextViewDot_phone_style.getLayoutParams();
            relParamDotPS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_phone_style.setLayoutParams(relParamDotPS);

            RelativeLayout.LayoutParams relParamDotLU = (RelativeLayout.LayoutParams) mTextViewDot_lock_unlock.getLayoutParams();
            relParamDotLU.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_lock_unlock.setLayoutParams(relParamDotLU);

            RelativeLayout.LayoutParams relParamDotED = (RelativeLayout.LayoutParams) mTextViewDot_enable_disable.getLayoutParams();
            relParamDotED.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_enable_disable.setLayoutParams(relParamDotED);

            RelativeLayout.LayoutParams relParamDotV = (RelativeLayout.LayoutParams) mTextViewDot_vibrate.getLayoutParams();
            relParamDotV.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_vibrate.setLayoutParams(relParamDotV);

            RelativeLayout.LayoutParams relParamDotLo = (RelativeLayout.LayoutParams) mTextViewDot_logs.getLayoutParams();
            relParamDotLo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_logs.setLayoutParams(relParamDotLo);

            RelativeLayout.LayoutParams relParamDotTTS = (RelativeLayout.LayoutParams) mTextViewDot_text_to_speech.getLayoutParams();
            relParamDotTTS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_text_to_speech.setLayoutParams(relParamDotTTS);

            RelativeLayout.LayoutParams relParamDotLA = (RelativeLayout.LayoutParams) mTextViewDot_list_apps.getLayoutParams();
            relParamDotLA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTextViewDot_list_apps.setLayoutParams(relParamDotLA);
        }
    }

    @Override
    protected void onStop() {
        // Cancels the upgrade alert when the screen is no longer visible, so it does not stay
        // attached to a stopped activity.
        super.onStop();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.cancel();

    }

    /**
     * Returns true only when the stored phone number is non-null and non-empty and the user is not
     * signed out; in that case it also copies the number into the phoneNumber field. For example,
     * a stored "" or a signed-out user gives false and leaves the field as it was. getPhoneNumber
     * is called up to three times.
     */
    public boolean checkForPhoneNumber() {

        if (GlobleMethods.getPhoneNumber(this) != null && !GlobleMethods.getPhoneNumber(this).equals("") && !GlobleMethods.isUserSignedOut(this)) {
            phoneNumber = GlobleMethods.getPhoneNumber(this);
            return true;
        }
        return false;
    }

    /**
     * Returns null after the last instance is destroyed and before any onCreate, so callers must
     * check for null.
     */
    public static ActivityRemoteAccess getInstance() {
        return activityRemoteAccess;
    }

    /**
     * getSupportActionBar returns null when the theme has no action bar; the resulting exception
     * is swallowed and the screen then has no title or up button.
     */
    public void setActionBar() {
        try {

            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.remote_access));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Setting isPatternLock before starting ActivityMain is the same step used for the BACK
        // key and the up button, so all three exits behave alike.
        ActivityMain.isPatternLock = true;
        startActivity(new Intent(ActivityRemoteAccess.this, ActivityMain.class));
        ActivityRemoteAccess.this.finish();
    }

    /**
     * Builds a new dialog on each call and rebinds both buttons. Continue keeps remote access on;
     * Cancel asks the server to turn it off.
     */
    public void openremoteaccessdialog() {

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.view_remoteaccess);
        buttonDisable = dialog.findViewById(R.id.buttonCancel);
        buttonEnable = dialog.findViewById(R.id.buttonContinue);

        dialog.show();
        buttonEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeping the feature on only restores the tick; the preference is left unchanged.
                mCheckBoxRemoteAccess.setChecked(true);
                dialog.dismiss();

            }
        });


        buttonDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request updates the preference and the box in onPostExecute. On failure the
                // box goes back to the stored value, which is still true here.
                if (checkForPhoneNumber()) {
                    new remoteaccessapi().execute(phoneNumber, CommanVar.REMOTE_DISS);

                } else {
                    // With no usable phone number the feature cannot be switched off, so the box
                    // shows it as still on while login is offered, at most once per activity
                    // instance.
                    mCheckBoxRemoteAccess.setChecked(true);
                    if (!isLoginOpen) {
                        isLoginOpen = true;

                        if (GlobleMethods.isUserSignedOut(ActivityRemoteAccess.this)) {
                            Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                            intent.putExtra("isAlreadyUser", true);
                            intent.putExtra("tab_type", "0");
                            intent.putExtra("checkLogin", true);
                            intent.putExtra("disableSignup", true);
                            intent.putExtra("from", 0);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                            intent.putExtra("isAlreadyUser", true);
                            intent.putExtra("tab_type", "0");
                            intent.putExtra("checkLogin", true);
                            intent.putExtra("disableSignup", false);
                            intent.putExtra("from", 0);
                            startActivity(intent);
                        }
                    }
                }
                // The dialog is dismissed in every branch, including after starting
                // ActivityRegister.
                dialog.dismiss();

            }
        });
    }

    @Override
    protected void onResume() {
        // Causes onPrepareOptionsMenu to run again, so the premium item follows a premium status
        // that may have changed while the user was away.
        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // isLoginOpen is reset so the flag does not carry into a later instance. The static is
        // cleared only if it still points here, so destroying an older instance cannot clear the
        // reference to a newer one.
        super.onDestroy();
        isLoginOpen = false;
        if (activityRemoteAccess == this) {
            activityRemoteAccess = null;
        }
    }

    /**
     * The box is ticked only when the preference is true and the user is both premium and active.
     * A premium user who is not active gets the preference forced to false and the box unticked. A
     * premium, active user whose preference is false simply sees the box unticked.
     */
    public void setRemoteAccess() {
        if (SharedData.getBooleanPrefs("RemoteAccess", this) && GlobleMethods.isUserPremium(this) && GlobleMethods.isActiveUser) {
            mCheckBoxRemoteAccess.setChecked(true);
        } else {
            if (!GlobleMethods.isUserPremium(this) || !GlobleMethods.isActiveUser) {
                SharedData.setBooleanPrefs("RemoteAccess", this, false);
            }
            mCheckBoxRemoteAccess.setChecked(false);
        }
    }

    /**
     * Runs after the permission grant and the pattern check. It repeats the premium and active
     * checks because the result arrives asynchronously, then sends the enable request or falls
     * back to login.
     */
    private void giveAccess() {

        if (GlobleMethods.isUserPremium(this)) {
            if (GlobleMethods.isActiveUser) {
                if (checkForPhoneNumber()) {
                    // The returned token is not used; the request below does not send it.
                    SharedData.getStringPrefs("deviceToken", this);
                    new remoteaccessapi().execute(phoneNumber, CommanVar.REMOTE_ACT);

                } else {
                    mCheckBoxRemoteAccess.setChecked(false);

                    if (GlobleMethods.isUserSignedOut(this)) {
                        Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                        intent.putExtra("isAlreadyUser", true);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("checkLogin", true);
                        intent.putExtra("disableSignup", true);
                        intent.putExtra("from", 0);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                        intent.putExtra("isAlreadyUser", true);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("checkLogin", true);
                        intent.putExtra("disableSignup", false);
                        intent.putExtra("from", 0);
                        startActivity(intent);

                    }
                }
            } else {
                // Unlike the click handler, this path also clears the stored preference before
                // showing the alert.
                mCheckBoxRemoteAccess.setChecked(false);
                SharedData.setBooleanPrefs("RemoteAccess", this, false);
                GlobleMethods.alertWithTitle(this, "", getString(R.string.lookup_fail_msg_new));
            }
        } else {

            mCheckBoxRemoteAccess.setChecked(false);
            SharedData.setBooleanPrefs("RemoteAccess", this, false);
            alertMessage(getString(R.string.upgrade_msg));

        }

    }

    /**
     * Shows a non-cancelable two-button alert and keeps it in alertDialog. OK opens ActivityPhoneG
     * when isUserDeeplink is true and getInAppPurchase is false, and ActivityFeatures otherwise.
     * Failures while building the alert are swallowed silently.
     */
    public void alertMessage(String msg) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRemoteAccess.this, R.style.MyAlertDialogStyle);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (GlobleMethods.isUserDeeplink(ActivityRemoteAccess.this) && !GlobleMethods.getInAppPurchase(ActivityRemoteAccess.this)) {
                        try {

                            // If this start fails, the exception is caught and a generic error
                            // toast is shown instead.
                            startActivity(new Intent(ActivityRemoteAccess.this, ActivityPhoneG.class));

                        } catch (Exception e) {

                            Toast.makeText(ActivityRemoteAccess.this, getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        startActivity(new Intent(ActivityRemoteAccess.this, ActivityFeatures.class));
                    }

                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });
            alertDialog = builder.create();
            if (alertDialog != null)
                alertDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Left empty; this screen does not use the code itself.
     */
    @Override
    public void getvcode(String code) {
    }

    /**
     * Runs the same permission chain and pattern check as the click handler, but skips the premium
     * and active checks and the SDK, auto-start and permission gates. The request is sent with the
     * local phoneNumber read from the "phoneNumber" preference, which shadows the field; here
     * checkForPhoneNumber only decides whether to send it.
     */
    @Override
    public void isVerificationSuccess(boolean isSuccess) {

        if (isSuccess) {

            String phoneNumber = SharedData.getStringPrefs("phoneNumber", this);
            if (GlobleMethods.isOnline(this)) {
                final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (!GlobleMethods.isHaveManageOverlayPermission(context)) {
                    mCheckBoxRemoteAccess.setChecked(false);
                    Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                    intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                    intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                    ActivityRemoteAccess.this.startActivity(intent);

                } else if (!GlobleMethods.isHaveAccessibilityPermission(context)) {
                    mCheckBoxRemoteAccess.setChecked(false);
                    Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                    intent.putExtra("permission", CommanVar.ACCESSIBILITY);
                    intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                    ActivityRemoteAccess.this.startActivity(intent);

                } else if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
                    mCheckBoxRemoteAccess.setChecked(false);
                    Intent intent = new Intent(ActivityRemoteAccess.this, ActivityPermission.class);
                    intent.putExtra("permission", CommanVar.DEVICE_ADMIN);
                    intent.putExtra("where", CommanVar.REMOTE_ACCESS);
                    ActivityRemoteAccess.this.startActivity(intent);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                    mCheckBoxRemoteAccess.setChecked(false);
                    context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));


                } else {
                    if (GlobleMethods.checkForPattern(ActivityRemoteAccess.this)) {
                        // The preference is set by onPostExecute once the server has enabled it.
                        if (checkForPhoneNumber()) {

                            new remoteaccessapi().execute(phoneNumber, CommanVar.REMOTE_ACT);
                        } else {
                            mCheckBoxRemoteAccess.setChecked(false);
                            // Unlike the main click path, this checks isLoginOpen, so
                            // ActivityRegister opens at most once per instance from here.
                            if (!isLoginOpen) {
                                isLoginOpen = true;
                                if (GlobleMethods.isUserSignedOut(this)) {
                                    Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                                    intent.putExtra("isAlreadyUser", true);
                                    intent.putExtra("tab_type", "0");
                                    intent.putExtra("checkLogin", true);
                                    intent.putExtra("disableSignup", true);
                                    intent.putExtra("from", 0);
                                    startActivity(intent);

                                } else {
                                    Intent intent = new Intent(ActivityRemoteAccess.this, ActivityRegister.class);
                                    intent.putExtra("isAlreadyUser", true);
                                    intent.putExtra("tab_type", "0");
                                    intent.putExtra("checkLogin", true);
                                    intent.putExtra("disableSignup", false);
                                    intent.putExtra("from", 0);
                                    startActivity(intent);

                                }
                            }
                        }
                    } else {
                        mCheckBoxRemoteAccess.setChecked(false);
                        GlobleMethods.alerForAppLock(ActivityRemoteAccess.this);
                    }
                }
            } else {
                mCheckBoxRemoteAccess.setChecked(false);
                Toast.makeText(this, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
            }
        } else {
            // A failed verification unticks the box and clears the stored preference, so
            // setRemoteAccess shows it as off.
            mCheckBoxRemoteAccess.setChecked(false);
            SharedData.setBooleanPrefs("RemoteAccess", this, false);
        }
    }

    /**
     * Always returns false and changes nothing.
     */
    @Override
    public boolean sendPincodeCompleted(boolean flag) {
        return false;
    }

    /**
     * Left empty; the received code is ignored here.
     */
    @Override
    public void pinCodeRecieved(String code, Context context) {
    }

    @Override
    public boolean verificationCompleted(boolean received) {
        // Ignores the received flag: it always unticks the box, clears the preference and returns
        // false.
        mCheckBoxRemoteAccess.setChecked(false);
        SharedData.setBooleanPrefs("RemoteAccess", this, false);
        return false;
    }

    /**
     * Shown when the first requested permission is denied. OK asks again through
     * requestPermission, which can loop back here on another denial; Close only dismisses, and the
     * box stays unticked.
     */
    private void showDialogPermission() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage(R.string.read_storage_permission);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                requestPermission();
            }
        });
        alert.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // This local dialog shadows the alertDialog field, so onStop and the HOME key do not
        // cancel it.
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Returns true only if all eleven listed permissions report PERMISSION_GRANTED; a single
     * denied one makes the enable path request them all again.
     */
    private boolean hasPermission() {
        int PermissionExternalStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int PermissionAlarmSet = ActivityCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM);
        int PermissionSystemWindow = ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        int PermissionModifyAudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int PermissionReadContact = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int PermissionReadLog = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_LOGS);
        int PermissionNetworkState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int PermissionNotificationState = ActivityCompat.checkSelfPermission(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        int PermissionVibrate = ActivityCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        int PermissionFingerPrint = ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
        int PermissionModifyPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_PHONE_STATE);

        return PermissionExternalStorage == PackageManager.PERMISSION_GRANTED
                && PermissionReadContact == PackageManager.PERMISSION_GRANTED
                && PermissionReadLog == PackageManager.PERMISSION_GRANTED
                && PermissionNetworkState == PackageManager.PERMISSION_GRANTED
                && PermissionNotificationState == PackageManager.PERMISSION_GRANTED
                && PermissionVibrate == PackageManager.PERMISSION_GRANTED
                && PermissionFingerPrint == PackageManager.PERMISSION_GRANTED
                && PermissionAlarmSet == PackageManager.PERMISSION_GRANTED
                && PermissionSystemWindow == PackageManager.PERMISSION_GRANTED
                && PermissionModifyAudio == PackageManager.PERMISSION_GRANTED
                && PermissionModifyPhoneState == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission() {
        try {
            // Requests twelve permissions, the eleven checked by hasPermission plus
            // WRITE_EXTERNAL_STORAGE. Request code 1 is the only code that
            // onRequestPermissionsResult handles.
            String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_LOGS, Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, Manifest.permission.VIBRATE, Manifest.permission.USE_FINGERPRINT,
                    Manifest.permission.SET_ALARM, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.MODIFY_PHONE_STATE};
            ActivityCompat.requestPermissions(this, permission, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 of menu_main is hidden for premium users; onCreateOptionsMenu applies the same
        // rule on first inflation, so the two must stay in step.
        if(GlobleMethods.isUserPremium(this)) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Repeats the visibility rule from onPrepareOptionsMenu so the first display is already
        // correct.
        if(GlobleMethods.isUserPremium(this)) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button leaves the screen the same way as BACK.
            case android.R.id.home:
                ActivityMain.isPatternLock = true;
                startActivity(new Intent(ActivityRemoteAccess.this, ActivityMain.class));
                ActivityRemoteAccess.this.finish();
                break;

            case R.id.action_premium:

                try {
                    // A failure to start ActivityFeatures is swallowed with no message.
                    startActivity(new Intent(ActivityRemoteAccess.this, ActivityFeatures.class));
                }catch(Exception e){}

                break;
        }
        // Both handled items still fall through to the superclass, which then returns its own
        // default result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                try {
                    // Only the first result, for READ_EXTERNAL_STORAGE, decides the outcome; the
                    // other requested permissions do not affect this branch. An empty result
                    // array, as from a cancelled request, shows the explanation dialog.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (GlobleMethods.checkForPattern(ActivityRemoteAccess.this)) {
                            giveAccess();
                        } else {
                            mCheckBoxRemoteAccess.setChecked(false);
                            GlobleMethods.alerForAppLock(ActivityRemoteAccess.this);

                        }

                    } else
                        showDialogPermission();
                } catch (Resources.NotFoundException e) {

                    e.printStackTrace();
                }
                // Results for any other request code are ignored.
                return;

        }
    }

    /**
     * Background request that turns remote access on or off on the server. The first parameter is
     * the phone number (sent as msisdn) and the second is the status: "1" enables and "2"
     * disables. The stored "RemoteAccess" flag changes only in onPostExecute, and only when the
     * server accepted the request; otherwise the checkbox goes back to the stored flag.
     */
    class remoteaccessapi extends AsyncTask<String, Void, String> {

        /**
         * Modal progress dialog shown from onPreExecute until onPostExecute dismisses it.
         */
        ProgressDialog pd;
        /**
         * The status parameter copied in doInBackground so that onPostExecute knows whether the
         * request was an enable or a disable.
         */
        String status;

        @Override
        protected void onPreExecute() {
            // Non-cancelable both by back and by outside touch, so the user cannot start another
            // toggle while a request is in flight.
            pd = new ProgressDialog(ActivityRemoteAccess.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONParser parser = new JSONParser(ActivityRemoteAccess.this);
            JSONObject json = null;
            status = params[1];
            String TAG = "Remote";
            try {
                String url = "https://api.example/phoneguard/Apis/deactivate"
                        + "?apisource=0"
                        + "&packageid=com.jaldenor.safephn"
                        + "&platformId=1"
                        + "&msisdn=" + Uri.encode(params[0])
                        + "&status=" + params[1]
                        + "&version=2"
                        + "&language=" + GlobleMethods.getLang(ActivityRemoteAccess.this)
                        + "&isOrganic=" + GlobleMethods.isOrganic(ActivityRemoteAccess.this)
                        + "&isPremium=" + GlobleMethods.isUserPremium(ActivityRemoteAccess.this)
                        + "&isUnlocked="+GlobleMethods.getPremimSDK(ActivityRemoteAccess.this)
                        + "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityRemoteAccess.this)
                        + "&gpsAdid="+GlobleMethods.getAdvertisingID(ActivityRemoteAccess.this)
                        + "&model="+GlobleMethods.getModel()
                        + "&flowName="+GlobleMethods.getGuardName(ActivityRemoteAccess.this);
                json = parser.getJSONFromUrl(url, 1, null);
                // The URL is logged only after the call returns, so a request that throws is never
                // logged.
                CatLog.e(TAG, "url :" + url);
                return json.toString();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread, so it may touch the checkbox and the progress dialog
            // directly. An exception here, such as an unparsable response, is swallowed, leaving
            // the box as it was before the request.
            try {

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // A null result or an error answer leaves the preference untouched, and the
                // checkbox, ticked or re-ticked before the request, shows the preference again.
                if (response != null && new JSONObject(response).optInt("Error") == 0) {
                    // A successful response whose status is neither REMOTE_DISS nor REMOTE_ACT
                    // changes nothing.
                    if (status.equalsIgnoreCase(CommanVar.REMOTE_DISS)) {

                        SharedData.setBooleanPrefs("RemoteAccess", ActivityRemoteAccess.this, false);
                        mCheckBoxRemoteAccess.setChecked(false);

                    } else if (status.equalsIgnoreCase(CommanVar.REMOTE_ACT)) {

                        SharedData.setBooleanPrefs("RemoteAccess", ActivityRemoteAccess.this, true);
                        mCheckBoxRemoteAccess.setChecked(true);
                    }
                } else {
                    // Resyncs the box to the stored value. For example, after an enable tap that
                    // ticked the box, a failed request unticks it again because the preference is
                    // still false.
                    mCheckBoxRemoteAccess.setChecked(SharedData.getBooleanPrefs("RemoteAccess", ActivityRemoteAccess.this));
                }

            } catch (Exception e) {
            }
            super.onPostExecute(response);

        }
    }

}

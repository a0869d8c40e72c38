/*
 * Main screen of an app locker. Each resume applies the saved language, may open registration or
 * start a background auto-login, then (while isPatternLock is false) runs
 * checkingForEnablePattern. That method starts a background sync of launchable installed apps
 * against the database, builds the toolbar and drawer, and opens a password, pattern or
 * fingerprint screen according to the saved lock type. Drawer picks swap fragments in
 * R.id.container and gate the shake and time items behind premium status. The static activityMain
 * exposes the live instance, and the two password callbacks either finish the screen or build the
 * drawer view.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_interfaces.PassInterface;
import com.jaldenor.safephn.files_interfaces.UpdatePassInterface;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentApps;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentProfile;
import com.jaldenor.safephn.frontedview.file_fragments.FragmentTime;
import com.jaldenor.safephn.major_files.AppInfo;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.CatLog;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.JSONParser;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tallavo.prtnl.lckrpg.LockPatternActivity;

public class ActivityMain extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, PassInterface, UpdatePassInterface {

    /**
     * Request codes matched in onActivityResult to tell a pattern-entry result from a
     * pattern-creation result; only their being distinct matters here.
     */
    private static final int REQUEST_ENTER_PATTERN = 534;
    private static final int REQUEST_CREATE_PATTERN = 556;

    /**
     * Set at the end of onCreate and cleared in onDestroy only if it still points at this
     * instance, so a newer instance created before an older one is destroyed keeps its reference.
     */
    public static ActivityMain activityMain = null;
    /**
     * Reset to false in onPause; onResume skips checkingForEnablePattern only while this is true.
     */
    public static boolean isPatternLock = false;
    private Toolbar toolbar;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Read by giveAccess to pick the screen to open; only the CommanVar.ShakeActivity and
     * CommanVar.FragmentTimeLock values lead anywhere there.
     */
    private String fromWhere = "";
    private AlertDialog alertDialog;
    /**
     * Assigned at the start of each drawer selection; giveAccess uses it, so giveAccess depends on
     * onNavigationItemSelected having run first.
     */
    private FragmentManager mFragmentManager;
    /**
     * Filled from the pattern-creation result before it is flattened into the "locker" preference.
     */
    char savedPattern[] = null;
    boolean isApiCall = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Applied before setContentView so the layout inflates with the chosen locale; the
            // call is limited to API 17 and above.
            GlobleMethods.setLanguage(ActivityMain.this);
        }

        // The drawer and toolbar are not wired here; setView does that later, from
        // checkingForEnablePattern or the password callbacks.
        setContentView(R.layout.activity_main);
        // Opening the DB
        DatabaseFunctions.openDB(this);
        // Published after the database is open, so anyone reaching the instance through
        // getInstance finds DatabaseFunctions ready, as does the sync task started from onResume.
        activityMain = this;
    }

    public static ActivityMain getInstance() {
        // Returns null when no instance is alive, or after the current one has been destroyed.
        return activityMain;
    }

    @Override
    protected void onPause() {
        // Clearing the flag here makes every return to the foreground go through the lock check
        // again in onResume.
        isPatternLock = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A password screen still open is finished so it does not outlive the main screen.
        ActivityNewPassword mActivityNewPassword = ActivityNewPassword.getInstance();
        if (mActivityNewPassword != null) {
            mActivityNewPassword.finish();
        }
        if (activityMain == this) {
            activityMain = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A first Back press only closes an open drawer; the activity is left only when the drawer
        // is already closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Re-applied on every resume so a language changed in another screen takes effect
            // here.
            GlobleMethods.setLanguage(ActivityMain.this);
        }

        // When isGoogleWalletSubscribed holds and the user is not signed out, registration opens
        // with a free, sign-up-enabled first tab; the rest of onResume still runs behind it.
        if (GlobleMethods.isGoogleWalletSubscribed(ActivityMain.this) && !GlobleMethods.isUserSignedOut(this)) {
            Intent tabs_activity = new Intent(ActivityMain.this, ActivityRegister.class);
            tabs_activity.putExtra("isFree", true);
            tabs_activity.putExtra("isAlreadyUser", false);
            tabs_activity.putExtra("tab_type", "1");
            tabs_activity.putExtra("disableSignup", false);
            startActivity(tabs_activity);
        } else if (GlobleMethods.getPremimSDK(this) && (GlobleMethods.getPhoneNumber(this) != null && !GlobleMethods.getPhoneNumber(this).isEmpty()) && (GlobleMethods.getPassword(this) != null && !GlobleMethods.getPassword(this).isEmpty())) {
            // Auto-login runs only when signed out and the last-login number differs from the
            // stored one; e.g. both equal to the same number means no request.
            if (GlobleMethods.isUserSignedOut(ActivityMain.this) && !GlobleMethods.getLastLoginPhoneNumber(ActivityMain.this).equals(GlobleMethods.getPhoneNumber(this))) {
                isApiCall = false;
                // Argument order is phone, password, language, type, matching the indices read in
                // doInBackground.
                new AutoLoginAPI().execute(new String[]{GlobleMethods.getPhoneNumber(this), GlobleMethods.getPassword(this), GlobleMethods.getLang(this), "signup"});
            }
        }
        // On the first resume mNavigationView is still null, so this does nothing until setView
        // calls it again.
        hidePremiumMenu();

        if (!isPatternLock) {
            checkingForEnablePattern();
        }

        super.onResume();
    }

    /**
     * Premium users get group_premium hidden; others see it with the upgrade icon tinted in the
     * primary colour. Then the drawer item for CommanVar.currentDrawerPosition is checked (0 apps,
     * 1 profile, 2 time). Any exception, such as a missing menu item, is swallowed.
     */
    private void hidePremiumMenu() {
        try {
            if (mNavigationView != null) {
                if (GlobleMethods.isUserPremium(this)) {
                    mNavigationView.getMenu().setGroupVisible(R.id.group_premium, false);
                } else {
                    mNavigationView.getMenu().findItem(R.id.nav_upgrade_to_premium).getIcon().setColorFilter(this.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                    mNavigationView.getMenu().setGroupVisible(R.id.group_premium, true);
                }
                if (CommanVar.currentDrawerPosition == 0) {
                    mNavigationView.getMenu().findItem(R.id.menu_applock).setChecked(true);
                } else if (CommanVar.currentDrawerPosition == 1) {
                    mNavigationView.getMenu().findItem(R.id.menu_profilelock).setChecked(true);
                } else if (CommanVar.currentDrawerPosition == 2) {
                    mNavigationView.getMenu().findItem(R.id.menu_timelock).setChecked(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called on each resume that runs checkingForEnablePattern and from the password callbacks, so
     * every call re-creates the drawer toggle and replaces the fragment with FragmentApps,
     * resetting the position to 0.
     */
    public void setView() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState after attaching the listener makes the toolbar icon match the drawer's current
        // open or closed state.
        actionBarDrawerToggle.syncState();
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // Needs mNavigationView assigned just above, since loadInitFrag checks its apps item.
        loadInitFrag();
        hidePremiumMenu();
    }

    private void loadInitFrag() {
        CommanVar.currentDrawerPosition = 0;
        // commitAllowingStateLoss lets the swap happen even if state was already saved, instead of
        // throwing IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentApps()).commitAllowingStateLoss();
        mNavigationView.getMenu().findItem(R.id.menu_applock).setChecked(true);
    }

    /**
     * Non-cancelable dialog whose OK dismisses and routes to getPremiumFeatures, while Cancel only
     * dismisses; the dialog is kept in alertDialog so onStop can cancel it.
     */
    private void showAlert(String str) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this, R.style.MyAlertDialogStyle);

            alertDialogBuilder.setMessage(str);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            getPremiumFeatures();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // create an alert dialog
            alertDialog = alertDialogBuilder.create();
            if (alertDialog != null)
                alertDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CREATE_PATTERN: {
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the data intent is assumed non-null. Characters are joined
                    // with a trailing space, e.g. ['1','2','3'] becomes "1 2 3 ", stored as
                    // "locker" with type 1.
                    savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    String passNumber = "";

                    for (int i = 0; i < savedPattern.length; i++) {
                        passNumber += savedPattern[i] + " ";
                    }
                    savePreferences(passNumber, 1);

                    // After saving, the save-password screen opens in create mode.
                    Intent savePassActivity = new Intent(this, ActivitySavePassword.class);
                    savePassActivity.putExtra("CreatePassword", true);
                    startActivity(savePassActivity);
                }

                break;
            }
            case REQUEST_ENTER_PATTERN: {
                // Non-OK results other than RESULT_FAILED, such as a cancel, are ignored.
                // RESULT_FAILED closes the main screen, with a toast only when the retry count
                // reached MAX_RETRIES.
                if (resultCode != RESULT_OK) {

                    if (resultCode == LockPatternActivity.RESULT_FAILED) {
                        int retryCount = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                        if (retryCount == LockPatternActivity.MAX_RETRIES)
                            Toast.makeText(this, this.getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }

                break;
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled on stop so the dialog is not left attached to a window that is going away.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }

    /**
     * Type values read back in checkingForEnablePattern: 0 password, 1 pattern, 2 fingerprint.
     * Both values are written through SharedData, overwriting earlier ones.
     */
    public void savePreferences(String backUpPassword, int type) {
        // Saving the Pattern "locker"
        SharedData.setStringPrefs("locker", this, backUpPassword);

        // Saving the lock type
        SharedData.setIntPref("Type", this, type);
    }

    @Override
    public void updateRegisterPassword(int id) {
        try {
            // An id of 111 closes the screen; any other id builds the drawer view. Exceptions from
            // setView are swallowed here, unlike in setRegisterPassword.
            if (id == 111) {
                finish();
            } else {
                setView();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setRegisterPassword(int id) {
        // Same branching as updateRegisterPassword, but any exception from setView propagates to
        // the caller.
        if (id == 111) {
            finish();
        } else {
            setView();
        }
    }

    /**
     * Re-checks premium status before opening the shake screen or swapping in FragmentTime at
     * position 2. A non-premium user gets a subscription-ended alert whose OK leads to
     * getPremiumFeatures. The menu is refreshed either way.
     */
    private void giveAccess() {

        if (GlobleMethods.isUserPremium(ActivityMain.this)) {
            if (fromWhere.equals(CommanVar.ShakeActivity)) {
                startActivity(new Intent(ActivityMain.this, ActivityShake.class));
            } else if (fromWhere.equals(CommanVar.FragmentTimeLock)) {
                CommanVar.currentDrawerPosition = 2;
                mFragmentManager.beginTransaction().replace(R.id.container, new FragmentTime()).commitAllowingStateLoss();
            }
        } else {
            showAlert(getString(R.string.subscription_ended) + ". " + getString(R.string.renew_sub));
        }
        hidePremiumMenu();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Cached so giveAccess can reuse the same manager for the time-lock swap.
        mFragmentManager = getSupportFragmentManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GlobleMethods.setLanguage(ActivityMain.this);
        }

        if (menuItem.getItemId() == R.id.menu_applock) {
            CommanVar.currentDrawerPosition = 0;
            mFragmentManager.beginTransaction().replace(R.id.container, new FragmentApps()).commitAllowingStateLoss();
        } else if (menuItem.getItemId() == R.id.menu_profilelock) {
            CommanVar.currentDrawerPosition = 1;
            mFragmentManager.beginTransaction().replace(R.id.container, new FragmentProfile()).commitAllowingStateLoss();
        } else if (menuItem.getItemId() == R.id.menu_shakelock) {
            // Premium and active users go through giveAccess, and premium inactive users get a
            // lookup-failure alert. Non-premium users reach the screen directly only when
            // isTestFullFeature is set; otherwise they see the upgrade alert.
            if (GlobleMethods.isUserPremium(ActivityMain.this)) {
                if (GlobleMethods.isActiveUser) {
                    fromWhere = CommanVar.ShakeActivity;
                    giveAccess();
                } else {
                    GlobleMethods.alertWithTitle(ActivityMain.this, "", getString(R.string.lookup_fail_msg_new));
                }
            } else {
                if (GlobleMethods.isTestFullFeature) {
                    startActivity(new Intent(ActivityMain.this, ActivityShake.class));
                } else {
                    fromWhere = "Shake";
                    showAlert(getString(R.string.upgrade_msg));
                }
            }
        } else if (menuItem.getItemId() == R.id.menu_timelock) {
            // Same gating as the shake item, ending in FragmentTime at drawer position 2.
            if (GlobleMethods.isUserPremium(ActivityMain.this)) {
                if (GlobleMethods.isActiveUser) {
                    fromWhere = CommanVar.FragmentTimeLock;
                    giveAccess();
                } else {
                    GlobleMethods.alertWithTitle(ActivityMain.this, "", getString(R.string.lookup_fail_msg_new));
                }
            } else {
                if (GlobleMethods.isTestFullFeature) {
                    CommanVar.currentDrawerPosition = 2;
                    mFragmentManager.beginTransaction().replace(R.id.container, new FragmentTime()).commitAllowingStateLoss();
                } else {
                    fromWhere = "TimeLock";
                    showAlert(getString(R.string.upgrade_msg));
                }
            }
        } else if (menuItem.getItemId() == R.id.menu_remote_access) {
            startActivity(new Intent(ActivityMain.this, ActivityRemoteAccess.class));
        } else if (menuItem.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(ActivityMain.this, ActivitySettings.class));
        } else if (menuItem.getItemId() == R.id.nav_upgrade_to_premium) {
            startActivity(new Intent(ActivityMain.this, ActivityFeatures.class));
        }

        // The drawer closes after any pick, including ones that start another activity; returning
        // true marks the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void getPremiumFeatures() {
        // Deeplink users without an in-app purchase go to ActivityPhoneG, and a failure to start
        // it shows a toast. Everyone else goes to ActivityFeatures.
        if (GlobleMethods.isUserDeeplink(ActivityMain.this) && !GlobleMethods.getInAppPurchase(ActivityMain.this)) {
            try {
                startActivity(new Intent(ActivityMain.this, ActivityPhoneG.class));
            } catch (Exception e) {
                Toast.makeText(ActivityMain.this, this.getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
            }
        } else {
            startActivity(new Intent(ActivityMain.this, ActivityFeatures.class));
        }
    }

    private void messageForPassChanged() {
        // Parts are joined with <br> tags so Html.fromHtml renders each on its own line.
        String str = getString(R.string.account_created_successfuly) + "<br>" + getString(R.string.username) + GlobleMethods.getPhoneNumber(this) + "<br>" + getString(R.string.u_password) + GlobleMethods.getPassword(this) + "<br>" + getString(R.string.reset_password_from_setting);
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(str));
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.change_password,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the current-password screen; the Done button
                        // has no listener and only closes.
                        startActivity(new Intent(ActivityMain.this, ActivityCurrentPassword.class));
                        return;
                    }
                });
        builder.setNegativeButton(getString(R.string.done), null);
        builder.create().show();
    }

    /**
     * The progress dialog opens in onPreExecute on the UI thread, the request runs on a worker
     * thread, and onPostExecute handles the reply on the UI thread. As an inner class the task
     * holds the activity.
     */
    public class AutoLoginAPI extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String phoneNumb = "", passcode = "", lang = "", type = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivityMain.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Copied into fields so onPostExecute can save phoneNumb after a successful reply.
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            String URL = "";
            String fbID = GlobleMethods.getFacebookID(ActivityMain.this);

            if (fbID == null) {
                // A null ID becomes empty so the query string never carries the text null.
                fbID = "";
            }
            // The email and both phone-number parameters are percent-encoded with Uri.encode, e.g.
            // a leading + becomes %2B; the other values are inserted as returned.
            URL = "https://login-api.example/phoneguard/Apis/Login?apisource=" + 0 + "&packageid=" + "com.jaldenor.safephn" + "&platformId=" + 1 + "&type=" + type + "&email=" + Uri.encode(params[0]) + "&language=" + lang + "&version=" + 2 + "&isPremium=" + GlobleMethods.isUserPremium(ActivityMain.this) + "&isOrganic=" + GlobleMethods.isOrganic(ActivityMain.this) + "&status=" + "1" + "&FacebookID=" + fbID + "&isUnlocked=" + GlobleMethods.getPremimSDK(ActivityMain.this) + "&isMobSDKPremium=" + GlobleMethods.isMobSDKPremium(ActivityMain.this) + "&deviceId=" + GlobleMethods.getDeviceIdFromDevice(ActivityMain.this) + "&gpsAdid=" + GlobleMethods.getAdvertisingID(ActivityMain.this) + "&model=" + GlobleMethods.getModel() + "&flowName=" + GlobleMethods.getGuardName(ActivityMain.this) + "&subPhoneNumber=" + Uri.encode(GlobleMethods.getSubscribePhoneNumber(ActivityMain.this)) + "&loginPhoneNumber=" + Uri.encode(GlobleMethods.getPhoneNumber(ActivityMain.this));
            HashMap<String, String> body = new HashMap<>();
            body.put("password", params[1]);
            JSONParser jsonParser = new JSONParser(ActivityMain.this);
            // The password goes in the request body, so the logged URL carries none
            CatLog.e("AutoLoginAPI", "url : " + URL);
            // Returns whatever JSONParser yields, which onPostExecute treats as possibly null.
            return jsonParser.getJSONFromUrl(URL, 1, body);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            CatLog.e("AutoLoginAPI", "result: " + result);
            // A screen left or rotated meanwhile has lost its window; its next instance logs in again on resume
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The progress dialog is dismissed before the result is inspected, whether the login
            // succeeded or not.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // Success means an "error" key equal to 0. Saving the number as both current and
                // last-login makes the next resume's comparison match, so the login is not
                // repeated.
                if (result != null && result != null && result.has("error") && result.getInt("error") == 0) {
                    GlobleMethods.savePhoneNumber(ActivityMain.this, phoneNumb);
                    GlobleMethods.setLastLoginPhoneNumber(ActivityMain.this, phoneNumb);
                    // The signed-out flag is cleared only when the reply carries a userId.
                    if (result.has("userId")) {
                        GlobleMethods.setUserSignedOur(ActivityMain.this, false);
                    }

                    messageForPassChanged();
                }
            } catch (Exception mExeption) {
            }
            super.onPostExecute(result);
        }
    }

    public void checkingForEnablePattern() {

        // The sync starts first but runs asynchronously, so the lock screen below may open before
        // it finishes.
        new SyncInstalledAppsTask(this).execute();

        setView();

        int mPreviousPatternType = SharedData.getIntPref("Type", this);

        // A set Lang_Chng flag skips the lock prompt once and clears itself, so a resume caused by
        // a language change does not ask for the lock again.
        if (!SharedData.getBooleanPrefs("Lang_Chng", this)) {

            // The pattern screen opens only when "backuppassword" is non-empty; all three lock
            // screens get this app's package name and FLAG_ACTIVITY_NEW_TASK.
            if (mPreviousPatternType == 1 && !SharedData.getStringPrefs("backuppassword", this).equals("")) {

                Intent enterPatternActivity = new Intent(this,
                        ActivityScreenPattern.class);
                enterPatternActivity.putExtra(CommanVar.PROTECTED_PACKAGE_NAME,
                        GlobleMethods.getPackageName(ActivityMain.this));
                enterPatternActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(enterPatternActivity);

            } else if (mPreviousPatternType == 0 && !SharedData.getStringPrefs("locker", this).equals("")) {
                // Any open password screen is finished before a new one starts, so only one is
                // stacked.
                ActivityNewPassword mActivityNewPassword = ActivityNewPassword.getInstance();
                if (mActivityNewPassword != null) {
                    mActivityNewPassword.finish();
                }

                Intent enterAppActivity = new Intent(ActivityMain.this, ActivityNewPassword.class);
                enterAppActivity.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, GlobleMethods.getPackageName(ActivityMain.this));
                enterAppActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(enterAppActivity);

            } else if (mPreviousPatternType == 2) {
                Intent fingerprintActivity = new Intent(ActivityMain.this,
                        ActivityFingerprint.class);
                fingerprintActivity.putExtra(CommanVar.PROTECTED_PACKAGE_NAME,
                        GlobleMethods.getPackageName(ActivityMain.this));
                fingerprintActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fingerprintActivity);
            } else {
                // keep going
                loadInitFrag();
            }

        } else {
            SharedData.setBooleanPrefs("Lang_Chng", this, false);
        }
    }

    /*
     * ************************************************************************
     *
     * Background Tasks
     * ************************************************************************
     */

    public class SyncInstalledAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        Context mContext;

        public SyncInstalledAppsTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the list of launchable installed apps other than this one and stores new ones in
         * the database. onPostExecute then deletes database rows whose packages are missing from
         * that list.
         */
        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {

            try {
                List<PackageInfo> packInfos = getPackageManager().getInstalledPackages(0);
                ArrayList<AppInfo> mArrayList = new ArrayList<AppInfo>();

                // Snapshot of stored package names, used to decide which installed apps are new.
                ArrayList<AppProfile> mArrayListOfAppProfileObjects = DatabaseFunctions.getApps(0);
                ArrayList<String> mArrayListOfAppPackageNames = new ArrayList<String>();

                for (int i = 0; i < mArrayListOfAppProfileObjects.size(); i++) {
                    mArrayListOfAppPackageNames.add(mArrayListOfAppProfileObjects.get(i).getPackageName());
                }

                for (PackageInfo pInfo : packInfos) {
                    try {
                        ApplicationInfo app = getPackageManager().getApplicationInfo(pInfo.packageName, 0);
                        // Only packages with a launch intent count, so background-only packages
                        // are skipped.
                        if (getPackageManager().getLaunchIntentForPackage(app.packageName) != null) {
                            String appName = pInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                            String packageName = pInfo.applicationInfo.packageName.toString();
                            // This app itself is excluded from both the list and the database.
                            if (!GlobleMethods.getPackageName(ActivityMain.this).equals(packageName)) {
                                Drawable icon = null;
                                // If loadIcon throws, the app is left out of the returned list,
                                // but if new it is still saved with a null icon.
                                try {
                                    icon = pInfo.applicationInfo.loadIcon(getPackageManager());
                                    try {
                                        mArrayList.add(new AppInfo(appName, packageName, icon, 0));
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }

                                // Store only the apps which are not present
                                // within the DB
                                if (!mArrayListOfAppPackageNames.contains(packageName)) {
                                    // A new package is saved. If isDefaultApplicationSecure holds,
                                    // it also gets a default lock with value 1; otherwise it is
                                    // removed from the default-application records.
                                    DatabaseFunctions.saveApps(appName, packageName, icon);
                                    if (DatabaseFunctions.isDefaultApplicationSecure(packageName)) {
                                        DatabaseFunctions.saveDefaultLock(appName,
                                                packageName, 1);
                                    } else {
                                        DatabaseFunctions.deletePackageFromDefaultApplication(packageName);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                return mArrayList;
            } catch (Exception ex) {
                // A failure outside the per-package loop returns null, which makes onPostExecute
                // do nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // Synchronizing the Apps DB
            ArrayList<AppProfile> mArrayListOfAppProfileObjects = DatabaseFunctions.getApps(0);
            ArrayList<String> installedPackageNames = new ArrayList<String>();
            ArrayList<String> dbPackageNames = new ArrayList<String>();
            for (int i = 0; i < result.size(); i++) {
                installedPackageNames.add(result.get(i).getPackageName());
            }
            for (int i = 0; i < mArrayListOfAppProfileObjects.size(); i++) {
                dbPackageNames.add(mArrayListOfAppProfileObjects
                        .get(i).getPackageName());

                if (!installedPackageNames
                        .contains(dbPackageNames.get(i))) {
                    DatabaseFunctions.deleteAppByPackageName(dbPackageNames.get(i));
                }
            }
        }
    }
}

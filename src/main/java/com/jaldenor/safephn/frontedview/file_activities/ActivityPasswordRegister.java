/*
 * Registration screen where the user picks a lock type: a PIN through ActivitySavePassword, a
 * pattern through LockPatternActivity, or fingerprint setup. A confirmed pattern is stored as
 * "locker" with Type 1, and then ActivitySavePassword opens in create mode. A confirmed PIN is
 * read back from "locker", stored as Type 0 with reset counters and a database entry, and
 * ActivityMain opens. onCreate also starts a background load of the installed-apps list through
 * AppInfo.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.fingerprnt.FingerprintUtils;
import com.jaldenor.safephn.major_files.AppInfo;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;

import tallavo.prtnl.lckrpg.LockPatternActivity;
import tallavo.prtnl.lckrpg.utils.AlpSettings;

public class ActivityPasswordRegister extends AppCompatActivity {

    private ActionBar mActionBar;
    private ImageButton mButtonPassword,mButtonPattern,mButtonFinger;
    /**
     * Request codes that onActivityResult uses to tell the pattern result from the PIN result.
     */
    private static final int REQ_PATTERN = 896,REQ_PIN = 950;
    private char[] savedPattern;
    /**
     * Static handle set in onCreate and returned by getInstance; it is never cleared in this
     * class.
     */
    public static ActivityPasswordRegister activityPasswordRegister;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GlobleMethods.setLanguage(ActivityPasswordRegister.this);
        }
        setContentView(R.layout.activity_register);
        setActionBar();
        DatabaseFunctions.openDB(this);

        activityPasswordRegister = this;

        initGloble();

        new CollectApps(ActivityPasswordRegister.this).execute();

    }

    public static ActivityPasswordRegister getInstance() {
        return activityPasswordRegister;
    }

    public void setActionBar(){
        try {
            // Any failure, such as a null action bar when the theme has none, is swallowed, so the
            // screen still opens.
            mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.hide();
        }catch(Exception ignored){

        }
    }

    public void initGloble(){
        mButtonFinger = findViewById(R.id.image_button_finger);
        mButtonPattern = findViewById(R.id.image_button_pattern);
        mButtonPassword = findViewById(R.id.image_button_password);

        // Fingerprint permission is requested only if it is not granted and no rationale should be
        // shown; in the rationale case nothing is requested.
        if (ContextCompat.checkSelfPermission(ActivityPasswordRegister.this,Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(ActivityPasswordRegister.this,Manifest.permission.USE_FINGERPRINT)){
                ActivityCompat.requestPermissions(ActivityPasswordRegister.this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
            }
        }

        // Sets the pattern library's auto-save pattern option before any pattern screen starts.
        AlpSettings.Security.setAutoSavePattern(ActivityPasswordRegister.this, true);

        setClickLisner();

    }

    public void setClickLisner(){

        mButtonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ActivityPasswordRegister.this, ActivitySavePassword.class),REQ_PIN);
            }
        });

        mButtonFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fingerprint setup opens only when the hardware is available and a fingerprint is
                // enrolled; each missing condition has its own toast.
                if(FingerprintUtils.isFingerPrintAvailable(ActivityPasswordRegister.this)){
                    if(FingerprintUtils.hasFingerprintEnrolled(ActivityPasswordRegister.this)){
                        startActivity(new Intent(ActivityPasswordRegister.this, ActivityFingerprintSetup.class));
                    }else{
                        Toast.makeText(ActivityPasswordRegister.this,""+getString(R.string.fingerprint_enroll_from_settings),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ActivityPasswordRegister.this,""+getString(R.string.fingerprint_not_support),Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                        ActivityPasswordRegister.this, LockPatternActivity.class), REQ_PATTERN);
            }
        });
    }

    /**
     * Full save of a new PIN lock. It stores this app's package as the last package, the lock and
     * its type, sets "Attempts" to "3" and sets "LastTime" to 0 instead of the current time.
     */
    public void save_passwordPreferences(String pass,int type) {
        SharedData.setStringPrefs("LastPackage", ActivityPasswordRegister.this, GlobleMethods.getPackageName(this));
        SharedData.setStringPrefs("locker", ActivityPasswordRegister.this, pass);

        SharedData.setIntPref("Type", ActivityPasswordRegister.this, type);
        SharedData.setStringPrefs("Attempts", ActivityPasswordRegister.this, "3");

        DatabaseFunctions.saveDefaultLock("" + getString(R.string.app_name), GlobleMethods.getPackageName(this), 1);
        SharedData.setLongPref("LastTime", ActivityPasswordRegister.this, 0L);
    }

    /**
     * Light save that writes only the lock and its type, with no database entry or counters. It is
     * used for the pattern before the create-mode step.
     */
    public void savePreferences(String pass,int type) {
        SharedData.setStringPrefs("locker", ActivityPasswordRegister.this, pass);
        SharedData.setIntPref("Type", ActivityPasswordRegister.this, type);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQ_PATTERN:
                if (resultCode == RESULT_OK) {

                    // The pattern is joined with a space after each cell, e.g. {'1','5','9'}
                    // becomes "1 5 9 " with a trailing space. This string is what goes into
                    // "locker".
                    savedPattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    String strPattern = "";
                    for (int i = 0; i < savedPattern.length; i++) {
                        strPattern = strPattern + savedPattern[i] + " ";
                    }
                    savePreferences(strPattern, 1);
                    Intent passwordIntent = new Intent(ActivityPasswordRegister.this, ActivitySavePassword.class);
                    // The "CreatePassword" extra opens ActivitySavePassword in create mode after a
                    // pattern. Finishing here removes the registration screen from the back stack.
                    passwordIntent.putExtra("CreatePassword",true);
                    startActivity(passwordIntent);
                    finish();
                }
                break;
            case REQ_PIN:
                if (resultCode == RESULT_OK) {
                    // The PIN is read back from "locker", so this relies on ActivitySavePassword
                    // having written it before it returned RESULT_OK.
                    String text = SharedData.getStringPrefs("locker", ActivityPasswordRegister.this);
                    save_passwordPreferences(text,0);
                    /*update password*/
                    DatabaseFunctions.setPassword(""+ getString(R.string.app_name),GlobleMethods.getPackageName(this),text,2);
                    startActivity(new Intent(ActivityPasswordRegister.this, ActivityMain.class));
                    finish();
                }
                // Result code 20 from ActivitySavePassword only shows a toast.
                if (resultCode == 20) {
                    Toast.makeText(ActivityPasswordRegister.this, "here it must to present forget password", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public class CollectApps extends AsyncTask<Void, Void, ArrayList<AppInfo>> {
        Context mContext;
        public CollectApps(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... voids) {
            try {
                // The app list loads off the main thread, and any exception gives null instead of
                // ending the task with an error.
                return AppInfo.getApplicationsList(mContext,0);
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> appInfo) {
            super.onPostExecute(appInfo);
        }
    }
}

/*
 * Changes the lock through a chain of activities started for results. checkCurrentLock records the
 * type picked in the list and asks for the current lock. Each RESULT_OK in onActivityResult then
 * starts the next step until the new type is written to the "Type" preference. A pattern needs two
 * steps, drawing it and then a backup PIN, and is held in mNewPattern between them. Because "Type"
 * is written only at the last step, cancelling anywhere keeps the old lock. The language button
 * picks from LANGUAGES by index and restarts ActivityMain.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterLockStyle;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.Arrays;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/**
 * Changes the lock type (the current lock is checked first, then the new one is set up) and the
 * app language.
 */
public class ActivitySettings extends AppCompatActivity {

    /**
     * Distinct codes let onActivityResult tell each step of the chain apart.
     */
    private static final int REQ_CHECK_LOCK = 701, REQ_SET_PIN = 702, REQ_SET_PATTERN = 703,
            REQ_SET_BACKUP = 704, REQ_SET_FINGERPRINT = 705;
    /**
     * Same order as the names in R.array.screens_languages.
     */
    private static final String[] LANGUAGES = {CommanVar.LOCALE_ENGLISH, CommanVar.LOCALE_SWEDISH,
            CommanVar.LOCALE_ARABIC, CommanVar.LOCALE_FRENCH, CommanVar.LOCALE_SPANISH, CommanVar.LOCALE_GREEK,
            CommanVar.LOCALE_ITALIAN, CommanVar.LOCALE_PORTUGUESE, CommanVar.LOCALE_RUSSIAN, CommanVar.LOCALE_DANISH,
            CommanVar.LOCALE_DUTCH, CommanVar.LOCALE_NOWEGIAN, CommanVar.LOCALE_IRISH};

    public static ActivitySettings activitySettings;
    private ActionBar mActionBar;
    private ListView mListViewLockStyle;
    private AdapterLockStyle mAdapterLockStyle;
    /**
     * The chosen type, captured before the current lock is checked and read again in setUpNewLock
     * once that check succeeds.
     */
    private int mNewType;
    /**
     * A pattern waiting for its backup PIN; it is written to "locker" only after REQ_SET_BACKUP
     * succeeds.
     */
    private String mNewPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_settings);
        activitySettings = this;
        setActionBar();
        initGloble();
    }

    public static ActivitySettings getInstance() {
        return activitySettings;
    }

    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.screens_settings_title));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    public void initGloble() {
        mListViewLockStyle = findViewById(R.id.list_lock_style);
        loadLockStyles();
        findViewById(R.id.button_change_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCurrentLock();
            }
        });

        final String[] names = getResources().getStringArray(R.array.screens_languages);
        // This is -1 when the saved language is not in LANGUAGES; the button then shows the raw
        // code, and the dialog opens with nothing checked.
        final int current = Arrays.asList(LANGUAGES).indexOf(GlobleMethods.getLang(this));
        Button buttonLanguage = findViewById(R.id.button_language);
        buttonLanguage.setText(getString(R.string.screens_language, current >= 0 ? names[current] : GlobleMethods.getLang(this)));
        buttonLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ActivitySettings.this, R.style.MyAlertDialogStyle)
                        .setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // which is the row index, valid for LANGUAGES because both lists
                                // share the same order.
                                changeLanguage(LANGUAGES[which]);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });
    }

    /**
     * The list always shows the saved lock type.
     */
    private void loadLockStyles() {
        // Rebuilding the adapter drops any pick that was not carried through the chain.
        mAdapterLockStyle = new AdapterLockStyle(this, SharedData.getIntPref("Type", this));
        mListViewLockStyle.setAdapter(mAdapterLockStyle);
    }

    private void checkCurrentLock() {
        mNewType = mAdapterLockStyle.getSelectedType();
        int type = SharedData.getIntPref("Type", this);
        // Type 1 is checked by drawing the pattern, 0 by ActivityCurrentPassword, and any other
        // value by ActivityFingerprint.
        if (type == 1) {
            startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class), REQ_CHECK_LOCK);
        } else {
            Intent intent = new Intent(this, type == 0 ? ActivityCurrentPassword.class : ActivityFingerprint.class);
            intent.putExtra("ChangeLock", true);
            startActivityForResult(intent, REQ_CHECK_LOCK);
        }
    }

    private void setUpNewLock() {
        // Same numbering as "Type": 0 is PIN, 1 is pattern, anything else is fingerprint.
        if (mNewType == 0) {
            startActivityForResult(new Intent(this, ActivitySavePassword.class), REQ_SET_PIN);
        } else if (mNewType == 1) {
            startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class), REQ_SET_PATTERN);
        } else {
            Intent intent = new Intent(this, ActivityFingerprintSetup.class);
            intent.putExtra("ChangeLock", true);
            startActivityForResult(intent, REQ_SET_FINGERPRINT);
        }
    }

    /**
     * The language is saved and ActivityMain restarted in it; "Lang_Chng" lets it skip its lock once.
     */
    private void changeLanguage(String lang) {
        GlobleMethods.saveLang(this, lang);
        SharedData.setBooleanPrefs("Lang_Chng", this, true);
        ActivityMain activityMain = ActivityMain.getInstance();
        if (activityMain != null) {
            // The old ActivityMain is finished before the new one starts, so only the instance in
            // the new language remains.
            activityMain.finish();
        }
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any failed pattern check shows the message here, not only after the last retry as on the
        // lock screen.
        if (requestCode == REQ_CHECK_LOCK && resultCode == LockPatternActivity.RESULT_FAILED) {
            Toast.makeText(this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
        }
        // Only RESULT_OK moves the chain on; a cancel or failure falls through to reloading the
        // list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CHECK_LOCK:
                    setUpNewLock();
                    break;
                case REQ_SET_PIN:
                    // ActivityConfirmPassword has stored the PIN as "locker".
                    SharedData.setIntPref("Type", this, 0);
                    break;
                case REQ_SET_PATTERN:
                    // Saved with its backup PIN only, once that is confirmed.
                    char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    mNewPattern = "";
                    // Each cell is followed by a space: cells 'a', 'b', 'c' give "a b c ".
                    for (char cell : pattern) {
                        mNewPattern = mNewPattern + cell + " ";
                    }
                    // The backup-PIN screen answers RESULT_OK only after confirmation, which
                    // triggers REQ_SET_BACKUP below.
                    Intent intent = new Intent(this, ActivitySavePassword.class);
                    intent.putExtra("CreatePassword", true);
                    startActivityForResult(intent, REQ_SET_BACKUP);
                    break;
                case REQ_SET_BACKUP:
                    SharedData.setStringPrefs("locker", this, mNewPattern);
                    SharedData.setIntPref("Type", this, 1);
                    break;
                case REQ_SET_FINGERPRINT:
                    // A fingerprint lock stores a fixed marker string in "locker".
                    SharedData.setStringPrefs("locker", this, "FingerprintPassword");
                    SharedData.setIntPref("Type", this, 2);
                    break;
            }
        }
        // Runs after every result, so the list always ends on the saved type.
        loadLockStyles();
    }

    @Override
    public void onBackPressed() {
        // Set on both the back and up exits.
        ActivityMain.isPatternLock = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityMain.isPatternLock = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

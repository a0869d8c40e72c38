/*
 * Guards an app behind the pattern. onCreate records the protected package from the intent and,
 * when another app is being unlocked, closes this app's own open screens. It then opens
 * LockPatternActivity at once, and the result decides the rest. A match runs unlocked, which marks
 * the package as unlocked, stores it with the time and relaunches it. A wrong pattern keeps this
 * screen up with its button to draw again, and any other result sends the user to the home screen.
 */
package com.jaldenor.safephn.frontedview.file_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.concurrent.TimeUnit;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/**
 * Lock screen of the pattern lock (Type 1). The drawn pattern is compared by LockPatternActivity;
 * a match unlocks "protectedpackagename" as the other lock screens do. "Forgot pattern" hands over
 * to ActivityNewPassword, which unlocks with the backup PIN.
 */
public class ActivityScreenPattern extends AppCompatActivity {

    private static final int REQ_ENTER_PATTERN = 895;
    /**
     * Stays empty when the intent names no package; unlocked then only finishes the screen.
     */
    private String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethods.setLanguage(this);
        setContentView(R.layout.activity_screen_pattern);
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        DatabaseFunctions.openDB(this);
        getIntentValue();
        initGloble();
        comparePattern();
    }

    private void getIntentValue() {
        if (getIntent().getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME) != null) {
            packageName = getIntent().getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME);
            // For another app, this app's own screens are closed so none stays behind the lock.
            if (!packageName.equals(GlobleMethods.getPackageName(this))) {
                Activity[] screens = {ActivityMain.getInstance(), ActivitySplash.getInstance(), ActivityProfile.getInstance(),
                        ActivityTimer.getInstance(), ActivityRemoteAccess.getInstance(), ActivitySettings.getInstance(),
                        ActivityShake.getInstance()};
                for (Activity screen : screens) {
                    // Skips screens that have no stored instance.
                    if (screen != null) {
                        screen.finish();
                    }
                }
            }
        }
    }

    public void initGloble() {
        findViewById(R.id.button_draw_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comparePattern();
            }
        });
        findViewById(R.id.text_forgot_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityScreenPattern.this, ActivityNewPassword.class);
                intent.putExtra("Forget_password", true);
                intent.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, packageName);
                startActivity(intent);
                // Finished so the backup-PIN screen replaces this one and no second lock stays
                // behind it.
                finish();
            }
        });
    }

    private void comparePattern() {
        startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class), REQ_ENTER_PATTERN);
    }

    private void unlocked() {
        if (!packageName.equals("")) {
            // Records the unlock: the package's shown-lock flag is cleared, and LastPackage and
            // LastTime are stored, the time in whole seconds (5,500 ms becomes 5).
            DatabaseFunctions.updateShowedLock(packageName, 0);
            GlobleMethods.saveSecureDone(this, true);
            SharedData.setStringPrefs("LastPackage", this, packageName);
            SharedData.setLongPref("LastTime", this, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
            // This app itself is not relaunched; finishing is enough to leave the lock.
            if (!packageName.equals(GlobleMethods.getPackageName(this))) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                // Null when the package has no launcher entry, in which case nothing is started.
                if (intent != null) {
                    // Starts the app in its own task and reuses an activity already on top instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
        ActivityMain.isPatternLock = true;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ENTER_PATTERN) {
            if (resultCode == RESULT_OK) {
                unlocked();
            } else if (resultCode == LockPatternActivity.RESULT_FAILED) {
                // The toast appears only when the retry count reaches the maximum; earlier
                // failures stay silent, and the draw button offers another attempt.
                if (data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0) == LockPatternActivity.MAX_RETRIES) {
                    Toast.makeText(this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                }
            } else {
                launchHome();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sends the user home, so it cannot dismiss the lock into the guarded
        // app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void launchHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}

package com.jaldenor.safephn;

import static com.jaldenor.safephn.LockSetupTest.answer;
import static com.jaldenor.safephn.LockSetupTest.click;
import static com.jaldenor.safephn.LockSetupTest.draw;
import static com.jaldenor.safephn.LockSetupTest.lock;
import static com.jaldenor.safephn.LockSetupTest.open;
import static com.jaldenor.safephn.LockSetupTest.patternLock;
import static com.jaldenor.safephn.LockSetupTest.scan;
import static com.jaldenor.safephn.LockSetupTest.sensor;
import static com.jaldenor.safephn.LockSetupTest.started;
import static com.jaldenor.safephn.LockSetupTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprint;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityScreenPattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/** Job 5: ActivityMain resumes with a lock set and the lock screen of its type lets the user in; wrong input doesn't. */
public class UnlockTest extends HostTest {

    @Test
    public void pinUnlocksOnlyWhenRight() {
        lock(0, "1234");
        start(ActivityMain.class, null);
        ActivityNewPassword screen = open(ActivityNewPassword.class, started(ActivityNewPassword.class));
        type(screen, "1243");
        assertFalse(screen.isFinishing());
        assertFalse(ActivityMain.isPatternLock);

        click(screen, R.id.button_erase);
        click(screen, R.id.button_erase);
        type(screen, "34");
        assertTrue(screen.isFinishing());
        assertTrue(ActivityMain.isPatternLock);
    }

    @Test
    public void patternUnlocks() {
        patternLock();
        start(ActivityMain.class, null);
        ActivityScreenPattern screen = open(ActivityScreenPattern.class, started(ActivityScreenPattern.class));
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, request);
        draw(drawing, 0, 1, 2, 5);
        answer(screen, request, drawing);

        assertTrue(screen.isFinishing());
        assertTrue(ActivityMain.isPatternLock);
    }

    /** Two misses may be redrawn, the third ends the try; "forgot" then unlocks with the backup PIN. */
    @Test
    public void threeWrongPatternsThenForgotUsesBackupPin() {
        patternLock();
        start(ActivityMain.class, null);
        ActivityScreenPattern screen = open(ActivityScreenPattern.class, started(ActivityScreenPattern.class));
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, request);
        draw(drawing, 0, 1, 2, 4);
        draw(drawing, 6, 3, 0, 1);
        assertFalse(drawing.isFinishing());
        draw(drawing, 8, 7, 6, 3);
        answer(screen, request, drawing);
        assertEquals(app.getString(R.string.wrong_pattern_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(ActivityMain.isPatternLock);

        click(screen, R.id.text_forgot_pattern);
        ActivityNewPassword backup = open(ActivityNewPassword.class, started(ActivityNewPassword.class));
        type(backup, "5678");
        assertTrue(backup.isFinishing());
        assertTrue(ActivityMain.isPatternLock);
    }

    /** With a pattern lock the PIN pad stays behind a pattern check the user backs out of, and takes digits. */
    @Test
    public void pinPadLeftByABackedOutPatternCheckTakesDigits() {
        patternLock();
        ActivityNewPassword screen = start(ActivityNewPassword.class, new Intent(app, ActivityNewPassword.class)
                .putExtra("protectedpackagename", app.getPackageName()));
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, request);
        drawing.onBackPressed();
        answer(screen, request, drawing);
        type(screen, "5");
        assertEquals("5", ((EditText) screen.findViewById(R.id.edittext_password)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowFingerprintManager sensor = sensor(true, 1);
        lock(2, "FingerprintPassword");
        start(ActivityMain.class, null);
        ActivityFingerprint screen = open(ActivityFingerprint.class, started(ActivityFingerprint.class));
        scan(sensor);

        assertTrue(screen.isFinishing());
        assertTrue(ActivityMain.isPatternLock);
    }
}

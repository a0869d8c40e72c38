/*
 * Robolectric tests for ActivitySettings and ActivityCurrentPassword: changing the lock type, a
 * failed check of the current lock, switching language and changing the PIN. Each test sets a lock
 * with LockSetupTest helpers and clicks through the screens. It passes each started activity's
 * result back to its caller with answer(), then checks the stored "Type", "locker",
 * "backuppassword" and "language" prefs.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.LockSetupTest.answer;
import static com.jaldenor.safephn.LockSetupTest.click;
import static com.jaldenor.safephn.LockSetupTest.createPattern;
import static com.jaldenor.safephn.LockSetupTest.draw;
import static com.jaldenor.safephn.LockSetupTest.lock;
import static com.jaldenor.safephn.LockSetupTest.newPin;
import static com.jaldenor.safephn.LockSetupTest.open;
import static com.jaldenor.safephn.LockSetupTest.patternLock;
import static com.jaldenor.safephn.LockSetupTest.started;
import static com.jaldenor.safephn.LockSetupTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.frontedview.file_activities.ActivityCurrentPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySavePassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySettings;
import com.jaldenor.safephn.major_files.SharedData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/** Settings (lock type, language) and changing the PIN. */
public class SettingsTest extends HostTest {

    @Test
    public void changeLockTypeAfterCurrentLockChecked() {
        lock(0, "1234");
        ActivitySettings settings = start(ActivitySettings.class, null);
        ((ListView) settings.findViewById(R.id.list_lock_style)).getChildAt(1).performClick();
        // Row 1 of the lock style list was picked just before this click, and the test later
        // expects Type 1 with a pattern stored.
        click(settings, R.id.button_change_lock);
        Intent check = started(ActivityCurrentPassword.class);
        // The ChangeLock extra marks this current-lock check as part of changing the lock type.
        assertTrue(check.hasExtra("ChangeLock"));
        ActivityCurrentPassword current = open(ActivityCurrentPassword.class, check);
        type(current, "1234");
        answer(settings, check, current);

        // Cells 0, 1, 2 and 5 are stored as "1 2 3 6 ": each index plus one, each followed by a
        // space.
        createPattern(settings, 0, 1, 2, 5);
        Intent backup = started(ActivitySavePassword.class);
        // The new pattern also needs a backup PIN, asked for in ActivitySavePassword and saved as
        // backuppassword.
        answer(settings, backup, newPin(backup, "5678"));

        assertEquals(1, SharedData.getIntPref("Type", app));
        assertEquals("1 2 3 6 ", SharedData.getStringPrefs("locker", app));
        assertEquals("5678", SharedData.getStringPrefs("backuppassword", app));
    }

    /** The current pattern missed three times: the settings say so and set up no new lock. */
    @Test
    public void failedLockCheckSetsUpNothing() {
        patternLock();
        ActivitySettings settings = start(ActivitySettings.class, null);
        ((ListView) settings.findViewById(R.id.list_lock_style)).getChildAt(0).performClick();
        click(settings, R.id.button_change_lock);
        Intent check = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, check);
        for (int i = 0; i < 3; i++) {
            // Three wrong drawings in one LockPatternActivity are what this test treats as a
            // failed check.
            draw(drawing, 8, 7, 6, 3);
        }
        answer(settings, check, drawing);

        assertEquals(app.getString(R.string.wrong_pattern_try_later), ShadowToast.getTextOfLatestToast());
        assertNull(started(ActivitySavePassword.class));
        // Type stays at 1, the pattern lock that patternLock() set up.
        assertEquals(1, SharedData.getIntPref("Type", app));
    }

    /** The language is saved and ActivityMain reopens in it, skipping its lock screen once ("Lang_Chng"). */
    @Test
    public void changeLanguage() {
        lock(0, "1234");
        ActivitySettings settings = start(ActivitySettings.class, null);
        // The test expects position 3 of the list in the dialog this button opens to save "fr".
        click(settings, R.id.button_language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("fr", SharedData.getStringPrefs("language", app));
        assertTrue(settings.isFinishing());

        // ActivityMain is built from the intent that settings started, then expected to open in
        // French without starting ActivityNewPassword and to reset Lang_Chng to false.
        ActivityMain main = start(ActivityMain.class, started(ActivityMain.class));
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNull(started(ActivityNewPassword.class));
        assertFalse(SharedData.getBooleanPrefs("Lang_Chng", app));
    }

    @Test
    public void changePin() {
        lock(0, "1234");
        ActivityCurrentPassword current = start(ActivityCurrentPassword.class, null);
        type(current, "1243");
        // The wrong entry 1243 starts nothing.
        assertNull(started(ActivitySavePassword.class));

        // The test expects two button_x clicks and then 34, typed after 1243, to give an entry
        // that matches the 1234 lock.
        click(current, R.id.button_x);
        click(current, R.id.button_x);
        type(current, "34");
        Intent request = started(ActivitySavePassword.class);
        assertTrue(request.hasExtra("ChangePassword"));
        answer(current, request, newPin(request, "4321"));

        assertEquals("4321", SharedData.getStringPrefs("locker", app));
        assertTrue(current.isFinishing());
    }
}

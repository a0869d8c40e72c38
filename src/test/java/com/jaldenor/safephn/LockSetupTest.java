/*
 * Walks the first-run path from ActivitySplash and each lock-setup screen under Robolectric, then
 * checks what they leave in SharedData, DatabaseFunctions and the queue of started activities. The
 * framework does not chain screens here: a test reads the intent a screen started with started,
 * builds that screen with open, drives it with click, type or draw, and hands its result back with
 * answer, so each caller gets onActivityResult as on a phone. The helpers are static, so they
 * reach the application through RuntimeEnvironment instead of the inherited app field.
 */
package com.jaldenor.safephn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityConfirmPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprintSetup;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPasswordRegister;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySavePassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySplash;
import com.jaldenor.safephn.major_files.SharedData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import tallavo.prtnl.lckrpg.LockPatternActivity;
import tallavo.prtnl.lckrpg.utils.AlpSettings;
import tallavo.prtnl.lckrpg.widget.LockPatternView;

/** Start, the three ways to set the lock, the deep link. Its helpers drive the lock screens. */
public class LockSetupTest extends HostTest {

    /**
     * Indexed by digit, so KEYS[d] must be the button for d and the order must run 0 to 9; type
     * relies on it.
     */
    private static final int[] KEYS = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three,
            R.id.button_four, R.id.button_five, R.id.button_six, R.id.button_sevan, R.id.button_eight, R.id.button_nine};

    @Test
    public void firstRunOpensLockSetup() {
        // Fresh preferences hold no lock, so the splash sends the user to lock setup and never to
        // ActivityMain.
        start(ActivitySplash.class, launcher());
        assertNotNull(started(ActivityPasswordRegister.class));
        assertNull(started(ActivityMain.class));
    }

    @Test
    public void withLockSetMainOpensBehindLockScreen() {
        lock(0, "1234");
        start(ActivitySplash.class, launcher());
        // started skips the other queued intents and returns the one for ActivityMain, which is
        // then built with it.
        start(ActivityMain.class, started(ActivityMain.class));
        Intent lockScreen = started(ActivityNewPassword.class);
        // ActivityMain puts its own package behind ActivityNewPassword, the app's lock screen.
        assertEquals(app.getPackageName(), lockScreen.getStringExtra("protectedpackagename"));
    }

    /** A drawn pattern is stored at once; until its backup PIN is confirmed ("backuppassword" absent) it is no lock. */
    @Test
    public void patternWithoutBackupPinIsNoLock() {
        ActivityPasswordRegister register = start(ActivityPasswordRegister.class, null);
        click(register, R.id.image_button_pattern);
        createPattern(register, 0, 1, 2, 5);
        assertNotNull(started(ActivitySavePassword.class));
        // The pattern is stored (Type 1) before the backup PIN screen is even finished.
        assertEquals(1, SharedData.getIntPref("Type", app));

        start(ActivitySplash.class, launcher());
        // The backup PIN was never confirmed, so the splash still routes to lock setup.
        assertNotNull(started(ActivityPasswordRegister.class));
    }

    @Test
    public void setPinLock() {
        ActivityPasswordRegister register = start(ActivityPasswordRegister.class, null);
        click(register, R.id.image_button_password);
        Intent request = started(ActivitySavePassword.class);
        ActivitySavePassword save = open(ActivitySavePassword.class, request);
        type(save, "1234");
        click(save, R.id.button_done_save);
        Intent confirmRequest = started(ActivityConfirmPassword.class);
        ActivityConfirmPassword confirm = open(ActivityConfirmPassword.class, confirmRequest);
        type(confirm, "1243");
        click(confirm, R.id.button_done_save);
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation shows password_not_match and keeps the confirm screen open.
        assertFalse(confirm.isFinishing());

        // Two button_x presses remove the last two digits, 1243 becomes 12, and typing 34 makes
        // the matching 1234.
        click(confirm, R.id.button_x);
        click(confirm, R.id.button_x);
        type(confirm, "34");
        click(confirm, R.id.button_done_save);
        // Results go back innermost first: confirm to save, then save to register, mirroring the
        // order the screens were started.
        answer(save, confirmRequest, confirm);
        answer(register, request, save);

        assertEquals("1234", SharedData.getStringPrefs("locker", app));
        assertEquals(0, SharedData.getIntPref("Type", app));
        // Setting the lock also marks the app's own package as secured in the database.
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(app.getPackageName()));
        assertNotNull(started(ActivityMain.class));
    }

    @Test
    public void setPatternLockWithBackupPin() {
        ActivityPasswordRegister register = start(ActivityPasswordRegister.class, null);
        click(register, R.id.image_button_pattern);
        createPattern(register, 0, 1, 2, 5);
        newPin(started(ActivitySavePassword.class), "5678");

        assertEquals(1, SharedData.getIntPref("Type", app));
        // Drawn cells 0, 1, 2, 5 are stored as each cell plus one with a trailing space after
        // each: "1 2 3 6 ".
        assertEquals("1 2 3 6 ", SharedData.getStringPrefs("locker", app));
        assertEquals("5678", SharedData.getStringPrefs("backuppassword", app));
        assertNotNull(started(ActivityMain.class));
    }

    @Test
    public void setFingerprintLock() {
        // Hardware present and one enrolled finger: every check before the setup screen passes.
        ShadowFingerprintManager sensor = sensor(true, 1);
        fingerprintSetFromTheRegisterScreen(sensor);
    }

    /** PasswordRegister -> fingerprint button -> scan -> continue stores the fingerprint lock and opens ActivityMain. */
    private void fingerprintSetFromTheRegisterScreen(ShadowFingerprintManager sensor) {
        ActivityPasswordRegister register = start(ActivityPasswordRegister.class, null);
        click(register, R.id.image_button_finger);
        ActivityFingerprintSetup setup = open(ActivityFingerprintSetup.class, started(ActivityFingerprintSetup.class));
        scan(sensor);
        click(setup, R.id.button_continue);

        // Type 2 is the fingerprint lock.
        assertEquals(2, SharedData.getIntPref("Type", app));
        assertNotNull(started(ActivityMain.class));
    }

    @Test
    public void fingerprintNeedsSensorAndEnrolledFinger() {
        ShadowFingerprintManager sensor = sensor(false, 0);
        ActivityPasswordRegister register = start(ActivityPasswordRegister.class, null);
        click(register, R.id.image_button_finger);
        // No hardware gives fingerprint_not_support.
        assertEquals(app.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());

        sensor.setIsHardwareDetected(true);
        click(register, R.id.image_button_finger);
        // Hardware with no enrolled finger gives fingerprint_enroll_from_settings and opens no
        // setup screen.
        assertEquals(app.getString(R.string.fingerprint_enroll_from_settings), ShadowToast.getTextOfLatestToast());
        assertNull(started(ActivityFingerprintSetup.class));
    }

    /** A setup once opened to change the lock (Settings) leaves a later first-time setup storing its lock. */
    @Test
    public void fingerprintSetupAfterAChangeLockRunStoresTheLock() {
        ShadowFingerprintManager sensor = sensor(true, 1);
        // Opened with ChangeLock and finished; sensor is not called again before the second setup,
        // so nothing resets state between the two runs.
        open(ActivityFingerprintSetup.class, new Intent(app, ActivityFingerprintSetup.class).putExtra("ChangeLock", true)).finish();
        fingerprintSetFromTheRegisterScreen(sensor);
    }

    /** The sensor listens while the setup screen is shown, not while it is paused. */
    @Test
    public void fingerprintSetupListensOnlyWhileShown() {
        ShadowFingerprintManager sensor = sensor(true, 1);
        ActivityController<ActivityFingerprintSetup> setup = Robolectric.buildActivity(ActivityFingerprintSetup.class).setup();
        setup.pause();
        // The sensor shadow throws IllegalStateException when nothing is listening, so the throw
        // shows pause stopped listening.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        // Resuming starts listening again, so the scan now reaches the screen.
        setup.resume();
        scan(sensor);
        click(setup.get(), R.id.button_continue);
        assertEquals(2, SharedData.getIntPref("Type", app));
    }

    @Test
    public void missingFingerprintServiceMeansNoSupport() {
        ActivityPasswordRegister register = withoutFingerprintService(ActivityPasswordRegister.class, new Intent());
        click(register, R.id.image_button_finger);
        assertEquals(app.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
    }

    /** Settings open the setup without checking the sensor: with no fingerprint service it waits, unscanned. */
    @Test
    public void fingerprintSetupWithoutServiceWaits() {
        sensor(true, 1);
        ActivityFingerprintSetup setup = withoutFingerprintService(ActivityFingerprintSetup.class, new Intent().putExtra("ChangeLock", true));
        click(setup, R.id.button_continue);
        // Continue without a scan shows fingerprint_setup_msg and leaves the screen open.
        assertEquals(app.getString(R.string.fingerprint_setup_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void deepLinkIsStored() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("applocker://guard?guardName=summer&guardDomain=d.example&guardRemote=r.example"));
        // setClass keeps the link's action and data while aiming it at the splash.
        start(ActivitySplash.class, link.setClass(app, ActivitySplash.class));

        assertEquals("summer", SharedData.getStringPrefs("guardName", app));
        assertEquals("https://d.example", SharedData.getStringPrefs("guardDomain", app));
        assertEquals("https://r.example", SharedData.getStringPrefs("guardRemote", app));
    }

    // ---- helpers, shared with UnlockTest and SettingsTest ----

    private Intent launcher() {
        // The manifest's launcher intent, the one the home screen sends.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A lock as the setup screens store it. */
    static void lock(int type, String locker) {
        SharedData.setIntPref("Type", RuntimeEnvironment.getApplication(), type);
        SharedData.setStringPrefs("locker", RuntimeEnvironment.getApplication(), locker);
    }

    /** The pattern lock as its set-up leaves it: the pattern library keeps the pattern (cells 0, 1, 2, 5), the app its chars and the backup PIN. */
    static void patternLock() {
        lock(1, "1 2 3 6 ");
        SharedData.setStringPrefs("backuppassword", RuntimeEnvironment.getApplication(), "5678");
        AlpSettings.Security.setPattern(RuntimeEnvironment.getApplication(), "1236".toCharArray());
    }

    /** The first screen of the given class the app started since the last call, or null. */
    static Intent started(Class<? extends Activity> screen) {
        Intent intent;
        // Drains the queue: intents of other classes are consumed and lost, so calls must follow
        // the order the app started screens in.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails with the class name when the expected screen was never started, instead of
        // building it with a null intent.
        assertNotNull(screen.getSimpleName() + " not started", intent);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles after each click so handlers and AsyncTasks the click queued finish before the
        // next step.
        idle();
    }

    static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the char into its index, e.g. '7' gives 7 and button_sevan; a
            // non-digit char falls outside the array and throws.
            click(screen, KEYS[digit - '0']);
        }
    }

    /** Hands the result of the finished callee back to the caller that started it with request. */
    static void answer(Activity caller, Intent request, Activity callee) {
        // The callee must have called finish, or there is no result to hand back.
        assertTrue(callee.isFinishing());
        // Delivers the callee's result code and data to the caller as onActivityResult for that
        // request.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** The finger drawn over the cells (0-8, row by row) and lifted. */
    static void draw(Activity lockPattern, int... cells) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int cell : cells) {
            // Cell index to row and column: cell 5 gives row 5 / 3 = 1, column 5 % 3 = 2.
            pattern.add(new LockPatternView.Cell(cell / 3, cell % 3));
        }
        ((LockPatternView) lockPattern.findViewById(R.id.alp_view_lock_pattern)).onPatternDrawn(pattern);
        idle();
    }

    /** The pattern screen the caller started: the pattern drawn twice, the result handed back. */
    static void createPattern(Activity caller, int... cells) {
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity screen = open(LockPatternActivity.class, request);
        // The same cells are drawn twice before the result is handed back; the screen must be
        // finishing by then or answer fails.
        draw(screen, cells);
        draw(screen, cells);
        answer(caller, request, screen);
    }

    /** ActivitySavePassword started with request: the PIN entered there and confirmed. */
    static ActivitySavePassword newPin(Intent request, String pin) {
        ActivitySavePassword save = open(ActivitySavePassword.class, request);
        type(save, pin);
        // Done on the save screen starts the confirm screen, which gets the same PIN so the two
        // match.
        click(save, R.id.button_done_save);
        Intent confirmRequest = started(ActivityConfirmPassword.class);
        ActivityConfirmPassword confirm = open(ActivityConfirmPassword.class, confirmRequest);
        type(confirm, pin);
        click(confirm, R.id.button_done_save);
        // Only the confirm screen's result goes back here; the returned save screen lets the
        // caller answer its own request.
        answer(save, confirmRequest, confirm);
        return save;
    }

    /** The device's fingerprint sensor, the permission to use it granted. */
    static ShadowFingerprintManager sensor(boolean hardware, int fingers) {
        // Grants USE_FINGERPRINT so the app's permission check passes before the sensor is asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(hardware);
        sensor.setDefaultFingerprints(fingers);
        // Statics outlive a test in this JVM, so the change-lock flag is cleared before each
        // setup.
        ActivityFingerprintSetup.isChangeLock = false;
        return sensor;
    }

    /** The screen on a device whose fingerprint service is missing: getSystemService gives null. */
    static <T extends Activity> T withoutFingerprintService(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
        ((ShadowContextImpl) Shadow.extract(c.get().getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    /** An enrolled finger on the sensor; the screens' success delays and animation run on the main looper's clock. */
    static void scan(ShadowFingerprintManager sensor) {
        sensor.authenticationSucceeds();
        // Advances the main looper's clock 3 seconds so the success delays and animation posted
        // after the scan run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}

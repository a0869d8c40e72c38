/*
 * Robolectric tests that set a lock with LockSetupTest's helpers, start ActivityMain and follow
 * the lock screen it launches, found through started(...), until the user is let in or turned
 * away. Each test opens that screen from the intent ActivityMain sent and feeds it digits, pattern
 * drawings or a fingerprint scan. It then checks whether the screen finishes and whether
 * ActivityMain.isPatternLock turns true. Pattern tests run two activities, and the
 * LockPatternActivity result reaches the screen only through answer(...), so answer must come
 * after the drawing. The last test replaces the AndroidKeyStore provider for the rest of the JVM.
 */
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
import static com.jaldenor.safephn.LockSetupTest.withoutFingerprintService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprint;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityScreenPattern;
import com.jaldenor.safephn.stubs.SoftwareKeyStoreProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/** ActivityMain resumes with a lock set and the lock screen of its type lets the user in; wrong input doesn't. */
public class UnlockTest extends HostTest {

    @Test
    public void pinUnlocksOnlyWhenRight() {
        // Lock kind 0 is the PIN pad opened below, set with 1234, the digits the test finally
        // enters; ActivityMain, started with no intent, launches that pad.
        lock(0, "1234");
        start(ActivityMain.class, null);
        ActivityNewPassword screen = open(ActivityNewPassword.class, started(ActivityNewPassword.class));
        // 1243 has the right digits in the wrong order; the pad must reject it and stay open.
        type(screen, "1243");
        assertFalse(screen.isFinishing());
        assertFalse(ActivityMain.isPatternLock);

        // Two erases take 1243 back to 12, and typing 34 then gives 1234, so erasing must drop
        // only the last digits and keep the rest.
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
        // The request intent is kept because answer needs it to hand the drawing's result back to
        // the screen that asked for it.
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, request);
        draw(drawing, 0, 1, 2, 5);
        // The screen only sees the drawing once answer delivers the result, and only then can it
        // finish.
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
        // Both drawings differ from the 0, 1, 2, 5 that patternUnlocks accepts; after these two
        // misses the drawing activity is still open for another try.
        draw(drawing, 0, 1, 2, 4);
        draw(drawing, 6, 3, 0, 1);
        assertFalse(drawing.isFinishing());
        // The third miss ends the drawing, and its result makes the screen show the try-later
        // toast and stay locked.
        draw(drawing, 8, 7, 6, 3);
        answer(screen, request, drawing);
        assertEquals(app.getString(R.string.wrong_pattern_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(ActivityMain.isPatternLock);

        // Forgot pattern leads to the backup PIN pad, and 5678 is the PIN that unlocks after a
        // patternLock() setup.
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
        // The PIN pad is started directly, with protectedpackagename set to this app's own
        // package, and with a pattern lock set it first starts a pattern check.
        ActivityNewPassword screen = start(ActivityNewPassword.class, new Intent(app, ActivityNewPassword.class)
                .putExtra("protectedpackagename", app.getPackageName()));
        Intent request = started(LockPatternActivity.class);
        LockPatternActivity drawing = open(LockPatternActivity.class, request);
        // Backing out ends the check without a pattern; after answer delivers that, the pad must
        // still take input, so a typed 5 lands in edittext_password and the pad stays open.
        drawing.onBackPressed();
        answer(screen, request, drawing);
        type(screen, "5");
        assertEquals("5", ((EditText) screen.findViewById(R.id.edittext_password)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void fingerprintUnlocks() {
        // The returned shadow fingerprint manager is the one scan uses below to report the finger;
        // lock kind 2 is the fingerprint lock.
        ShadowFingerprintManager sensor = sensor(true, 1);
        lock(2, "FingerprintPassword");
        start(ActivityMain.class, null);
        ActivityFingerprint screen = open(ActivityFingerprint.class, started(ActivityFingerprint.class));
        scan(sensor);

        assertTrue(screen.isFinishing());
        assertTrue(ActivityMain.isPatternLock);
    }

    /** A fingerprint lock on a device whose fingerprint service is missing: the lock screen asks for a finger. */
    @Test
    public void fingerprintScreenWithoutServiceShowsTheEnrolHint() {
        lock(2, "FingerprintPassword");
        start(ActivityMain.class, null);
        // withoutFingerprintService opens the screen in place of open, so the screen finds no
        // fingerprint service and shows the enrol hint in textview_error.
        ActivityFingerprint screen = withoutFingerprintService(ActivityFingerprint.class, started(ActivityFingerprint.class));
        assertEquals(app.getString(R.string.fingerprint_enroll_from_settings), ((TextView) screen.findViewById(R.id.textview_error)).getText().toString());
    }

    /** No finger enrolled, so the key store makes no key that needs one: the lock screen asks for a finger. */
    @Test
    public void fingerprintScreenWithoutKeyShowsTheEnrolHint() throws Exception {
        // Same sensor helper, with 0 where fingerprintUnlocks passed 1.
        sensor(true, 0);
        // Keys sit in a static map of SoftwareKeyStoreProvider shared by the whole JVM, so an
        // example_key made by an earlier test is deleted first.
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        keys.deleteEntry("example_key");
        // The swapped-in provider keeps the same in-memory Store but makes AES keys with
        // NoFingerKeys. It stays in place after this test, and a later
        // SoftwareKeyStoreProvider.install() replaces it, since it is not that class.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new Provider("AndroidKeyStore", "1.0", "no finger enrolled") {
            {
                put("KeyStore.AndroidKeyStore", SoftwareKeyStoreProvider.Store.class.getName());
                put("KeyGenerator.AES", NoFingerKeys.class.getName());
            }
        });
        lock(2, "FingerprintPassword");
        start(ActivityMain.class, null);
        ActivityFingerprint screen = open(ActivityFingerprint.class, started(ActivityFingerprint.class));
        assertEquals(app.getString(R.string.fingerprint_enroll_from_settings), ((TextView) screen.findViewById(R.id.textview_error)).getText().toString());
    }

    /** Android's key generator with no finger enrolled: it refuses keys that need the user's finger. */
    public static class NoFingerKeys extends KeyGeneratorSpi {
        /**
         * Every parameter spec is refused, whatever it asks for, so the key the fingerprint screen
         * needs is never made and the screen falls back to the enrol hint.
         */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            throw new InvalidAlgorithmParameterException("At least one fingerprint must be enrolled to create keys requiring user authentication for every use");
        }

        /**
         * The two spec-less inits accept without complaint, but no key can follow them either,
         * because engineGenerateKey always throws.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            throw new IllegalStateException("Not initialized");
        }
    }
}

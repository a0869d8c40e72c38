/*
 * Robolectric tests for the checkbox on ActivityRemoteAccess and each condition it checks before
 * turning remote access on: premium, Android 9 (SDK 28), the permission and device-admin gates, an
 * app lock, a signed-in phone number and a yes from the stub account server. Each test sets that
 * state first, starts the screen and clicks the box. It then checks that the box, the
 * "RemoteAccess" pref and the server's flag for the saved number agree. When a condition fails,
 * the test expects the box and flag to stay off and the user to be sent to the upgrade dialog,
 * sign-in, ActivityPermission or a message.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.AccountTest.click;
import static com.jaldenor.safephn.AccountTest.opened;
import static com.jaldenor.safephn.AccountTest.press;
import static com.jaldenor.safephn.AccountTest.shown;
import static com.jaldenor.safephn.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.frontedview.file_activities.ActivityRegister;
import com.jaldenor.safephn.frontedview.file_activities.ActivityRemoteAccess;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;
import com.jaldenor.safephn.safereceiver.DAReceiver;
import com.jaldenor.safephn.safereceiver.WDSAccessibilityService;
import com.jaldenor.safephn.stubs.AccountServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Remote access, behind the premium check and the gates before it. */
public class RemoteAccessTest extends HostTest {

    /**
     * Used by the on/off test as both the server account and the locally saved number; the other
     * tests use their own numbers.
     */
    private static final String PHONE = "5550001301";

    /** A PIN lock is set and the user granted what the screen asks for, except device admin unless admin. */
    /** Remote access can be ticked: Android 9, premium, every gate passed. */
    private void premiumOnAndroid9WithGatesPassed() {
        // Level 28 is Android 9; refusedAboveAndroid9 skips this call and expects the version
        // refusal instead.
        sdk(28);
        buyPremium();
        gates(true);
    }

    private void gates(boolean admin) {
        // A non-empty "locker" pref counts as the app lock; gatesSendTheUserToWhatIsMissing later
        // empties it to reach the set_app_lock message.
        SharedData.setStringPrefs("locker", app, "1234");
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled-services entry is the flattened component name, the package then "/" then
        // the service's class name, which marks WDSAccessibilityService as on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WDSAccessibilityService.class.getName());
        // Skipped when admin is false, which leaves device admin as the one gate not passed.
        if (admin)
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DAReceiver.class));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_ALARM,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_LOGS, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, Manifest.permission.VIBRATE,
                Manifest.permission.USE_FINGERPRINT, Manifest.permission.MODIFY_PHONE_STATE);
    }

    private CheckBox box(ActivityRemoteAccess screen) {
        return screen.findViewById(R.id.checkbox_remote_access);
    }

    @Test
    public void unpaidUserIsOfferedTheUpgrade() {
        gates(true);
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        // Without buyPremium the click is turned back: the box stays clear and the upgrade dialog
        // appears, whose positive button (button1) opens ActivityFeatures.
        click(screen, R.id.checkbox_remote_access);
        assertFalse(box(screen).isChecked());
        assertEquals(app.getString(R.string.upgrade_msg), shown());
        press(android.R.id.button1);
        assertTrue(opened(this, ActivityFeatures.class) != null);
    }

    @Test
    public void premiumUserTurnsRemoteAccessOnAndOff() {
        premiumOnAndroid9WithGatesPassed();
        // The account must exist on the stub server and the same number be saved locally for the
        // enable request to succeed.
        server.addAccount(PHONE, "pw613");
        GlobleMethods.savePhoneNumber(app, PHONE);
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        assertTrue(server.isRemoteAccessOn(PHONE));
        assertTrue(SharedData.getBooleanPrefs("RemoteAccess", app));
        assertTrue(box(screen).isChecked());

        click(screen, R.id.checkbox_remote_access);
        // The second click opens a dialog, and the test expects its buttonCancel to carry out the
        // turn-off; idle then lets the queued work finish before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        idle();
        assertFalse(server.isRemoteAccessOn(PHONE));
        assertFalse(SharedData.getBooleanPrefs("RemoteAccess", app));
        assertFalse(box(screen).isChecked());
    }

    @Test
    public void numberWithAPlusIsSentWhole() {
        premiumOnAndroid9WithGatesPassed();
        // The saved number keeps its leading "+", and the server must record it under exactly that
        // string.
        server.addAccount("+5550001303", "pw1303");
        GlobleMethods.savePhoneNumber(app, "+5550001303");
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        assertTrue(server.isRemoteAccessOn("+5550001303"));
        assertTrue(box(screen).isChecked());
    }

    /** The server can't be reached or refuses (no such account): remote access stays off, box and flag alike. */
    @Test
    public void aFailedEnableLeavesTheBoxAndTheFlagOff() {
        premiumOnAndroid9WithGatesPassed();
        GlobleMethods.savePhoneNumber(app, "5550001304");
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        // Stopped after the screen has started, so only the request made by the click meets an
        // unreachable server.
        AccountServer.stop();
        click(screen, R.id.checkbox_remote_access);
        assertFalse(box(screen).isChecked());

        // The server is back, but no account for 5550001304 was added, so this click meets a
        // refusal rather than a network failure.
        AccountServer.start();
        click(screen, R.id.checkbox_remote_access);
        assertFalse(SharedData.getBooleanPrefs("RemoteAccess", app));
        assertFalse(box(screen).isChecked());
    }

    /** Signed in from this screen, but the enable request then fails: the flag stays off. */
    @Test
    public void signInThenAFailedEnableLeavesTheFlagOff() {
        premiumOnAndroid9WithGatesPassed();
        server.addAccount("5550001305", "pw1305");
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        // The click sent the user to ActivityRegister; building it from that opened intent lets
        // sign-in run with what the screen passed along.
        ActivityRegister register = start(ActivityRegister.class, opened(this, ActivityRegister.class));
        type(register, R.id.edittext_phonenumber_signin_view, "5550001305");
        type(register, R.id.edittext_password, "pw1305");
        click(register, R.id.buttonview_signin);
        // Stopping the server after sign-in and before button3 makes the enable request that
        // follows fail.
        AccountServer.stop();
        press(android.R.id.button3);
        assertFalse(SharedData.getBooleanPrefs("RemoteAccess", app));
        assertFalse(box(screen).isChecked());
    }

    @Test
    public void userNotSignedInIsSentToSignIn() {
        premiumOnAndroid9WithGatesPassed();
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        Intent signIn = opened(this, ActivityRegister.class);
        // The default of -1 tells a missing extra apart from the 0 the screen is expected to send.
        assertEquals(0, signIn.getIntExtra("from", -1));
        assertFalse(box(screen).isChecked());
    }

    @Test
    public void refusedAboveAndroid9() {
        // There is no sdk(28) call here, so the test runs at the runner's default SDK level and
        // expects the feature_not_for_version toast with nothing turned on at the server.
        buyPremium();
        gates(true);
        server.addAccount("5550001302", "pw1302");
        GlobleMethods.savePhoneNumber(app, "5550001302");
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        assertEquals(app.getString(R.string.feature_not_for_version), ShadowToast.getTextOfLatestToast());
        assertFalse(server.isRemoteAccessOn("5550001302"));
        assertFalse(box(screen).isChecked());
    }

    @Test
    public void gatesSendTheUserToWhatIsMissing() {
        sdk(28);
        buyPremium();
        // Every gate but device admin passes, and the screen is expected to open
        // ActivityPermission with the permission extra set to 3.
        gates(false);
        ActivityRemoteAccess screen = start(ActivityRemoteAccess.class, null);
        click(screen, R.id.checkbox_remote_access);
        assertEquals(3, opened(this, ActivityPermission.class).getIntExtra("permission", 0));

        // Admin is granted now and the lock pref is emptied, so the next gate the click meets is
        // the missing app lock.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DAReceiver.class));
        SharedData.setStringPrefs("locker", app, "");
        click(screen, R.id.checkbox_remote_access);
        assertEquals(app.getString(R.string.set_app_lock), shown());
        assertFalse(box(screen).isChecked());
    }
}

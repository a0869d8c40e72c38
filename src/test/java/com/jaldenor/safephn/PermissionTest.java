/*
 * These tests drive ActivityPermission under Robolectric. They build it with the "permission" and
 * "where" extras a caller sends, or with the exact intent ActivityRemoteAccess sends. For each
 * step they check the description and button text, the system settings intent the button starts,
 * and whether the screen finishes once the grant is in place. The screen field keeps the
 * controller of the last screen opened, so open must run before back. back pauses and resumes that
 * screen, the way a return from settings does, which lets it see a grant made in between.
 */
package com.jaldenor.safephn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.frontedview.file_activities.ActivityRemoteAccess;
import com.jaldenor.safephn.safereceiver.DAReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** ActivityPermission, reached from a gate, asks for one step and opens its system settings. */
public class PermissionTest extends HostTest {

    /**
     * Set by open and read by back. Only the most recent screen is kept, so back always acts on
     * the screen opened last.
     */
    private ActivityController<ActivityPermission> screen;

    /** ActivityPermission as a gate opens it: FragmentApps and AdapterListApp send where 1, remote access where 0. */
    private ActivityPermission asked(int permission, int where) {
        // In these tests, permission 1 is the overlay step and 2 is the accessibility step. The
        // deviceAdmin test reaches its step through the real remote-access intent instead.
        Intent intent = new Intent(app, ActivityPermission.class).putExtra("permission", permission).putExtra("where", where);
        return open(intent);
    }

    private ActivityPermission open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // read once idle() has run.
        screen = Robolectric.buildActivity(ActivityPermission.class, intent).setup();
        idle();
        return screen.get();
    }

    private static String text(ActivityPermission screen, int id) {
        // Assumes the id names a TextView on this screen. Any other view type fails the cast.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user comes back from the system settings. */
    private void back() {
        // A pause followed by a resume makes the screen run its resume logic again with whatever
        // was granted meanwhile.
        screen.pause().resume();
        idle();
    }

    @Test
    public void overlayStepOpensItsSettings() {
        AppLockTest.overlaySettings(app);
        ActivityPermission permission = asked(1, 1);
        assertEquals(permission.getString(R.string.floating_window_text), text(permission, R.id.text_decsription));
        assertEquals(permission.getString(R.string.set_now), text(permission, R.id.button_permission));
        // The device-admin layout stays hidden for the overlay step.
        assertEquals(View.GONE, permission.findViewById(R.id.layout_device_admin).getVisibility());
        permission.findViewById(R.id.button_permission).performClick();
        Intent settings = nextScreen();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay settings intent names this app through a "package:" URI, so the system page
        // opens on the app's own entry.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void accessibilityStepOpensItsSettingsAndClosesOnceGranted() {
        AppLockTest.overlaySettings(app);
        // Overlay is already granted before step 2 is asked for. Step 2 shows the
        // usage_access_text string, although its button leads to accessibility settings.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityPermission permission = asked(2, 1);
        assertEquals(permission.getString(R.string.usage_access_text), text(permission, R.id.text_decsription));
        permission.findViewById(R.id.button_permission).performClick();
        // The button first shows a dialog. Only its positive button goes on to the accessibility
        // settings.
        AppLockTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextScreen().getAction());
        // The screen stays open until it sees the grant.
        assertFalse(permission.isFinishing());
        AppLockTest.grantAccessibility(app);
        // The grant is made while the user is away, so only the resume in back can notice it and
        // finish the screen.
        back();
        assertTrue(permission.isFinishing());
    }

    @Test
    public void backWarnsThatTheSetupIsNotCompleted() {
        AppLockTest.overlaySettings(app);
        ActivityPermission permission = asked(1, 1);
        // Back does not leave straight away. It shows a setting_not_completed dialog.
        permission.onBackPressed();
        AlertDialog warning = AppLockTest.dialog();
        assertEquals(permission.getString(R.string.setting_not_completed),
                ((TextView) warning.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button keeps the screen open. A second back followed by the positive button
        // finishes it.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(permission.isFinishing());
        permission.onBackPressed();
        AppLockTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(permission.isFinishing());
    }

    @Test
    public void deviceAdminStepFromRemoteAccess() {
        buyPremium();
        // The loop after this call discards every screen the purchase and the setup queued. The
        // next nextScreen() then returns only what the checkbox asks for.
        AppLockTest.grantGates(app);
        while (nextScreen() != null) ; // what the purchase opened
        ActivityRemoteAccess remote = start(ActivityRemoteAccess.class, null);
        // Ticking remote access does not enable it. It asks for ActivityPermission instead.
        remote.findViewById(R.id.checkbox_remote_access).performClick();
        Intent asked = nextScreen();
        assertEquals(ActivityPermission.class.getName(), asked.getComponent().getClassName());
        // The intent is opened exactly as ActivityRemoteAccess built it, so the step comes from
        // the caller's own extras.
        ActivityPermission permission = open(asked);
        assertEquals(permission.getString(R.string.device_admin_text), text(permission, R.id.text_decsription));
        permission.findViewById(R.id.button_permission).performClick();
        Intent settings = nextScreen();
        ComponentName admin = new ComponentName(app, DAReceiver.class);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, settings.getAction());
        // The admin component handed to the system dialog is DAReceiver.
        assertEquals(admin, settings.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Marks DAReceiver as an active admin, as if the user had accepted the system dialog.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        back();
        assertTrue(permission.isFinishing());
    }
}

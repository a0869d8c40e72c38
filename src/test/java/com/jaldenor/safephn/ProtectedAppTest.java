/*
 * These tests cover the locking path end to end. WDSAccessibilityService, connected as the system
 * would connect it, receives a window-state event for a package. If that package has a default
 * lock, the service starts the lock screen chosen by the "Type" pref, passing the package in
 * "protectedpackagename". A correct PIN relaunches the app and finishes the lock screen, and the
 * relaunched window is not locked again. broadcast() plays the system's part for package
 * broadcasts, and the tests check the AppsMaster rows through getApps(0), the lock-offer dialog,
 * and what survives an update marked as replacing.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.AppLockTest.CALC;
import static com.jaldenor.safephn.AppLockTest.NOTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprint;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityScreenPattern;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;
import com.jaldenor.safephn.safereceiver.WDSAccessibilityService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A protected app opens (the accessibility service and LockerReceiver); an app is installed or removed (AppsReceiver). */
public class ProtectedAppTest extends HostTest {

    /**
     * Registered as an input method in ownAppAndKeyboardsAreNotLocked, so it is a locked package
     * the service must skip.
     */
    private static final String KEYBOARD = "com.example.keys";

    /** The service as the system runs it once the user turned it on in the accessibility settings. */
    private static WDSAccessibilityService service() {
        WDSAccessibilityService service = Robolectric.setupService(WDSAccessibilityService.class);
        // onServiceConnected is protected, so it is called by reflection after setupService has
        // run onCreate.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /** The system reports that a window of this package came to the front. */
    private static void window(WDSAccessibilityService service, String pkg) {
        // Only the event type, package and class are set, which is all the service receives here.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
        idle();
    }

    private void locked(String pkg) {
        AppLockTest.installApp(app, pkg, pkg);
        DatabaseFunctions.openDB(app);
        // The package name doubles as the app name in the lock row.
        DatabaseFunctions.saveDefaultLock(pkg, pkg, 1);
    }

    private boolean listed(String pkg) {
        // Linear scan of the rows getApps(0) returns.
        for (AppProfile row : DatabaseFunctions.getApps(0)) {
            if (row.getPackageName().equals(pkg)) return true;
        }
        return false;
    }

    /** The system's part: it hands the package broadcast to the receivers the manifest declares for it. */
    private void broadcast(String action, String pkg) {
        // The system sends package broadcasts with a "package:" data URI.
        broadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    private void broadcast(Intent intent) {
        // Each receiver the manifest declares for the intent gets an explicit copy. The copy keeps
        // extras such as EXTRA_REPLACING.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
        idle();
    }

    @Test
    public void aLockedAppOpensBehindThePinAndIsRelaunchedAfterIt() {
        AppLockTest.pinSet(app, "1234");
        locked(NOTES);
        WDSAccessibilityService service = service();
        window(service, NOTES);
        Intent lock = nextScreen();
        assertEquals(ActivityNewPassword.class.getName(), lock.getComponent().getClassName());
        // The locked package travels to the lock screen, so it can be relaunched afterwards.
        assertEquals(NOTES, lock.getStringExtra("protectedpackagename"));

        ActivityNewPassword pin = start(ActivityNewPassword.class, lock);
        // The four keys enter 1234, the PIN set by pinSet.
        for (int key : new int[]{R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four}) {
            pin.findViewById(key).performClick();
        }
        // The fourth key unlocks: Notes is launched and the PIN screen finishes.
        assertEquals(NOTES, nextScreen().getComponent().getPackageName());
        assertTrue(pin.isFinishing());
        window(service, NOTES); // the relaunched app is not locked again
        assertNull(nextScreen());
    }

    @Test
    public void theLockScreenFollowsTheLockType() {
        locked(NOTES);
        locked(CALC);
        WDSAccessibilityService service = service();
        // With "Type" set to 1, a locked app gets the pattern screen. With 2 it gets the
        // fingerprint screen.
        SharedData.setIntPref("Type", app, 1);
        window(service, NOTES);
        assertEquals(ActivityScreenPattern.class.getName(), nextScreen().getComponent().getClassName());
        SharedData.setIntPref("Type", app, 2);
        window(service, CALC);
        assertEquals(ActivityFingerprint.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void ownAppAndKeyboardsAreNotLocked() {
        AppLockTest.pinSet(app, "1234");
        locked(KEYBOARD);
        // The app's own package is locked too, so only the service's own skip can keep it from
        // being locked.
        DatabaseFunctions.saveDefaultLock("App Locker", app.getPackageName(), 1);
        InputMethodManager ime = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // KEYBOARD is now an installed input method, so its windows are skipped although it has a
        // lock row.
        shadowOf(ime).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(KEYBOARD, KEYBOARD + ".Ime", "Keys", null)));
        WDSAccessibilityService service = service();
        window(service, app.getPackageName());
        window(service, KEYBOARD);
        assertNull(nextScreen());
        locked(NOTES);
        // Notes is still locked afterwards, which shows the service was active during the two
        // skipped events.
        window(service, NOTES);
        assertEquals(ActivityNewPassword.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** With a PIN set, Notes is installed and the system sends PACKAGE_ADDED. */
    private void notesInstalledWithALockSet() {
        AppLockTest.pinSet(app, "1234");
        DatabaseFunctions.openDB(app);
        AppLockTest.installApp(app, NOTES, "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES);
    }

    @Test
    public void anInstalledAppIsListedAndOfferedALockThenRemoved() {
        notesInstalledWithALockSet();
        assertTrue(listed(NOTES));
        // With a PIN set, PACKAGE_ADDED lists the app and offers a lock. The offer names the app
        // by its label.
        AlertDialog offer = AppLockTest.dialog();
        assertTrue(offer.isShowing());
        assertTrue(AppLockTest.message(offer).endsWith("Notes?"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(NOTES));

        // The package is removed from the package manager before the broadcast, as the system
        // does.
        shadowOf(app.getPackageManager()).removePackage(NOTES);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES);
        assertFalse(listed(NOTES));
    }

    @Test
    public void theLockOfferIsAnOverlayWindow() {
        notesInstalledWithALockSet();
        // An application overlay window can appear over whichever app is in front, without an
        // activity of its own.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, AppLockTest.dialog().getWindow().getAttributes().type);
    }

    @Test
    public void anUpdatedAppKeepsItsRowAndItsProfileLock() {
        notesInstalledWithALockSet();
        // The first offer is dismissed. If the update shows no new offer, the latest dialog
        // checked at the end is this one, and it is not showing.
        AppLockTest.dialog().dismiss();
        // Locks Notes for profile 1, the lock the update must keep.
        DatabaseFunctions.lockApplication("Notes", NOTES, 1, 1);
        // an update: the system sends both broadcasts, marked as replacing
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)).putExtra(Intent.EXTRA_REPLACING, true));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(DatabaseFunctions.isApplicationSecureForProfile(NOTES, 1));
        // The re-added package gets no second row.
        assertEquals(1, DatabaseFunctions.getApps(0).size());
        assertFalse(AppLockTest.dialog().isShowing());
    }

    @Test
    public void withoutALockNoOfferAndTheOwnAppIsNeverListed() {
        DatabaseFunctions.openDB(app);
        AppLockTest.installApp(app, NOTES, "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, NOTES);
        assertTrue(listed(NOTES));
        // Without a lock set, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Gives the app's own package an icon, so its absence from the list is not caused by a
        // missing icon.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(), AppLockTest.icon(app));
        // The broadcast uses GlobleMethods.getPackageName, while the check below uses the
        // context's package name.
        broadcast(Intent.ACTION_PACKAGE_ADDED, GlobleMethods.getPackageName(app));
        assertFalse(listed(app.getPackageName()));
    }
}

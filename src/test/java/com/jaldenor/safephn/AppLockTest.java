/*
 * Drives FragmentApps inside ActivityMain under Robolectric and checks, through DatabaseFunctions,
 * which packages end up stored as locked. Static helpers set up the phone: installApp registers
 * launchable packages, grantGates and its parts turn on the overlay and accessibility settings,
 * and pinSet writes a PIN lock. Each UI test arranges these first, then calls appsScreen, which
 * starts ActivityMain, drops the lock-screen intent it queues and returns the fragment view that
 * box and names read rows from. The last test calls DatabaseFunctions directly after opening the
 * database.
 */
package com.jaldenor.safephn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPasswordRegister;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.SharedData;
import com.jaldenor.safephn.safereceiver.WDSAccessibilityService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Locking and unlocking apps in FragmentApps, the gates before a lock, and DatabaseFunctions' lock rules. */
public class AppLockTest extends HostTest {

    /**
     * Package names for installing apps and for querying lock state; rows show the labels given at
     * install (Notes, Calculator, Calendar), and box and names match on those labels.
     */
    static final String NOTES = "com.example.notes", CALC = "com.example.calc", CALENDAR = "com.example.calendar";

    /** The phone's part: an installed app with a launcher activity and an icon. */
    static void installApp(Application app, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // Each package gets an icon, the 4x4 bitmap from icon, so any code that loads app icons
        // finds a drawable.
        pm.setUnbadgedApplicationIcon(pkg, icon(app));
        // The activity name only has to exist so the launcher filter below can attach to it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // An ACTION_MAIN plus CATEGORY_LAUNCHER filter makes a launcher-activity query resolve to
        // this package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    static BitmapDrawable icon(Application app) {
        // A real 4x4 ARGB_8888 bitmap, so code that takes a BitmapDrawable (saveApps does) gets a
        // usable one.
        return new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    /** The phone's Settings app answers the "draw over other apps" intent, so a missing overlay grant shows. */
    static void overlaySettings(Application app) {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        // Registered for exactly this action and "package:" URI of the app, so only an intent
        // built the same way resolves to Settings.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + app.getPackageName())), settings);
    }

    /** What the user turns on in the phone's settings: drawing over apps and the app's accessibility service. */
    static void grantGates(Application app) {
        overlaySettings(app);
        // Makes Settings.canDrawOverlays report the grant; without this call the overlay gate
        // stays closed, as missingOverlayThenAccessibilityOpenThePermissionScreen relies on.
        ShadowSettings.setCanDrawOverlays(true);
        grantAccessibility(app);
    }

    static void grantAccessibility(Application app) {
        ContentResolver settings = app.getContentResolver();
        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled-services setting holds flattened component names,
        // "package/fully.qualified.Class", so the app's service is listed by its own package and
        // class name.
        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WDSAccessibilityService.class.getName());
    }

    /** A PIN lock as ActivityConfirmPassword stores it. */
    static void pinSet(Application app, String pin) {
        SharedData.setStringPrefs("locker", app, pin);
        // Type 0 marks the "locker" string as a PIN; the setup tests show 1 for a pattern and 2
        // for a fingerprint.
        SharedData.setIntPref("Type", app, 0);
    }

    static AlertDialog dialog() {
        // The most recently created dialog, cast to the androidx AlertDialog; callers read it
        // right after the click that shows it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Set by appsScreen; tests use it for strings, menu clicks and the shadow activity.
     */
    private ActivityMain main;

    /** ActivityMain as the user finds it after the PIN: FragmentApps with the installed apps. */
    private View appsScreen() {
        main = start(ActivityMain.class, null);
        // Consumes the started lock-screen intent, so a later nextScreen in a test sees the
        // permission or register screen the click asked for rather than this one.
        nextScreen(); // the app's own lock screen on top
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static CheckBox box(View screen, String name) {
        ListView list = screen.findViewById(R.id.listview_apps);
        // Walks the adapter, so only rows the current filter and sort keep can be found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppProfile) list.getAdapter().getItem(i)).getAppName().equals(name)) {
                // Asks the adapter for row i with no view to reuse and returns that row's
                // checkbox; a click on it runs whatever listener the adapter's getView attached.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox_locker_view);
            }
        }
        // Fails the test with the label when no row carries it.
        throw new AssertionError(name + " not listed");
    }

    private static String[] names(View screen) {
        ListView list = screen.findViewById(R.id.listview_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels in adapter order, that is, as currently sorted and filtered.
            names.add(((AppProfile) list.getAdapter().getItem(i)).getAppName());
        }
        return names.toArray(new String[0]);
    }

    private void lockReady() {
        // SDK 28, both gates, a PIN and two apps: everything the lock path checks before storing a
        // lock; other tests each leave one of these out.
        sdk(28);
        grantGates(app);
        pinSet(app, "1234");
        installApp(app, NOTES, "Notes");
        installApp(app, CALC, "Calculator");
    }

    @Test
    public void tickLocksAnAppAndUntickUnlocksIt() {
        lockReady();
        View screen = appsScreen();
        CheckBox notes = box(screen, "Notes");
        // First tick stores NOTES as locked and leaves CALC alone; the second tick removes the
        // lock.
        notes.performClick();
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(CALC));
        notes.performClick();
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
    }

    @Test
    public void sortFlipsAndSearchFilters() {
        installApp(app, NOTES, "Notes");
        installApp(app, CALC, "Calculator");
        installApp(app, CALENDAR, "Calendar");
        View screen = appsScreen();
        View sort = screen.findViewById(R.id.imageview_sort);
        assertTrue(sort.isShown());
        // First sort click orders labels A to Z, the second Z to A.
        sort.performClick();
        assertArrayEquals(new String[]{"Calculator", "Calendar", "Notes"}, names(screen));
        sort.performClick();
        assertArrayEquals(new String[]{"Notes", "Calendar", "Calculator"}, names(screen));

        screen.findViewById(R.id.image_search).performClick();
        EditText search = screen.findViewById(R.id.edittext_search);
        assertTrue(search.isShown());
        // "CAL" matches both labels regardless of case, and the Z-to-A order from the last sort is
        // kept.
        search.setText("CAL");
        assertArrayEquals(new String[]{"Calendar", "Calculator"}, names(screen));
        search.setText("zzz");
        // With no match, the progress text shows no_match_found instead of rows.
        assertEquals(main.getString(R.string.no_match_found),
                ((TextView) screen.findViewById(R.id.textview_progress_view)).getText().toString());
        // An empty query brings back all three rows.
        search.setText("");
        assertEquals(3, names(screen).length);
    }

    @Test
    public void searchChangesTheShownRowsOnlyWhenItPublishes() {
        installApp(app, NOTES, "Notes");
        installApp(app, CALC, "Calculator");
        installApp(app, CALENDAR, "Calendar");
        ListView list = appsScreen().findViewById(R.id.listview_apps);
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        filter.filter("CAL");
        // Asserted with no idle in between, so the filtered rows are already in the adapter after
        // filter returns.
        assertEquals(2, list.getAdapter().getCount());
        // the step a phone runs on the filter's worker thread while the list is on screen
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, ""));
        // Running performFiltering alone, without its publish step, leaves the two shown rows in
        // place: only publishing changes what the adapter shows.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theBottomBarShowsOnceTheAppsHaveLoaded() {
        installApp(app, NOTES, "Notes");
        assertTrue(appsScreen().findViewById(R.id.layout_actionbar).isShown());
    }

    @Test
    public void lockAllFromTheMenuWithNoAppsListed() {
        sdk(28);
        grantGates(app);
        pinSet(app, "1234");
        View screen = appsScreen();
        // With no apps installed the bottom bar stays hidden, yet the menu still offers lock-all.
        assertFalse(screen.findViewById(R.id.layout_actionbar).isShown());
        shadowOf(main).clickMenuItem(R.id.action_lock_all);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button queued before the progress text is read.
        idle();
        assertEquals(main.getString(R.string.no_aaplications),
                ((TextView) screen.findViewById(R.id.textview_progress_view)).getText().toString());
    }

    @Test
    public void lockAllThenTheMenuOffersUnlockAll() {
        lockReady();
        View screen = appsScreen();
        // the rows' boxes share the id: the lock-all box sits in the bar with the search button
        CheckBox all = ((View) screen.findViewById(R.id.image_search).getParent()).findViewById(R.id.checkbox_locker_view);
        assertTrue(all.isShown());
        all.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued lock-all work; both packages are stored locked afterwards.
        idle();
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(CALC));

        shadowOf(main).clickMenuItem(R.id.action_lock_all);
        // With every listed app locked, the same menu item asks to unlock all instead.
        assertEquals(main.getString(R.string.are_you_sure_unlock_all_apps), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(CALC));
        // Unlocking all also unticks the bar's lock-all box.
        assertFalse(all.isChecked());
    }

    @Test
    public void lockingIsRefusedAboveAndroid9() {
        // No sdk call, so SDK_INT keeps the runner's value, which this test needs above 28.
        grantGates(app);
        pinSet(app, "1234");
        installApp(app, NOTES, "Notes");
        CheckBox notes = box(appsScreen(), "Notes");
        notes.performClick();
        assertEquals(main.getString(R.string.feature_not_for_version), ShadowToast.getTextOfLatestToast());
        // A refused lock leaves the box unticked and nothing stored.
        assertFalse(notes.isChecked());
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
    }

    @Test
    public void missingOverlayThenAccessibilityOpenThePermissionScreen() {
        sdk(28);
        // Settings can resolve the overlay intent, but canDrawOverlays is not granted and
        // accessibility is off.
        overlaySettings(app);
        pinSet(app, "1234");
        installApp(app, NOTES, "Notes");
        CheckBox notes = box(appsScreen(), "Notes");
        notes.performClick();
        Intent asked = nextScreen();
        assertEquals(ActivityPermission.class.getName(), asked.getComponent().getClassName());
        // A missing overlay grant asks with permission 1; once overlay is granted, the missing
        // accessibility service asks with permission 2.
        assertEquals(1, asked.getIntExtra("permission", 0));
        assertEquals(1, asked.getIntExtra("where", 0));

        ShadowSettings.setCanDrawOverlays(true);
        notes.performClick();
        assertEquals(2, nextScreen().getIntExtra("permission", 0));
        assertFalse(notes.isChecked());
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
    }

    @Test
    public void aPatternWithoutBackupPinAsksForALockFirst() {
        sdk(28);
        grantGates(app);
        // A pattern lock (Type 1) with no "backuppassword" stored, which the app treats as no lock
        // set.
        SharedData.setStringPrefs("locker", app, "1 2 3 6 ");
        SharedData.setIntPref("Type", app, 1);
        installApp(app, NOTES, "Notes");
        CheckBox notes = box(appsScreen(), "Notes");
        notes.performClick();
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure(NOTES));
        assertEquals(main.getString(R.string.set_app_lock), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog sends the user to ActivityPasswordRegister to set a lock.
        assertEquals(ActivityPasswordRegister.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aLockIsStoredOnceAndAllLockedNeedsEveryListedApp() {
        // hostUp clears sqLiteDatabase, so this test must open the database itself before calling
        // DatabaseFunctions directly.
        DatabaseFunctions.openDB(app);
        assertFalse(DatabaseFunctions.isAllAppLocked(0)); // nothing listed
        DatabaseFunctions.saveApps("Notes", NOTES, icon(app));
        DatabaseFunctions.saveApps("Calculator", CALC, icon(app));
        assertTrue(DatabaseFunctions.saveDefaultLock("Notes", NOTES, 1));
        // Saving the same lock twice reports success both times but leaves one row for the package
        // in DefaultAppLockMaster.
        assertTrue(DatabaseFunctions.saveDefaultLock("Notes", NOTES, 1));
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseFunctions.sqLiteDatabase, "DefaultAppLockMaster",
                "PackageName = ?", new String[]{NOTES}));
        // One of two saved apps locked is not all locked; locking the second makes it true.
        assertFalse(DatabaseFunctions.isAllAppLocked(0));
        DatabaseFunctions.saveDefaultLock("Calculator", CALC, 1);
        assertTrue(DatabaseFunctions.isAllAppLocked(0));
    }
}

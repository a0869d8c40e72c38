/*
 * These tests follow a profile from ActivityMain's profile-lock drawer entry. The floating button
 * opens a name dialog, which stores a profile and asks for ActivityProfile with its id. There,
 * checkboxes choose wifi, ringer mode and locked apps. Tapping a row's selector in list_profile
 * makes it the active profile and applies its settings, unless the SDK is above 28. A long press
 * followed by confirmation deletes it. The static helpers pick drawer items, fill the latest name
 * dialog, search the started-activity queue, set up the Android 9 gates and install fake packages.
 */
package com.jaldenor.safephn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityProfile;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.SharedData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Profiles: FragmentProfile adds, opens, activates and deletes them. */
public class ProfileTest extends HostTest {

    @Test
    public void profileIsAddedSetActivatedAndDeleted() {
        // Activation needs Android 9 and the granted gates. activationIsRefusedAboveAndroid9 shows
        // what happens without them.
        grantGates(app);
        SharedData.setStringPrefs("locker", app, "1234");
        // Installed before ActivityMain starts, so Notes is the only row in the profile's app
        // list.
        installApp(app, "com.example.notes");
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_profilelock);
        main.findViewById(R.id.fabutton_view).performClick();
        name("Work");

        // Other screens queued since the test began are skipped and consumed.
        Intent open = next(ActivityProfile.class);
        int id = DatabaseFunctions.isProfileAlreadyCreated("Work").getId();
        // The id travels as a String extra, hence "" + id.
        assertEquals("" + id, open.getStringExtra("ProfileId"));
        ActivityProfile profile = start(ActivityProfile.class, open);
        // These two choices are what activation must apply below.
        profile.findViewById(R.id.checkbox_wifi).performClick();
        profile.findViewById(R.id.radio_vibrate).performClick();
        RecyclerView apps = profile.findViewById(R.id.recycler_profile_apps);
        // Only one app is installed, so child 0 is Notes.
        apps.getChildAt(0).findViewById(R.id.checkbox_locker_view).performClick();
        assertTrue(DatabaseFunctions.isApplicationSecureForProfile("com.example.notes", id));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi is switched off first, so turning it on during activation can be seen.
        wifi.setWifiEnabled(false);
        ListView list = main.findViewById(R.id.list_profile);
        // The one profile is row 0. Tapping its selector activates it.
        list.getChildAt(0).findViewById(R.id.imageview_selector).performClick();
        assertEquals(id, DatabaseFunctions.getActiveProfile().getId());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // The listener is called directly with position 0. The confirmation dialog's positive
        // button then deletes the profile.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DatabaseFunctions.isProfileAlreadyCreated("Work"));
    }

    @Test
    public void emptyOrTakenNameAddsNoProfile() {
        SharedData.setStringPrefs("locker", app, "1234");
        ActivityMain main = menu(start(ActivityMain.class, null), R.id.menu_profilelock);
        main.findViewById(R.id.fabutton_view).performClick();
        // A name of only spaces counts as empty. A toast is shown and no profile is stored.
        name("  ");
        assertEquals(app.getString(R.string.profile_name_required), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseFunctions.getProfiles().isEmpty());

        main.findViewById(R.id.fabutton_view).performClick();
        name("Home");
        // Consumes the first Home's ActivityProfile intent, so the check below only sees what the
        // second attempt starts.
        next(ActivityProfile.class);
        main.findViewById(R.id.fabutton_view).performClick();
        name("Home");
        // A duplicate name starts no profile screen and adds no second row.
        assertNull(next(ActivityProfile.class));
        assertEquals(1, DatabaseFunctions.getProfiles().size());
    }

    @Test
    public void activationIsRefusedAboveAndroid9() {
        grantGates(app);
        // Overrides the SDK 28 that grantGates set.
        sdk(35);
        ActivityMain main = start(ActivityMain.class, null);
        // Creates the profile directly, without the name dialog.
        TimeLockTest.profile("Work", 1, CommanVar.SILENT);
        ListView list = menu(main, R.id.menu_profilelock).findViewById(R.id.list_profile);
        list.getChildAt(0).findViewById(R.id.imageview_selector).performClick();
        // Above Android 9 the tap only shows feature_not_for_version and leaves no profile active.
        assertEquals(app.getString(R.string.feature_not_for_version), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseFunctions.getActiveProfile());
    }

    @Test
    public void aProfileAppWithoutAStoredIconCanBeLocked() {
        grantGates(app);
        SharedData.setStringPrefs("locker", app, "1234");
        DatabaseFunctions.openDB(app);
        ContentValues noIcon = new ContentValues();
        noIcon.put("AppName", "Notes");
        noIcon.put("PackageName", "com.example.notes");
        // The AppsMaster row is written straight into the database with no icon column set.
        DatabaseFunctions.sqLiteDatabase.insert("AppsMaster", null, noIcon);
        int id = TimeLockTest.profile("Work", 0, CommanVar.SILENT);
        RecyclerView apps = openProfile(id).findViewById(R.id.recycler_profile_apps);
        // The row without an icon still binds, and its checkbox still stores the profile lock.
        apps.getChildAt(0).findViewById(R.id.checkbox_locker_view).performClick();
        assertTrue(DatabaseFunctions.isApplicationSecureForProfile("com.example.notes", id));
    }

    @Test
    public void profileAppSearchChangesTheRowsOnlyWhenItPublishes() {
        DatabaseFunctions.openDB(app);
        DatabaseFunctions.saveApps("Notes", "com.example.notes", AppLockTest.icon(app));
        DatabaseFunctions.saveApps("Calculator", "com.example.calc", AppLockTest.icon(app));
        RecyclerView.Adapter<?> apps = ((RecyclerView) openProfile(TimeLockTest.profile("Work", 0, CommanVar.SILENT))
                .findViewById(R.id.recycler_profile_apps)).getAdapter();
        Filter filter = ((Filterable) apps).getFilter();
        // With two apps saved, "calc" leaves only the Calculator row.
        filter.filter("calc");
        assertEquals(1, apps.getItemCount());
        // the step a phone runs on the filter's worker thread while the list is on screen
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, ""));
        assertEquals(1, apps.getItemCount());
    }

    private ActivityProfile openProfile(int id) {
        // ActivityProfile reads the id as a String extra next to the profile's name.
        return start(ActivityProfile.class, new Intent(app, ActivityProfile.class).putExtra("ProfileId", "" + id)
                .putExtra("ProfileName", "Work"));
    }

    /** Picks an entry of ActivityMain's drawer. */
    static ActivityMain menu(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idles so whatever the item started is queued, then returns the same activity for
        // chaining.
        idle();
        return main;
    }

    /** Types a name into the latest name dialog and confirms it. */
    static void name(String name) {
        // The latest dialog must be an androidx AlertDialog, or the cast fails.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in a depth-first search of the dialog's views receives the
        // name.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        // BUTTON_POSITIVE is the shared DialogInterface value, so the android.app constant works
        // on the androidx dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in pre-order: the view itself is tested before its children. Returns
        // null if nothing of the type is found.
        if (type.isInstance(view)) return type.cast(view);
        // For a view that is not a ViewGroup, the condition fails at once, so leaves are never
        // searched further.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The next screen of this type the app asked for, skipping others; null if none. */
    static Intent next(Class<?> screen) {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        // Every intent read here is removed from the queue, including the skipped ones. Intents
        // without a component, such as settings actions, never match.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    /** Android 9, with Do Not Disturb access, overlay and the app's accessibility service granted. */
    static void grantGates(Context app) {
        // API 28 is Android 9.
        sdk(28);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ShadowSettings.setCanDrawOverlays(true);
        // Accessibility counts as on only with both the enabled flag and this service listed in
        // package/short-class form.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.safereceiver.WDSAccessibilityService");
    }

    /** An installed app with a launcher screen and an icon: ActivityMain lists it in AppsMaster. */
    static void installApp(Context app, String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // Icon resource 1 is resolved below to a 2x2 bitmap for this package, so icon loading
        // finds a drawable.
        p.applicationInfo.icon = 1;
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // A MAIN/LAUNCHER activity lets launcher queries find the package.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}

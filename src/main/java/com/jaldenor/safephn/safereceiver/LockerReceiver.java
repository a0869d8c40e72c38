/*
 * Turns two broadcasts into actions: boot completion starts SensorService, and the restricted-app
 * broadcast sent by WDSAccessibilityService opens a lock screen for the named package. The lock
 * screen is chosen by the "Type" int preference. Before it starts, the secure-done flag is
 * cleared; the accessibility service checks that flag before locking a window raised again by the
 * same app. Any other action, such as the network-state change the runtime filter also accepts,
 * falls through both checks and does nothing.
 */
package com.jaldenor.safephn.safereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldenor.safephn.files_services.SensorService;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFingerprint;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityNewPassword;
import com.jaldenor.safephn.frontedview.file_activities.ActivityScreenPattern;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySplash;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.MessageHandler;
import com.jaldenor.safephn.major_files.SharedData;

public class LockerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startSensorService(context); // Start the service
        }

        if ("com.jaldenor.safephn.safereceiver.RESTRICTED_APP_STARTED".equals(intent.getAction())) {
            String packageName = null;
            // The package name stays null if the extra is absent; openPasswordActivity still
            // starts a lock screen, carrying a null extra.
            if (intent.hasExtra(CommanVar.PROTECTED_PACKAGE_NAME))
                packageName = intent.getStringExtra(CommanVar.PROTECTED_PACKAGE_NAME);
            try {
                // While MessageHandler.isAndroidLost is true no lock screen is opened. If reading
                // that flag throws, the catch opens one anyway, so a failure leads to locking.
                if (!MessageHandler.isAndroidLost) {
                    openPasswordActivity(context, packageName);
                }
            } catch (Exception e) {
                openPasswordActivity(context, packageName);
            }
        }
    }

    private void startSensorService(Context context) {
        context.startService(new Intent(context, SensorService.class));
    }

    private void openPasswordActivity(Context context, String packageName) {
        try {
            // For any package but this app's own, open splash and main screens are finished before
            // the lock screen starts. A null package name throws here, and the catch skips both
            // finishes without stopping the launch below.
            if (!packageName.equals(GlobleMethods.getPackageName(context))) {
                ActivitySplash activitySplash = ActivitySplash.getInstance();
                if (activitySplash != null)
                    activitySplash.finish();

                ActivityMain activityMain = ActivityMain.getInstance();
                if (activityMain != null)
                    activityMain.finish();
            }
        } catch (Exception ignored) {
        }

        // 1 opens the pattern screen, 0 the password screen, and any other value the fingerprint
        // screen.
        int passwordType = SharedData.getIntPref("Type", context);
        try {
            // With secure-done false, the accessibility service keeps sending the lock for
            // repeated windows of the same app until the flag is set true again.
            GlobleMethods.saveSecureDone(context, false);
            if (passwordType == 1) {
                Intent intent = new Intent(context, ActivityScreenPattern.class);
                intent.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, packageName);
                // NEW_TASK is needed to start an activity from a receiver's non-activity context.
                // REORDER_TO_FRONT brings an existing instance of the lock screen forward instead
                // of stacking a second one, and EXCLUDE_FROM_RECENTS keeps the lock out of the
                // recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            } else if (passwordType == 0) {
                Intent intent = new Intent(context, ActivityNewPassword.class);
                intent.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ActivityFingerprint.class);
                intent.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }
}

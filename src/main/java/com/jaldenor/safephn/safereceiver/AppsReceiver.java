/*
 * Keeps the app's stored list of installed applications in step with package install and removal
 * broadcasts. A removal deletes the package's rows through two database calls. An install loads
 * the label and icon from PackageManager and saves them, then, when the "locker" preference holds
 * any text, shows an overlay dialog over whatever is on screen asking whether to lock the new app.
 * The app's own package is never saved or deleted. Any exception, including a package that is gone
 * or a refused window type, is swallowed so the broadcast ends quietly.
 */
package com.jaldenor.safephn.safereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

public class AppsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // An update sends PACKAGE_REMOVED and PACKAGE_ADDED with EXTRA_REPLACING: the app stays
            // installed, so its row and its profile locks stay as they are.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                return;
            final String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // Keeps the last dot, so "com.example.mail" gives ".mail". A package name with no dot
            // makes lastIndexOf return -1, substring throws, and the outer catch ends the call.
            final String appName = packageName.substring(packageName.lastIndexOf(".") , packageName.length());
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                // Both deletes are skipped when the removed package is this app itself.
                if(!GlobleMethods.getPackageName(context).equals(packageName)) {
                    DatabaseFunctions.deleteAppByPackageName(packageName);
                    DatabaseFunctions.deletePackage(packageName);
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                PackageManager packageManager = context.getPackageManager();
                // Throws NameNotFoundException if the package is already gone when this runs; the
                // outer catch then drops the rest of the install handling, dialog included.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                final String appLabel = info.loadLabel(packageManager).toString();
                Drawable icon = info.loadIcon(packageManager);
                if(!GlobleMethods.getPackageName(context).equals(packageName))
                    DatabaseFunctions.saveApps(appLabel, packageName, icon);
                // The prompt appears only once a "locker" value has been stored; with an empty
                // value there is no dialog, though the app was still saved above.
                if(!SharedData.getStringPrefs("locker", context).isEmpty()){
                    AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    alert.setTitle(context.getString(R.string.app_name));
                    alert.setIcon(R.drawable.ic_launcher);
                    alert.setMessage(context.getString(R.string.want_to_lock) + " " + appLabel + "?");

                    alert.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stores the dot-prefixed name from above, not the label, together
                            // with the package name and a fixed value of 1.
                            DatabaseFunctions.saveDefaultLock(appName, packageName, 1);
                        }
                    });

                    // Cancel only closes the dialog, and nothing is written for the app.
                    alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    // From Android 8 an overlay window takes TYPE_APPLICATION_OVERLAY;
                    // TYPE_SYSTEM_ALERT is refused there.
                    alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alertDialog.show();
                }
            }
        } catch (Exception ignored) { }
    }
}

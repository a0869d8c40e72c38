/*
 * Receives device-administrator callbacks for enable, disable and password change, passing a fixed
 * status text for each to showToast. onDisableRequested returns the warning text the system shows
 * when the user asks to turn this admin off.
 */
package com.jaldenor.safephn.safereceiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DAReceiver extends DeviceAdminReceiver {

    void showToast(Context context, String msg) {
        String status = "admin receiver status: " + msg;
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "admin receiver status enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "admin receiver status disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "admin receiver status pw changed");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "admin receiver status disable warning";
    }
}

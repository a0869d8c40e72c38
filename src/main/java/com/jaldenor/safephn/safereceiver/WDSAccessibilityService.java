/*
 * Watches which app comes to the foreground and asks for a lock screen when that app is protected.
 * Each window-state change first passes filters for keyboards and this app. A window from the same
 * package as the last one is locked only while secure-done is false. A switch to a new package is
 * locked when it differs from the stored "LastPackage" or more than three seconds have passed
 * since "LastTime". Protection is checked first as a default lock, sent with profile 0, then
 * against the active profile, and the request goes out as a package-restricted broadcast to the
 * LockerReceiver registered on connect.
 */
package com.jaldenor.safephn.safereceiver;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.AppInfo;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.SharedData;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

public class WDSAccessibilityService extends AccessibilityService {

    /**
     * Public static so the instance registered in onServiceConnected can be unregistered in
     * onDestroy; it stays null below API 26, where nothing is registered here.
     */
    public static LockerReceiver lockerReceiver;
    /**
     * Replaced with a fresh client on every switch to a new package.
     */
    private static SmsRetrieverClient smsRetrieverClient;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        final AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();

        // Only window-state changes are delivered, the one event type onAccessibilityEvent acts
        // on.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Lets events report views the system marks as not important; the flag exists from API
            // 16, hence the version check.
            accessibilityServiceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        // The receiver is registered at runtime only on API 26 and above, and is not exported. Its
        // action matches the one sent below only while the package name is "com.jaldenor.safephn".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            lockerReceiver = new LockerReceiver();
            IntentFilter lockerFilter = new IntentFilter();
            lockerFilter.addAction(getPackageName() + ".safereceiver.RESTRICTED_APP_STARTED");
            lockerFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            lockerFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            ContextCompat.registerReceiver(this, lockerReceiver, lockerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Events without a package or class name are dropped before any lookup.
            if (event.getPackageName() != null && event.getClassName() != null) {
                String packageName = event.getPackageName().toString();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Ignore windows of input methods (keyboards)
                if (inputManager != null && inputManager.getInputMethodList().size() > 0) {
                    // Compares against the package of each installed input method, so a keyboard
                    // window never changes the stored last package or triggers a lock.
                    for (int i = 0; i < inputManager.getInputMethodList().size(); i++) {
                        if (packageName.equals(inputManager.getInputMethodList().get(i).getPackageName()))
                            return;
                    }
                }

                // Windows of this app itself never lock and never replace the stored last package.
                if (packageName.equals("com.jaldenor.safephn")) {
                    return;
                }

                // The same app raised the window again (getLastLoadPackage gives "", never null, so
                // the null test never holds). The lock is then sent only while secure-done is false,
                // so an app that was just unlocked is not locked again.
                if (GlobleMethods.getLastLoadPackage(this) == null || (GlobleMethods.getLastLoadPackage(this).equals(packageName))) {
                    // Saving the same name leaves the stored value unchanged. The return below
                    // keeps this repeat from reaching the time-based path.
                    GlobleMethods.saveLastLoadPackage(this, packageName);
                    if (!GlobleMethods.isSecureDone(this)) {
                        // A default lock is checked first. Only when it is absent is the active
                        // profile checked, and with no active profile nothing is sent.
                        if (DatabaseFunctions.isDefaultApplicationSecure(packageName)) {
                            sendBroadcastReciever(packageName, 0);
                        } else {
                            ProfileInformation activeProfile = DatabaseFunctions.getActiveProfile();
                            if (activeProfile == null)
                                return;
                            int profileId = activeProfile.getId();
                            AppInfo applicationInfo = DatabaseFunctions.isApplicationProtectedForProfile(profileId, packageName);
                            if (applicationInfo != null)
                                sendBroadcastReciever(applicationInfo.getPackageName(), profileId);
                        }
                    }
                    return;
                }

                // From here the foreground package has changed. It is stored first so the next
                // window of the same app takes the repeat path above.
                GlobleMethods.saveLastLoadPackage(this, packageName);
                long nowTime = System.currentTimeMillis();
                // Seconds, because "LastTime" is compared in seconds below.
                long curTimeAsSeconds = TimeUnit.MILLISECONDS.toSeconds(nowTime);
                Long lastTime = SharedData.getLongPref("LastTime", this);
                String lastPack = SharedData.getStringPrefs("LastPackage", this);

                //Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
                smsRetrieverClient = SmsRetriever.getClient(getApplicationContext());
                // Start listening for a matching SMS message.
                Task<Void> task = smsRetrieverClient.startSmsRetriever();
                // Listen for success/failure of the start Task.
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });

                // getStringPrefs gives "" for an absent "LastPackage", never null, so this check
                // always passes.
                if (lastPack != null) {
                    if (DatabaseFunctions.isDefaultApplicationSecure(packageName)) {
                        // With "LastPackage" as "com.a", a window from "com.b" is locked at once.
                        // If both are "com.b" and "LastTime" is 100, a window at 103 s is skipped
                        // because 103 > 103 is false, and one at 104 s is locked.
                        if (!lastPack.equals(packageName)) {
                            sendBroadcastReciever(packageName, 0);
                        } else if (curTimeAsSeconds > lastTime + 3) {
                            sendBroadcastReciever(packageName, 0);
                        }
                    } else {
                        ProfileInformation activeProfile = DatabaseFunctions.getActiveProfile();
                        if (activeProfile == null)
                            return;
                        int profileId = activeProfile.getId();
                        // Null when the package is not protected in this profile, and then nothing
                        // is sent.
                        AppInfo applicationInfo = DatabaseFunctions.isApplicationProtectedForProfile(profileId, packageName);
                        if (applicationInfo == null)
                            return;
                        if (!lastPack.equals(packageName)) {
                            sendBroadcastReciever(applicationInfo.getPackageName(), profileId);
                        } else if (curTimeAsSeconds > lastTime + 3) {
                            sendBroadcastReciever(applicationInfo.getPackageName(), profileId);
                        }
                    }
                }
            }
        }
    }

    /**
     * setPackage keeps the broadcast inside this app, so only its own receivers get it. profileId
     * is 0 for a default lock, and LockerReceiver reads only the package-name extra.
     */
    private void sendBroadcastReciever(String packageName, int profileId) {
        Intent send = new Intent();
        send.setAction("com.jaldenor.safephn.safereceiver.RESTRICTED_APP_STARTED");
        send.setPackage(getPackageName());
        send.putExtra(CommanVar.PROTECTED_PACKAGE_NAME, packageName);
        send.putExtra("profileId", profileId);
        sendBroadcast(send);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onServiceConnected goes with the service.
        if (lockerReceiver != null) {
            unregisterReceiver(lockerReceiver);
            // Cleared so a repeated onDestroy does not unregister the same receiver twice, which
            // would throw IllegalArgumentException.
            lockerReceiver = null;
        }
        super.onDestroy();
    }
}

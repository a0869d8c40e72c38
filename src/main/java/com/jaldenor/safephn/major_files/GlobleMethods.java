/*
 * Gathers static helpers that the rest of the app calls with a Context. Most methods read or write
 * one named preference through SharedData, so each setter and getter pair shares state only
 * through its key string. Higher-level checks build on those keys: isUserPremium combines two
 * flags, checkForPattern combines the lock settings, and getPackageName and getDeviceIdFromDevice
 * cache a platform value under a key the first time they are asked. readDeeplink turns incoming
 * link parameters into stored guard, referral and purchase settings. The remaining helpers show
 * dialogs, wake the screen, apply the saved language and pull values out of encoded URLs.
 */
package com.jaldenor.safephn.major_files;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPasswordRegister;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class GlobleMethods {

    /**
     * Subscription product identifier; it is public and not final, so any class can read or
     * reassign it.
     */
    public static String WALLET_SUBSCRIPTION_KEY = "com.jaldenor.safephn.premiumuser";
    public static boolean isTestFullFeature;

    /**
     * Returns true while the active network is connected or still connecting; with no
     * ConnectivityManager or no active network it returns false rather than throwing.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } else
            return false;
    }

    /**
     * Reads only the SDK premium flag, whereas isUserPremium also accepts the subscription flag.
     */
    public static boolean isMobSDKPremium(Context context) {
        if (getPremimSDK(context)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Treats the user as premium when either stored flag is set; any exception while reading them
     * counts as not premium. readDeeplink calls this first and skips the whole link for premium
     * users.
     */
    public static boolean isUserPremium(Context context) {
        try {
            if (getPremimSDK(context) || isGoogleWalletSubscribed(context)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
            return false;

        }
    }





    public static boolean isOpenBActivity(Context context) {
        return SharedData.getBooleanPrefs("isOpenBActivity", context);
    }

    /**
     * Returns a fixed constant, whatever the device or stored state.
     */
    public static int getAppVersionCode(){
        return 1;
    }
    public static boolean isActiveUser = true;
    /**
     * Fixed constant as well; nothing here reads a build setting.
     */
    public static int getTypeOfBuild() {
        return 1;
    }

    /**
     * Change app language; saves the system language if none is stored yet
     *
     * @param context
     */
    public static void setLanguage(Context context) {
        // A stored language always wins. The system language is saved only when none is stored,
        // and it is not applied until a later call.
        try {
            String lang = getLang(context);
            if (lang != null && lang.length() > 0) {
                Locale locale = new Locale(lang);
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // setLocale exists from API 17; older versions need the deprecated public locale
                // field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(locale);
                } else {
                    conf.locale = locale;
                }
                // The new locale reaches the Resources of the context passed in, so strings loaded
                // from them after this call use it.
                res.updateConfiguration(conf, dm);
            } else {
                // Keeps the first two characters of the default locale, so "en_US" becomes "en"; a
                // locale string shorter than two characters throws, and the catch below swallows
                // it.
                String sysLang = Locale.getDefault().toString().substring(0, 2);
                saveLang(context, sysLang);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Get text from decoded url
     *
     * @param encodedUrl
     * @return empty string if the url has no text or exception occurs
     */
    public static String getTextToSpeech(String encodedUrl) {
        String data = "";
        try {
            // Decoding first lets an encoded marker match as well as a plain one.
            data = URLDecoder.decode(encodedUrl, "UTF-8");
            // The marker is 15 characters long, so the result is everything after its last
            // occurrence: "a=1&text_to_speech=hello" gives "hello", and any parameters that follow
            // the marker stay in the text.
            data = data.contains("text_to_speech=") ? data.substring(data.lastIndexOf("text_to_speech=") + 15) : "";
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * Shows the activity over the lock screen and wakes the screen up
     *
     * @param activity
     */
    public static void shineRiseApp(Activity activity) {
        // Lets this window appear above the keyguard without the user unlocking first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager.WakeLock wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "wakeup!");
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
        // lit for a while after the release on the next line, so no lock is held past this method.
        wakeLock.acquire();
        wakeLock.release();
    }

    public static void saveSecureDone(Context context, boolean isSecureDone) {
        SharedData.setBooleanPrefs("isSecureDone", context, isSecureDone);
    }

    public static boolean isSecureDone(Context context) {
        return SharedData.getBooleanPrefs("isSecureDone", context);
    }

    public static void saveLastLoadPackage(Context context, String packageName) {
        SharedData.setStringPrefs("LastLoadPackage", context, packageName);
    }

    public static String getLastLoadPackage(Context context) {
        return SharedData.getStringPrefs("LastLoadPackage", context);
    }

    public static boolean isAutoStartPermission(Context context) {
        return SharedData.getBooleanPrefs("autoStartPermission", context);
    }

    public static String getFacebookID(Context context) {
        return SharedData.getStringPrefs("facebookId", context);
    }

    public static void setGuardDomain(Context context, String guardDomain) {
        SharedData.setStringPrefs("guardDomain", context, guardDomain);
    }

    public static String getGuardDomain(Context context) {
        return SharedData.getStringPrefs("guardDomain", context);
    }

    public static void saveLang(Context context, String lang) {
        SharedData.setStringPrefs("language", context, lang);
    }

    public static String getLang(Context context) {
        return SharedData.getStringPrefs("language", context);
    }

    /**
     * Writes the "phoneNumber" key that getPhoneNumber reads; the last-login number below is kept
     * under a separate key.
     */
    public static void savePhoneNumber(Context context, String phoneNumber) {
        SharedData.setStringPrefs("phoneNumber", context, phoneNumber);
    }

    public static String getLastLoginPhoneNumber(Context context) {
        return SharedData.getStringPrefs("lastLoginNumber", context);
    }

    public static void setLastLoginPhoneNumber(Context context, String phoneNumber) {
        SharedData.setStringPrefs("lastLoginNumber", context, phoneNumber);
    }

    public static void setAutoStartPermission(Context context, boolean isPermission) {
        SharedData.setBooleanPrefs("autoStartPermission", context, isPermission);
    }

    /**
     * Returns true when there is nothing to ask: the flag is already stored, the manufacturer has
     * no known auto-start screen (the flag is then saved), the screen does not resolve on this
     * device, or anything throws. It returns false only after showing the dialog, so a caller that
     * gets false should wait for the user before going on.
     */
    public static boolean permissionOfAutoStart(final Context context) {
        try {
            if (isAutoStartPermission(context))
                return true;
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            // Each of the four recognised manufacturer names, compared without regard to case,
            // maps to that vendor's own settings activity.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else {
                // Other manufacturers need no extra step, so the flag is stored and the prompt
                // never appears for them again.
                setAutoStartPermission(context, true);
                return true;
            }
            // Only ask when the manufacturer's auto-start screen exists on this device
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alert.setMessage(context.getString(R.string.auto_start_permission_dialog_message));
                // Back presses and outside touches do not close the dialog; only OK does.
                alert.setCancelable(false);
                alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // The flag is saved before the launch, so a launch that fails still stops
                        // future prompts.
                        setAutoStartPermission(context, true);
                        try {
                            context.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                });
                alert.create().show();
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public static int getLastActiveProfile(Context context) {
        return SharedData.getIntPref("lastActiveProfile", context);
    }

    public static void saveLastActiveProfile(Context context, int profileId) {
        SharedData.setIntPref("lastActiveProfile", context, profileId);
    }

    /**
     * Get vibration time value
     *
     * @param encodedUrl
     * @return default 5000 milliseconds if exception occurs
     */
    public static int getVibrationTime(String encodedUrl) {
        // Used when the URL cannot be decoded or the value cannot be parsed.
        int vibrationTime = 5000;// in milliseconds
        try {
            String url = URLDecoder.decode(encodedUrl, "UTF-8");
            // "vibration_nb=" is 13 characters, so the text after its last occurrence is taken as
            // a number of seconds.
            url = url.substring(url.lastIndexOf("vibration_nb=") + 13);
            // A decoded URL ending in "vibration_nb=3" gives 3 * 1000 = 3000 ms; a tail that is
            // not a plain integer makes parseInt throw, and the 5000 default stays.
            vibrationTime = Integer.parseInt(url) * 1000;
        } catch (Exception ignored) {
        }
        return vibrationTime;
    }

    /**
     * Round float value half up to the given scale and return its integer part
     *
     * @param value         - value with large decimal places
     * @param decimalPlaces - scale used for rounding
     */
    public static int round(float value, int decimalPlaces) {
        // Going through Float.toString keeps the short decimal form (1.96f stays 1.96) instead of
        // the float's exact binary expansion, so half-up rounding works on the digits that are
        // printed.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        // intValue drops whatever fraction is left after rounding: round(1.96f, 1) gives 2.0 and
        // so 2, while round(1.44f, 1) gives 1.4 and so 1.
        return bd.intValue();
    }


    /**
     * Returns true only when the backup-password check passes and a non-empty locker value is
     * stored.
     */
    public static boolean checkForPattern(Context context) {
        if (!isbackuppasswordSet(context)) {
            return false;
        } else if (!isPasswordSet(context)) {
            return false;
        }
        return true;
    }

    /**
     * The context must be an Activity, because the OK handler casts it to finish the current
     * screen after opening ActivityPasswordRegister. Cancel only dismisses the dialog, and back
     * presses or outside touches do nothing.
     */
    public static void alerForAppLock(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setMessage(context.getString(R.string.set_app_lock));
        alert.setCancelable(false);
        alert.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                context.startActivity(new Intent(context, ActivityPasswordRegister.class));
                ((Activity) context).finish();
            }
        });
        alert.setNegativeButton(context.getString(R.string.cancel), null);
        alert.create().show();
    }

    /**
     * Returns false only on API 23 and later, when overlay drawing is not granted and the system
     * screen for granting it exists. Older versions, a granted permission, a screen that does not
     * resolve, or any exception all give true. The intent is built only to test resolution and is
     * never started.
     */
    public static boolean isHaveManageOverlayPermission(final Context mContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName()));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        return false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    private static boolean isPasswordSet(final Context context) {
        try {
            // An empty locker string means no lock is set; if the stored value is null, equals
            // throws and the catch returns false.
            String locker = SharedData.getStringPrefs("locker", context);
            if (!locker.equals("")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean isbackuppasswordSet(final Context context) {
        try {
            String password = SharedData.getStringPrefs("backuppassword", context);
            int passwordType = SharedData.getIntPref("Type", context);
            // Fails only when the backup password is empty and the lock type is 1. Any other type,
            // a non-empty backup, or an exception lets the check pass.
            if (password.equals("") && passwordType == 1) {
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public static boolean isHaveAccessibilityPermission(final Context mContext) {
        int accessibilityEnabled = 0;
        try {
            // A value of 1 means accessibility is switched on globally; a missing setting leaves
            // 0, and the method then returns false.
            accessibilityEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            // Enabled services are stored as colon-separated "package/service" entries, such as
            // "a.b/.Svc:c.d/.Other". The part before the slash is compared case-insensitively with
            // getPackageName, so the cached package id decides the match.
            String settingValue = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    String[] componentParts = accessibilityService.split("/");
                    if (componentParts[0].equalsIgnoreCase(getPackageName(mContext))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getRemoteUrl(Context context) {
        return SharedData.getStringPrefs("guardRemote", context);
    }

    public static void setRemoteUrl(Context context, String remoteUrl) {
        SharedData.setStringPrefs("guardRemote", context, remoteUrl);
    }

    public static String getPhoneNumber(Context context) {
        return SharedData.getStringPrefs("phoneNumber", context);
    }

    public static void setThankYouURL(Context context, String url) {
        SharedData.setStringPrefs("thankYouUrl", context, url);
    }

    public static String getThankYouURL(Context context) {
        return SharedData.getStringPrefs("thankYouUrl", context);
    }

    public static String getPassword(Context context) {
        return SharedData.getStringPrefs("password", context);
    }

    public static void savePassword(Context context, String password) {
        SharedData.setStringPrefs("password", context, password);
    }

    public static void setBillingChannelId(Context context, String billingChannelId) {
        SharedData.setStringPrefs("BillingChannelId", context, billingChannelId);
    }

    public static String getBillingChannelId(Context context) {
        return SharedData.getStringPrefs("BillingChannelId", context);
    }

    public static void setSubscribePhoneNumber(Context context, String phoneNumber) {
        SharedData.setStringPrefs("subscribePhoneNumber", context, phoneNumber);
    }

    public static void alertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The listener is empty, so pressing OK just dismisses the dialog, which also stays
        // cancelable.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public static void alertWithTitle(Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The title must not be null; an empty title leaves the dialog without one.
        if (title.length() != 0) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        alert.setNeutralButton(context.getString(R.string.ok), null);
        alert.create().show();
    }

    public static void setPackageID(Context context, String packageId) {
        SharedData.setStringPrefs("packageId", context, packageId);
    }

    public static String getPackageID(Context context) {
        return SharedData.getStringPrefs("packageId", context);
    }

    public static void setSecondOpen(Context context, boolean isSecondOpen) {
        SharedData.setBooleanPrefs("isSecondOpen", context, isSecondOpen);
    }

    public static boolean isSecondOpen(Context context) {
        return SharedData.getBooleanPrefs("isSecondOpen", context);
    }

    /**
     * An install counts as organic exactly when the deeplink flag that readDeeplink sets is not
     * stored.
     */
    public static boolean isOrganic(Context context) {
        return !isUserDeeplink(context);
    }

    public static void setIsShowMyAccount(Context context, boolean isShowMyAccount) {
        SharedData.setBooleanPrefs("ShowMyAccount", context, isShowMyAccount);
    }

    public static Boolean isShowUnsub(Context context) {
        return SharedData.getBooleanPrefs("showUnsub", context);
    }

    public static void setIsShowUnsub(Context context, boolean isShowUnsub) {
        SharedData.setBooleanPrefs("showUnsub", context, isShowUnsub);
    }

    public static Boolean isShowMyAccount(Context context) {
        return SharedData.getBooleanPrefs("ShowMyAccount", context);
    }

    public static Boolean isShowFAQ(Context context) {
        return SharedData.getBooleanPrefs("ShowFAQ", context);
    }

    public static String getSubscribePhoneNumber(Context context) {
        return SharedData.getStringPrefs("subscribePhoneNumber", context);
    }

    public static void setIsShowFAQ(Context context, boolean isShowFAQ) {
        SharedData.setBooleanPrefs("ShowFAQ", context, isShowFAQ);
    }

    public static void setDeviceID(Context context, String deviceId) {
        SharedData.setStringPrefs("deviceId", context, deviceId);
    }

    public static String getDeviceID(Context context) {
        return SharedData.getStringPrefs("deviceId", context);
    }

    /**
     * Caches ANDROID_ID under "deviceId" the first time it is asked for, and later calls return
     * the stored value. A null ID is stored and returned as "". An empty ID is returned but not
     * stored, so the next call queries the setting again.
     */
    public static String getDeviceIdFromDevice(Context context) {
        String deviceId = getDeviceID(context);
        if (deviceId != null && !deviceId.isEmpty()) {
            return deviceId;
        } else {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId != null && !deviceId.isEmpty()) {
                setDeviceID(context, deviceId);
            } else {
                if (deviceId == null) {
                    deviceId = "";
                    setDeviceID(context, "");
                }
            }
            return deviceId;
        }
    }

    /**
     * Uses the same caching pattern for the package name: the stored "packageId" wins; otherwise
     * the context's package name is saved and returned. A null context or an exception gives ""
     * and stores nothing.
     */
    public static String getPackageName(Context context) {
        String packageId = getPackageID(context);
        if (packageId != null && !packageId.isEmpty()) {
            return packageId;
        } else {
            try {
                if (context != null) {
                    packageId = context.getPackageName();
                    setPackageID(context, packageId);
                    return packageId;
                }
            } catch (Exception e) {
                return "";
            }
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        // Spaces are removed, so a model string such as "Model X 1" becomes "ModelX1".
        return Build.MODEL.replace(" ", "");
    }

    public static void setUserDeeplink(Context context, boolean isUserDeeplink) {
        SharedData.setBooleanPrefs("isUserDeeplink", context, isUserDeeplink);
    }

    public static boolean isUserDeeplink(Context context) {
        return SharedData.getBooleanPrefs("isUserDeeplink", context);
    }

    public static void setAdjustId(Context context, String adjustId) {
        SharedData.setStringPrefs("adjustid", context, adjustId);
    }

    public static String getAdjustId(Context context) {
        return SharedData.getStringPrefs("adjustid", context);
    }

    public static boolean isUserSignedOut(Context context) {
        return SharedData.getBooleanPrefs("usersignedout", context);
    }

    public static void setUserSignedOur(Context context, boolean isSignedOut) {
        SharedData.setBooleanPrefs("usersignedout", context, isSignedOut);
    }




    public static void setGoogleWalletSubscibe(Context context, boolean isSubscribed) {
        SharedData.setBooleanPrefs("isGoogleWalletSubscribed", context, isSubscribed);
    }

    public static boolean isGoogleWalletSubscribed(Context context) {
        return SharedData.getBooleanPrefs("isGoogleWalletSubscribed", context);
    }

    public static Boolean getPremimSDK(Context context) {
        return SharedData.getBooleanPrefs("isPremiumSDK", context);
    }

    public static void setPremimSDK(Context context, boolean res) {
        SharedData.setBooleanPrefs("isPremiumSDK", context, res);
    }


    public static Boolean getInAppPurchase(Context context) {
        return SharedData.getBooleanPrefs("inapppurchase", context);
    }

    public static void setInAppPurchase(Context context, boolean res) {
        SharedData.setBooleanPrefs("inapppurchase", context, res);
    }

    public static String getReferringLink(Context context) {
        return SharedData.getStringPrefs("referringLink",context);
    }

    public static void setReferringLink(Context context, String data) {
        SharedData.setStringPrefs("referringLink", context, data);
    }

    public static String getGuardName(Context context) {
        return SharedData.getStringPrefs("guardName", context);
    }

    public static void setGuardName(Context context, String guardName) {
        SharedData.setStringPrefs("guardName", context, guardName);
    }

    public static String getAdvertisingID(Context context){return SharedData.getStringPrefs("AdvertisingId",context);}

    public static void setAdvertisingID(Context context,String id){SharedData.setStringPrefs("AdvertisingId", context, id);}


    /**
     * getQueryParameter returns null for an absent parameter, and calling toString or equals on
     * null throws. Each parameter is therefore read in its own try block, so a missing one does
     * not stop the others.
     */
    public static void readDeeplink(Context context, Uri data) {
        try {
         // Premium users keep their current settings, and the link is ignored for them.
         if (isUserPremium(context))
                return;
            try {
                // The guard name "inAppPurchases" selects the purchase path. Any other non-empty
                // name stores that guard and clears the purchase flag. Both paths store the full
                // link URL-encoded and set the deeplink flag, which makes isOrganic false.
                if (data.getQueryParameter("guardName").toString().equals("inAppPurchases")){
                    setInAppPurchase(context, true);
                    setReferringLink(context, URLEncoder.encode(data.toString(), "UTF-8"));
                    setGuardName(context,"inAppPurchases");
                    setUserDeeplink(context, true);
                }else {
                    if (!data.getQueryParameter("guardName").equals("")){
                        setGuardName(context,data.getQueryParameter("guardName"));
                        setUserDeeplink(context, true);
                        setReferringLink(context, URLEncoder.encode(data.toString(), "UTF-8"));
                        setInAppPurchase(context, false);
                    }
                }
            }catch (Exception ignored){
            }
            try {
                if (!data.getQueryParameter("guardDomain").equals(""))
                    setGuardDomain(context,"https://"+data.getQueryParameter("guardDomain"));
            }catch (Exception ignored){
            }
            // There is no inner try here: a missing guardRemote throws into the outer catch, which
            // is harmless because this is the last step.
            if (!data.getQueryParameter("guardRemote").equals(""))
                setRemoteUrl(context,"https://"+data.getQueryParameter("guardRemote"));
        } catch (Exception ignored) {
        }
    }
}

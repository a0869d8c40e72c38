/*
 * Holds shared constants for the app: intent extra values, preference keys, locale codes, server
 * URLs and the known chat apps. Nearly everything is a compile-time constant; the non-final
 * statics (currentDrawerPosition, KEY_APP_NAME) are global mutable state that any class can
 * change.
 */
package com.jaldenor.safephn.major_files;

public class CommanVar {
    /**
     * ActivityPermission's extras: "where" it was opened from (REMOTE_ACCESS or PROFILE) and the
     * "permission" step it asks for (MANAGE_OVERLAY, ACCESSIBILITY or DEVICE_ADMIN).
     */
    public static final int REMOTE_ACCESS = 0;
    /**
     * Values only need to be unique within one extra, so PROFILE, MANAGE_OVERLAY and FROM_SPLASH
     * all share 1 and a receiver must know which extra it read.
     */
    public static final int PROFILE = 1;
    public static final int ACCESSIBILITY = 2;
    public static final int DEVICE_ADMIN = 3;
    public static final int MANAGE_OVERLAY = 1;
    public static final int FROM_SPLASH = 1;
    public static final String KEY_ADJUST_ID = "adjustId";
    public static final String KEY_GPSAD_ID = "gpsAdid";
    public static final String KEY_WELCOME = "Welcome.html";
    public static final String VERSION = "version";
    public static final String KEY_THANK_YOU_URL = "thankYouUrl";
    public static final String KEY_REFERRING_LINK = "referringLink";
    /**
     * Static and mutable, shared by every caller; it starts at 0 and does not survive the process.
     */
    public static int currentDrawerPosition;
    //App info
    public static final String ShakeActivity = "ActivityShake";
    public static final String FragmentTimeLock = "FragmentTime";
    public static final String KEY_SHOWFAQ = "showFAQ";
    /**
     * Not final, unlike the keys around it, so it can be replaced at runtime.
     */
    public static String KEY_APP_NAME = "Phone Guard App";
    public static final String KEY_FAILED = "FAILED";
    public static final String KEY_SUCCESS = "SUCCESS";
    public static final String PROTECTED_PACKAGE_NAME = "protectedpackagename";
    public static final String RESTRICTED_APP_STARTED_BROADCAST = "com.jaldenor.safephn.safereceiver.RESTRICTED_APP_STARTED";
    public static final String SUPPORTED_DEEPLINK = "supportedDeeplinks";
    public static final String URL_PRIVACY_POLICY = "https://privacy.host.example";
    public static final String SUPPORTED_SDK = "supportedSDKs";
    public static final String PROFILE_ID = "profileId";

    public static final String NORMAL = "Normal";
    public static final String SILENT = "Silent";
    public static final String VIBRATE = "Vibrate";

    //keys for shared preferences
    public static final String KEY_MSISDN = "msisdn";
    /**
     * A renamed key no longer finds values already stored under the old text, so these strings
     * must stay fixed.
     */
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_PLATFORM_ID = "platformId";
    public static final String KEY_APP_VERSION_CODE = "appVersionCode";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_LANG = "lang";
    public static final String KEY_MODEL = "model";
    public static final String KEY_IS_PREMIUM = "isPremium";
    public static final String KEY_TYPE_OF_BUILD = "typeOfBuild";

    //languages
    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_SWEDISH = "sv";
    public static final String LOCALE_ARABIC = "ar";
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_GREEK = "el";
    public static final String LOCALE_ITALIAN = "it";
    public static final String LOCALE_PORTUGUESE = "pt";
    public static final String LOCALE_RUSSIAN = "ru";
    public static final String LOCALE_DANISH = "da";
    public static final String LOCALE_DUTCH = "nl";
    public static final String LOCALE_NOWEGIAN = "no";
    public static final String LOCALE_IRISH = "ga";

    //=================================================================================================================
    //URL & VARIABLE LIST REQUIRED FOR API CALL
    public static final String PLATFORMID = "1";
    public static final String version = "2";
    public static final String ADJUST_SDK = "1";
    public static final String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String SHOW_INFO_URL = "https://info.host.example";
    public static final String API_URL = "https://api.host.example/phoneguard/Apis/";
    /**
     * Each endpoint is API_URL plus a path name plus, for most, the same fixed query of apisource,
     * packageid and platformId, so changing API_URL moves every endpoint at once.
     */
    public static final String URL_SIGNIN_SIGNUP = API_URL + "Login" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1";
    public static final String URL_FORGOT_PASSWORD = API_URL + "ForgetPassword" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1";
    public static final String URL_UPDATE_PASSWORD = API_URL + "UpdatePassword" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1";
    /**
     * This and URL_APP_LIST have no query string appended.
     */
    public static final String URL_CONATCT_BACKUP = API_URL + "ContactsLogs";
    public static final String URL_APP_LIST = API_URL + "AppsLogs";
    /**
     * Ends with an ampersand, so further key=value pairs are appended directly; URL_GET_FAQ and
     * URL_PHONE_VERIFICATION end the same way.
     */
    public static final String URL_CHECK_USER = API_URL + "CheckUser" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1&";
    /**
     * String values, not ints, so they compare with equals rather than ==.
     */
    public static final String REMOTE_ACT = "1";
    public static final String REMOTE_DISS = "2";
    public static final String URL_DEACTIVATE = API_URL + "deactivate" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1";
    public static final String URL_CHANGE_PASSWORD = API_URL + "restorepincode" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1";
    public static final String URL_GET_FAQ = API_URL + "FAQ" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1&";
    public static final String URL_PHONE_VERIFICATION = API_URL + "InAppPhoneNumberVerification" + "?apisource=0&packageid=com.jaldenor.safephn&platformId=1&";
    public static final String KEY_SHOW_MY_ACCOUNT_DETAILS = "showMyAccountDetails";
    public static final String KEY_SHOW_UNSUB = "showU";
    public static final String KEY_GUARD_NAME = "guardName";
    public static final String KEY_GUARD_DOMAIN = "guardDomain";
    public static final String KEY_BILLING_CHANNEL_ID = "IDBillingChannel";
    public static final String IN_APP_PURCHASES = "inAppPurchases";
    public static final String KEY_GUARD_REMOTE = "guardRemote";
    /**
     * Parallel to CHAT_APPS_NAME: both hold 19 entries and index i in one matches index i in the
     * other, e.g. index 0 is com.whatsapp and WhatsApp. Adding or removing an entry in one array
     * without the other misaligns every later pair. The array reference is final but its elements
     * can still be changed.
     */
    public static final String[] CHAT_APPS_PACKAGES = {"com.whatsapp", "com.liquable.nemo", "com.facebook.orca", "com.bsb.hike", "com.google.android.talk", "com.maaii.maaii", "com.bbm", "com.rounds.android", "com.snapchat.android", "com.skype.raider", "com.viber.voip", "jp.naver.line.android", "com.nimbuzz", "com.tencent.mm", "com.sec.chaton", "com.rebelvox.voxer", "org.telegram.messenger", "com.google.android.apps.messaging", "com.yahoo.mobile.client.android.im"};
    public static final String[] CHAT_APPS_NAME = {"WhatsApp", "Cubie ", "MessengerFacebook", "HikeMessenger", "Hangouts", "Maaii Free Calls and Messages", "BBM", "Rounds Video Chat Call and Text", "Snapchat", "Skype", "Viber", "LINE Free Calls & Messages", "Nimbuzz Messenger and Free Calls", "WeChat", "ChatON", "Voxer Walkie Talkie Messenger", "Telegram", "Messenger", "Yahoo Messenger"};
}

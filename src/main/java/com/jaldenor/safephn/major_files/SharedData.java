/*
 * Wraps one preferences file behind typed static getters and setters keyed by caller-supplied
 * strings. Every call fetches the file from the context again. Each setter writes with commit, so
 * the value is stored before the setter returns.
 */
package com.jaldenor.safephn.major_files;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, all in one SharedPreferences file. An absent key reads as "", false, 0
 * or 0L, so callers can compare a first-run value without a null check.
 */
public class SharedData {

    private static final String PREFS_NAME = "SharedData";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's own process.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPrefs(String key, Context context) {
        return getPrefs(context).getString(key, "");
    }

    public static void setStringPrefs(String key, Context context, String value) {
        // commit writes synchronously, so a get straight after a set sees the new value.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPrefs(String key, Context context) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefs(String key, Context context, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntPref(String key, Context context) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setIntPref(String key, Context context, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongPref(String key, Context context) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static void setLongPref(String key, Context context, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }
}

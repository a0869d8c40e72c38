/*
 * Wraps android.util.Log so all app logging can be switched off in one place through APP_LOGS;
 * each method forwards the tag and message unchanged while it is set.
 */
package com.jaldenor.safephn.major_files;

import android.util.Log;

public class CatLog {
    /**
     * Public and not final, so it can be flipped at runtime; when false, all six methods do
     * nothing.
     */
    public static boolean APP_LOGS = true;

    public static void e(String prefix, String message) {
        if (APP_LOGS) {
            Log.e(prefix, message);
        }
    }

    public static void d(String prefix, String message) {
        if (APP_LOGS) {
            Log.d(prefix, message);
        }
    }

    public static void v(String prefix, String message) {
        if (APP_LOGS) {
            Log.v(prefix, message);
        }
    }

    public static void i(String prefix, String message) {
        if (APP_LOGS) {
            Log.i(prefix, message);
        }
    }

    public static void w(String prefix, String message) {
        if (APP_LOGS) {
            Log.w(prefix, message);
        }
    }

    public static void wtf(String prefix, String message) {
        if (APP_LOGS) {
            Log.wtf(prefix, message);
        }
    }

}

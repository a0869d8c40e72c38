package com.jaldenor.safephn.major_files;

/**
 * Process-wide state of the phone-lost handling.
 */
public class MessageHandler {
    /**
     * While true, LockerReceiver opens no lock screen for a protected app.
     */
    public static boolean isAndroidLost = false;
}

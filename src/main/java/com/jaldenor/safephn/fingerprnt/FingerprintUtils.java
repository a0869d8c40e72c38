/*
 * Answers two fingerprint questions for the whole app: whether sensor hardware is present, and
 * whether the user has enrolled a fingerprint. Both go through the system FingerprintManager. Both
 * return false on Android versions before M, or when the service is absent.
 */
package com.jaldenor.safephn.fingerprnt;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintUtils {

    public static boolean isFingerPrintAvailable(Context context){
        // FingerprintManager exists only from API 23 (M), so older versions answer false without
        // looking it up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // A device without the fingerprint feature has no such service.
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        }
    }

    public static boolean hasFingerprintEnrolled (Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // Enrollment is checked separately from hardware, so a device with a sensor but no
            // enrolled fingerprint returns false here.
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }
    }
}

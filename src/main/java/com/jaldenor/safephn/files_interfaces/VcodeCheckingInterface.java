/*
 * Callbacks for boolean verification and pin-send results, and a received code with its Context.
 */
package com.jaldenor.safephn.files_interfaces;

import android.content.Context;

public interface VcodeCheckingInterface {
    public boolean verificationCompleted(boolean vStatus);
    public boolean sendPincodeCompleted(boolean vStatus);
    public void pinCodeRecieved(String vcode,Context context);
}

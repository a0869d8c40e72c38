/*
 * Callback pair delivering a code string and a verification success flag.
 */
package com.jaldenor.safephn.files_interfaces;

public interface PinInterface {
    public void getvcode(String vcode);
    public void isVerificationSuccess(boolean isSuccess);
}

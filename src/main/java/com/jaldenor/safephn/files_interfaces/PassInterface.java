/*
 * Single callback that passes an integer mode for setting a password.
 */
package com.jaldenor.safephn.files_interfaces;

public interface PassInterface {
    public void setRegisterPassword(int mode);
}

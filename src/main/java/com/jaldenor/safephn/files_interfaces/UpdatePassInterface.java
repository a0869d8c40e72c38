/*
 * Single callback that passes an integer mode for updating a password.
 */
package com.jaldenor.safephn.files_interfaces;

public interface UpdatePassInterface {
    public void updateRegisterPassword(int mode);
}

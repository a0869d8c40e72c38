/*
 * Callback contract reporting each new float animation value, then completion.
 */
package com.jaldenor.safephn.files_interfaces;

public interface AnimationInterface {
    void onValueChanged(float value);
    void onAnimationEnd();
}

/*
 * Single callback that receives a Context to present a pattern list.
 */
package com.jaldenor.safephn.files_interfaces;

import android.content.Context;

public interface NewPatternInterface {
    public void presentpatternList(Context context);
}

/*
 * Keeps a global bit mask: setBit clears and then sets the bit at index, and logDebug writes
 * "<tag>msg" only while bit 1 is set.
 */
package com.bytedance.sdk.dp.proguard.log;

import android.util.Log;

public class Logger {
    /**
     * 112 has bit 1 clear, so debug output stays off until setBit(1, 1) is called.
     */
    public static int level = 112;

    public static final void setBit(int index, int value) {
        level &= ~(1 << index);
        level |= value << index;
    }

    public static final void logDebug(String tag, String msg) {
        if ((level >> 1 & 1) == 1) {
            Log.d("TTVideoLog", String.format("<%s>%s", tag, msg));
        }
    }

}

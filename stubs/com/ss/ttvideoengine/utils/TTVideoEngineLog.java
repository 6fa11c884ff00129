// Stand-in for outside code: the video engine's logger (com.ss.ttvideoengine.utils.TTVideoEngineLog),
// a plain stand-in that lets the project's code run.
package com.ss.ttvideoengine.utils;

import android.util.Log;

/**
 * The video engine's log. Debug and info lines are written only after {@link #turnOn} has switched
 * console logging on; errors are always written.
 */
public final class TTVideoEngineLog {
    /** {@link #turnOn} type for console output. */
    private static final int TYPE_CONSOLE = 1;

    private static volatile boolean sConsoleOn;

    private TTVideoEngineLog() {
    }

    /**
     * Switches a log output on (value 1) or off (value 0); type 1 is the console.
     */
    public static void turnOn(int type, int value) {
        if (type == TYPE_CONSOLE) {
            sConsoleOn = value == 1;
        }
    }

    public static void d(String tag, String msg) {
        if (sConsoleOn) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sConsoleOn) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

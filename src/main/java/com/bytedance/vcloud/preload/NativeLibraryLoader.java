/*
 * Loads the native "preload" library and skips the attempt once it has succeeded; a failure is
 * logged and stored in loadError, and a later call tries again.
 */
package com.bytedance.vcloud.preload;

import android.util.Log;

public class NativeLibraryLoader {
    public static volatile boolean loaded = false;
    public static volatile String loadError = "";

    public static synchronized void loadLibrary() {
        try {
            if (!NativeLibraryLoader.loaded) {
                System.loadLibrary("preload");
                NativeLibraryLoader.loaded = true;
            }
        } catch (Throwable e) {
            NativeLibraryLoader.loadError = e.toString();
            Log.e("VCPreload", "load so fail. " + NativeLibraryLoader.loadError);
        }
    }
}

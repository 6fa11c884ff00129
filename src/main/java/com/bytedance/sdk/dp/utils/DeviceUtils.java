package com.bytedance.sdk.dp.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Facts about the device that size the SDK's work: whether the screen is large (a tablet-sized
 * layout) and whether the system is short of memory.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True for a large or extra-large screen layout.
     */
    public static boolean isLargeScreen() {
        return SdkInitializer.getDeviceType(InnerManager.getContext()) == 1;
    }

    /**
     * True when the system reports low memory, or the app runs on a low-RAM device.
     */
    public static boolean isLowMemory() {
        Context context = InnerManager.getContext();
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.lowMemory || manager.isLowRamDevice();
    }
}

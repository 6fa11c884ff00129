package com.bytedance.sdk.dp.utils;

import com.bytedance.sdk.dp.proguard.helper.NotchDevice;

/**
 * Whether the device's screen is of special shape: one with a notch, as the maker's system
 * reports it.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static boolean isSpecialDevice() {
        return NotchDevice.hasHuaweiNotch() || NotchDevice.hasFixedNotch() || NotchDevice.hasDefaultNotch();
    }
}

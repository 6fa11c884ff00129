// The callback through which the video environment reports the device id once it is known.
package com.bytedance.sdk.dp.proguard.device;

/**
 * Told the device id once it is known.
 */
public interface DeviceIdCallback {
    void onDeviceIdLoaded(String deviceId);
}

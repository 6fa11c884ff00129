package com.bytedance.sdk.dp.proguard.helper;

import android.content.Context;

import com.bytedance.sdk.dp.utils.InnerManager;

import java.lang.reflect.Method;

/**
 * Whether the screen has a notch, asked the way each maker's system answers it: Huawei's
 * HwNotchSizeUtil, OPPO's system feature (its notch has a fixed pixel size) and vivo's FtFeature
 * (its notch has the default dp size). False wherever the maker's call is absent.
 */
public final class NotchDevice {

    private static final String OPPO_NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism";
    private static final int VIVO_NOTCH_FLAG = 0x20;

    private NotchDevice() {
    }

    public static boolean hasHuaweiNotch() {
        try {
            Method method = Class.forName("com.huawei.android.util.HwNotchSizeUtil").getMethod("hasNotchInScreen");
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean hasFixedNotch() {
        Context context = InnerManager.getContext();
        return context != null && context.getPackageManager().hasSystemFeature(OPPO_NOTCH_FEATURE);
    }

    public static boolean hasDefaultNotch() {
        try {
            Method method = Class.forName("android.util.FtFeature").getMethod("isFeatureSupport", int.class);
            return Boolean.TRUE.equals(method.invoke(null, VIVO_NOTCH_FLAG));
        } catch (Throwable t) {
            return false;
        }
    }
}

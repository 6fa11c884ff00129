package com.bytedance.sdk.dp.proguard.ad;

import com.bytedance.sdk.dp.proguard.settings.DPSettings;

/**
 * How feed lists wait for their first ad: a list holds its first page until an ad of its slot
 * has loaded or the wait time (from the SDK settings) has run out.
 */
public class AdLoadSettings {

    private static final AdLoadSettings INSTANCE = new AdLoadSettings();

    public static AdLoadSettings getInstance() {
        return INSTANCE;
    }

    private AdLoadSettings() {
    }

    /** In ms. */
    public int getWaitTime() {
        return DPSettings.getInstance().getAdWaitTime();
    }
}

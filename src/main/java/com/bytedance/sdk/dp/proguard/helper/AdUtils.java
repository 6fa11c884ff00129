package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.settings.DPSettings;

/**
 * Ad rules of the feeds that depend on the SDK settings.
 */
public class AdUtils {

    /**
     * True when lists of the category show no ads (the settings list it as ad-free).
     */
    public static boolean isAdDisabled(String category) {
        return category != null && DPSettings.getInstance().getAdDisabledCategories().contains(category);
    }
}

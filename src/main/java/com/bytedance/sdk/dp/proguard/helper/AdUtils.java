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

    /**
     * True when the player opened by the page type (e.g. 3, from a video card) plays only the
     * video tapped, not the list from it on (the settings list the page as single-mode).
     */
    public static boolean isSingleMode(int pageType) {
        return DPSettings.getInstance().getSingleModePages().contains(pageType);
    }

    /**
     * True unless the settings list the page type (e.g. 3, from a video card) as ad-free; then the
     * ads among its items are left out of what the player gets.
     */
    public static boolean isAdEnabled(int pageType) {
        return !DPSettings.getInstance().getAdDisabledPages().contains(pageType);
    }
}

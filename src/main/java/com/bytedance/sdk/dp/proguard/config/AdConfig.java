package com.bytedance.sdk.dp.proguard.config;

import com.bytedance.sdk.dp.proguard.settings.DPSettings;

/**
 * The ad code ids of the draw page that the components (banner, inner push, universal video,
 * bubble, text chain) open: their params carry none, so the page takes the ones the SDK settings
 * give ({@code draw_ad_code_id}, {@code draw_native_ad_code_id}); null while none is set, and the
 * page then shows no ads.
 */
public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    private AdConfig() {
    }

    public String getDrawAdCodeId() {
        return DPSettings.getInstance().getDrawAdCodeId();
    }

    public String getDrawNativeAdCodeId() {
        return DPSettings.getInstance().getDrawNativeAdCodeId();
    }
}

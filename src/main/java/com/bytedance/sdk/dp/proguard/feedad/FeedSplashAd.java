package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 7, the splash ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedSplashAd extends FeedBaseAd {

    FeedSplashAd(AdConfig config) {
        super(config);
    }
}

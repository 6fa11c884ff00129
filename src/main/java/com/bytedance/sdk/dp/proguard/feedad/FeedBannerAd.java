package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 1, the banner ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedBannerAd extends FeedBaseAd {

    FeedBannerAd(AdConfig config) {
        super(config);
    }
}

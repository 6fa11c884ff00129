package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Draw style 2, the live ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedLiveAd extends FeedBaseAd {

    FeedLiveAd(AdConfig config) {
        super(config);
    }
}

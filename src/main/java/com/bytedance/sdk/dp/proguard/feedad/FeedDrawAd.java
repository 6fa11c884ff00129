package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Draw style 7, the draw ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedDrawAd extends FeedBaseAd {

    FeedDrawAd(AdConfig config) {
        super(config);
    }
}

package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Draw style 1, the notice ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedNoticeAd extends FeedBaseAd {

    FeedNoticeAd(AdConfig config) {
        super(config);
    }
}

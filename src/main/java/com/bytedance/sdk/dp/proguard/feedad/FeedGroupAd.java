package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 3, the group ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedGroupAd extends FeedBaseAd {

    FeedGroupAd(AdConfig config) {
        super(config);
    }
}

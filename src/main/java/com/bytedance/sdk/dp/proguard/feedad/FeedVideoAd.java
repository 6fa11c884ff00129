package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 5, the video ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedVideoAd extends FeedBaseAd {

    FeedVideoAd(AdConfig config) {
        super(config);
    }
}

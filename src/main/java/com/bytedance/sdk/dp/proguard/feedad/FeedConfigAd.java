package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 8, the config ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedConfigAd extends FeedBaseAd {

    FeedConfigAd(AdConfig config) {
        super(config);
    }
}

package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Draw style 6, the card ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedCardAd extends FeedBaseAd {

    FeedCardAd(AdConfig config) {
        super(config);
    }
}

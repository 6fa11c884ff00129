package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Draw style 4, the template ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedTemplateAd extends FeedBaseAd {

    FeedTemplateAd(AdConfig config) {
        super(config);
    }
}

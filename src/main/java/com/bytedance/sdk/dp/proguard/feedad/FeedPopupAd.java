package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.proguard.ad.AdConfig;

/**
 * Non-draw style 4, the popup ad.
 * The ad SDK serves this style with its feed ads, so the load is {@link FeedBaseAd}'s.
 */
class FeedPopupAd extends FeedBaseAd {

    FeedPopupAd(AdConfig config) {
        super(config);
    }
}

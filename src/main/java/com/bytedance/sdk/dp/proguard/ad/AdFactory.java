/*
 * Picks a concrete AdItem for a requested ad slot: createAd branches first on isVideo, then on the
 * adPos code, and builds the matching ad class from the given AdConfig. The video and non-video
 * branches accept different codes, so the same adPos can yield different classes.
 */
package com.bytedance.sdk.dp.proguard.ad;

import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.proguard.base.AdConfig;
import com.bytedance.sdk.dp.proguard.base.AdItem;
import com.bytedance.sdk.dp.proguard.base.AdProvider;

public class AdFactory implements AdProvider {
    @Override
    public AdItem createAd(boolean isVideo, int adPos, AdConfig config, IDPAdListener listener) {
        // Video codes are 1, 2, 4, 6 and 7, so for example isVideo true with adPos 3 or 5 matches
        // nothing here.
        if (isVideo) {
            if (adPos == 1) {
                return new VideoAd(config);
            }
            if (adPos == 4) {
                return new ExpressInteractionAd(config);
            }
            if (adPos == 2) {
                return new DrawVideoAd(config);
            }
            if (adPos == 6) {
                return new ExpressVideoAd(config);
            }
            if (adPos == 7) {
                return new RewardVideoAd(config);
            }
        } else {
            if (adPos == 1) {
                return new NativeAdImpl(config);
            }
            if (adPos == 2) {
                return new FeedAd(config);
            }
            if (adPos == 3) {
                return new InterstitialAd(config);
            }
            if (adPos == 4) {
                return new FullScreenAd(config);
            }
            if (adPos == 5) {
                return new SplashAd(config);
            }
            if (adPos == 7) {
                return new RewardAd(config);
            }
        }

        // Reached for any unmatched pair, so callers get null and must check for it.
        return null;
    }
}

/*
 * Builds the concrete AdItem for an ad request from two inputs, whether it is a draw ad and a
 * numeric style code, and hands the given AdConfig to the chosen constructor.
 */
package com.bytedance.sdk.dp.proguard.feedad;

import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.ad.AdProvider;

/**
 * 广告加载类型工厂类
 */
public class AdFactory implements AdProvider {

    @Override
    public AdItem createAd(boolean isDrawAd, int adStyleType, AdConfig config, IDPAdListener retryListener) {
        // Non-draw ads accept codes 1 to 5, 7 and 8, and code 6 gives null; draw ads accept 1, 2,
        // 4, 6 and 7. The same code can pick different classes, e.g. 7 gives FeedSplashAd when not
        // a draw ad and FeedDrawAd when it is.
        if (!isDrawAd) {
            if (adStyleType == 1) {
                return new FeedBannerAd(config);
            } else if (adStyleType == 2) {
                return new FeedBaseAd(config);
            } else if (adStyleType == 3) {
                return new FeedGroupAd(config);
            } else if (adStyleType == 4) {
                return new FeedPopupAd(config);
            } else if (adStyleType == 5) {
                return new FeedVideoAd(config);
            } else if (adStyleType == 7) {
                return new FeedSplashAd(config);
            } else if (adStyleType == 8) {
                return new FeedConfigAd(config);
            }
        } else {
            if (adStyleType == 1) {
                return new FeedNoticeAd(config);
            } else if (adStyleType == 4) {
                return new FeedTemplateAd(config);
            } else if (adStyleType == 2) {
                return new FeedLiveAd(config);
            } else if (adStyleType == 6) {
                return new FeedCardAd(config);
            } else if (adStyleType == 7) {
                return new FeedDrawAd(config);
            }
        }
        // Reached for any code not matched in its branch, e.g. createAd(true, 3, ...), so callers
        // must handle a null result.
        return null;
    }
}

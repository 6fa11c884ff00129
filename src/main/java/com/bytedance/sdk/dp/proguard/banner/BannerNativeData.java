/*
 * Native data for a banner card. Entering detail opens the full-screen draw player with the
 * configured draw ad code ids, then reports a click and an activation for the banner scene.
 */
package com.bytedance.sdk.dp.proguard.banner;

import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

public class BannerNativeData extends BaseNativeData {

    private final DPWidgetBannerParams params;
    private final ActivateTracker analytics;

    public BannerNativeData(FeedItem feed, String category, DPWidgetBannerParams params) {
        super(feed, category);
        this.params = params;
        // The tracker is created once per data object, with the card category and a fixed "banner"
        // label, and is reused on every detail entry.
        this.analytics = new ActivateTracker(null, mCategory, "banner", null);
    }

    @Override
    public void enterDetail() {
        // With no feed item there is nothing to open, so no click or activation is reported
        // either.
        if (mFeed == null) {
            return;
        }
        DPDrawPlayActivity.start(mFeed, AdConfig.getInstance().getDrawAdCodeId(), AdConfig.getInstance().getDrawNativeAdCodeId(), params.mScene, params.mListener, params.mAdListener);
        CardEventReporter.reportClick("video_banner", params.mComponentPosition, params.mScene, mFeed, null);
        analytics.reportActivate(params.mScene);
    }
}

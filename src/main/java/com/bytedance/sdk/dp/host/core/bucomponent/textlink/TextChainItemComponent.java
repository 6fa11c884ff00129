/*
 * Represents one text-link feed item as native data. BaseNativeData keeps the feed and the scene.
 * enterDetail opens the draw player for this feed, then reports a "video_text_chain" click, then
 * reports an activation through a tracker of the "textlink" type.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;

/**
 * 文本链接 item component
 */
public class TextChainItemComponent extends BaseNativeData {

    /**
     * These params supply the ad listeners, the scene and the component position that enterDetail
     * uses.
     */
    private DPWidgetTextChainParams params;
    private final ActivateTracker reporter;

    /**
     * reporter reads this.mCategory, so it must be built after super() has set it.
     */
    public TextChainItemComponent(FeedItem data, String scene,
            DPWidgetTextChainParams params) {
        super(data, scene);
        this.params = params;
        this.reporter = new ActivateTracker(null,
                this.mCategory, "textlink", null);
    }

    @Override
    public void enterDetail() {
        // With no feed, nothing opens and nothing is reported.
        if (mFeed == null) {
            return;
        }
        DPDrawPlayActivity.start(mFeed, AdConfig.getInstance().getDrawAdCodeId(),
                AdConfig.getInstance().getDrawNativeAdCodeId(),
                params.mScene, params.mListener, params.mAdListener);
        CardEventReporter.reportClick("video_text_chain",
                params.mComponentPosition,
                params.mScene, mFeed, null);
        // The activation is reported with params.mScene, while the tracker was built from the base
        // class's mCategory.
        reporter.reportActivate(params.mScene);
    }
}

/*
 * Native data for one universal-interface feed entry. When the host calls enterDetail, it opens
 * the entry in the draw player, then records a click event and an activation.
 */
package com.bytedance.sdk.dp.proguard.universal;

import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

public class UniversalNativeData extends BaseNativeData {

    private final DPWidgetUniversalParams params;
    private final ActivateTracker tracker;

    public UniversalNativeData(FeedItem feed, String source, DPWidgetUniversalParams params) {
        super(feed, source);
        this.params = params;
        // Reads mCategory from the base class, so it must be built after the super call.
        this.tracker = new ActivateTracker(null, mCategory, "universal_interface", null);
    }

    @Override
    public void enterDetail() {
        // A null feed makes enterDetail do nothing: no launch and no events.
        if (mFeed == null) {
            return;
        }
        // Ad slot ids are read from AdConfig at click time. Scene, listeners and the luck-view
        // flag come from the widget params.
        DPDrawPlayActivity.launch(mFeed, AdConfig.getInstance().getDrawAdCodeId(),
                AdConfig.getInstance().getDrawNativeAdCodeId(), params.mScene, params.mListener, params.mAdListener, params.mDisableLuckView);
        CardEventReporter.reportClick("video_universal_interface", params.mComponentPosition, params.mScene, mFeed, null);
        tracker.reportActivate(params.mScene);
    }
}

/*
 * Native-data form of an inner-push item. enterDetail opens the draw player for the item, sends a
 * click report for the inner-push card, then fires the activation tracker for the scene.
 */
package com.bytedance.sdk.dp.proguard.innerpush;

import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;

public class InnerPushNativeData extends BaseNativeData {

    private final DPWidgetInnerPushParams params;
    private final ActivateTracker reporter;

    public InnerPushNativeData(FeedItem feed, String category, DPWidgetInnerPushParams params) {
        super(feed, category);
        this.params = params;
        // The tracker reads the category as stored by the base class, so it is created after the
        // super call.
        this.reporter = new ActivateTracker(null, this.mCategory, "inapp_push", null);
    }

    @Override
    public void enterDetail() {
        // Without an item, nothing is opened or reported.
        if (mFeed == null) {
            return;
        }
        DPDrawPlayActivity.start(mFeed, AdConfig.getInstance().getDrawAdCodeId(), AdConfig.getInstance().getDrawNativeAdCodeId(), params.mScene,
                params.mListener, params.mAdListener);
        CardEventReporter.reportClick("video_inner_push", params.mComponentPosition, params.mScene, mFeed, null);
        reporter.reportActivate(params.mScene);
    }

}

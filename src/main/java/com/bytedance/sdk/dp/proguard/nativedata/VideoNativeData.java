package com.bytedance.sdk.dp.proguard.nativedata;

import com.bytedance.sdk.dp.DPWidgetVideoParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A video handed to the host for its own layout; entering it opens the draw player at the video,
 * the feed playing on after it.
 */
public class VideoNativeData extends BaseNativeData {

    private final DPWidgetVideoParams params;

    public VideoNativeData(FeedItem feed, String category, DPWidgetVideoParams params) {
        super(feed, category);
        this.params = params;
    }

    @Override
    public void enterDetail() {
        if (mFeed == null) {
            return;
        }
        DPDrawPlayActivity.launch(mFeed, AdConfig.getInstance().getDrawAdCodeId(),
                AdConfig.getInstance().getDrawNativeAdCodeId(), params.mScene, null, null, false);
    }
}

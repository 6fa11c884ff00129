/*
 * Wraps one news feed item for the host's own layout, keeping the widget params it was loaded
 * with. Entering it starts the news detail activity with the item, its category and those params;
 * with no item, entering does nothing.
 */
package com.bytedance.sdk.dp.proguard.nativedata;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.core.bunative.BaseNativeData;
import com.bytedance.sdk.dp.host.core.bunewsdetail.DetailParams;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A news item handed to the host for its own layout; entering it opens its news detail page.
 */
public class NewsNativeData extends BaseNativeData {

    private final DPWidgetNewsParams params;

    public NewsNativeData(FeedItem feed, String category, DPWidgetNewsParams params) {
        super(feed, category);
        this.params = params;
    }


    @Override
    public void enterDetail() {
        if (mFeed == null) {
            return;
        }
        // Related content is off, and only the item itself is passed: no separate group id or host
        // extra data is set here.
        DPNewsDetailActivity.start(DetailParams.obtain()
                .setRelated(false, 0L)
                .setCategory(mCategory)
                .setFeed(mFeed)
                .setWidgetParams(params));
    }
}

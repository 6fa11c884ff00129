package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A video row: the large cover with a play mark and the video's length.
 */
class NewsVideoItem extends BaseNewsItem<FeedItem> {

    NewsVideoItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_video;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        bindText(h, data);
        bindImage(h, R.id.ttdp_news_item_image1, data, 0);
        bindDuration(h, data);
    }
}

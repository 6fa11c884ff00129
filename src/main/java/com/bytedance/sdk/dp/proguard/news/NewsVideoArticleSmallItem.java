package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * An article with a video, shown small: a small cover with the video's length beside the title.
 */
class NewsVideoArticleSmallItem extends BaseNewsItem<FeedItem> {

    NewsVideoArticleSmallItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_small_video;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        bindText(h, data);
        bindImage(h, R.id.ttdp_news_item_image1, data, 0);
        bindDuration(h, data);
    }
}

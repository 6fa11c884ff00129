/*
 * Binds a small-image news row through the base class helpers, the item's text and then its image
 * at index 0, the same calls the large-image row makes with another layout.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A news row with the title beside one small image.
 */
class NewsSmallImageItem extends BaseNewsItem<FeedItem> {

    NewsSmallImageItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_small_image;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        bindText(h, data);
        bindImage(h, R.id.ttdp_news_item_image1, data, 0);
    }
}

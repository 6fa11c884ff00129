/*
 * Binds a three-image news row through the base class helpers: the text once, then one image per
 * view.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A news row with three images in a line under the title.
 */
class NewsThreeImageItem extends BaseNewsItem<FeedItem> {

    NewsThreeImageItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_three_image;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        bindText(h, data);
        // Image indexes 0, 1 and 2 go to views image1, image2 and image3 in that order.
        bindImage(h, R.id.ttdp_news_item_image1, data, 0);
        bindImage(h, R.id.ttdp_news_item_image2, data, 1);
        bindImage(h, R.id.ttdp_news_item_image3, data, 2);
    }
}

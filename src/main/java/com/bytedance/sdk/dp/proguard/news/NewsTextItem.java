package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A news row of text only: title and the line of source, comments and time.
 */
class NewsTextItem extends BaseNewsItem<FeedItem> {

    NewsTextItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_text;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        bindText(h, data);
    }
}

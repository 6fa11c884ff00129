/*
 * Binds a card row by writing the card's title, empty when it has none, and rebuilding the list of
 * item lines from the card's grouped items on every bind.
 */
package com.bytedance.sdk.dp.proguard.news;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.proguard.model.FeedCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A card row: the card's title and one line per grouped item with that item's title.
 */
class NewsCardItem extends BaseNewsItem<FeedCardItem> {

    NewsCardItem(FeedCardItem card, int roundCornerStyle) {
        super(card, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_card;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        h.setText(R.id.ttdp_news_item_title, data.getTitle() == null ? "" : data.getTitle());
        LinearLayout list = h.findView(R.id.ttdp_news_item_card_list);
        // A recycled row still holds the lines of the card it last showed; without clearing, a row
        // that showed three items and now binds a card of two would end with five lines.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        for (FeedItem item : data.getItems()) {
            TextView line = (TextView) inflater.inflate(R.layout.ttdp_item_news_tip, list, false);
            line.setText(item.getTitle());
            list.addView(line);
        }
    }
}

/*
 * Binds a tip row by writing the tip's text into the tip view of its layout.
 */
package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedTipItem;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A line of tip text among the news rows.
 */
class NewsTipItem extends BaseItem<FeedTipItem> {

    NewsTipItem(FeedTipItem tip) {
        super(tip);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_tip;
    }

    @Override
    public void onBind(ItemViewFinder h) {
        // A null tip text becomes an empty string before it reaches the view.
        h.setText(R.id.ttdp_news_item_tip, data.getText() == null ? "" : data.getText());
    }
}

package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.host.core.view.DPBanner;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * A banner row. It shows the state's items from the page last on show, and keeps in the state
 * which page is on show and which pages have been shown.
 */
class NewsBannerItem extends BaseItem<BannerState> {

    NewsBannerItem(BannerState state) {
        super(state);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_banner;
    }

    @Override
    public void onBind(ItemViewFinder h) {
        DPBanner banner = h.findView(R.id.ttdp_news_item_banner);
        banner.setListener(new DPBanner.Listener() {
            @Override
            public void onPageShow(int index) {
                data.index = index;
                data.shownFlags.put(index, true);
            }

            @Override
            public void onPageClick(int index, DPBanner.BannerData item) {
                data.index = index;
            }
        });
        banner.setData(data.items, data.index);
    }
}

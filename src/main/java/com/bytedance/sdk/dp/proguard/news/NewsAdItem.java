package com.bytedance.sdk.dp.proguard.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * An ad row: the place the list kept for an ad shows the next ad of the list's ad slot. The ad is
 * taken once and kept with the row, so scrolling back shows the same ad; with no ad at hand the
 * row stays empty.
 */
class NewsAdItem extends BaseNewsItem<FeedItem> {

    private AdModel ad;

    NewsAdItem(FeedItem feed, int roundCornerStyle) {
        super(feed, roundCornerStyle);
    }

    @Override
    public int getItemType() {
        return R.layout.ttdp_item_news_ad;
    }

    @Override
    protected void bindContent(ItemViewFinder h) {
        FrameLayout frame = h.findView(R.id.ttdp_news_item_ad_frame);
        frame.removeAllViews();
        if (ad == null && adConfig != null) {
            ad = AdManager.getInstance().getAd(adConfig);
        }
        View adView = ad == null ? null : ad.getAdView();
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
        }
    }
}

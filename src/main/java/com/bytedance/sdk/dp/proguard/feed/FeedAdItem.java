package com.bytedance.sdk.dp.proguard.feed;

import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A place in a feed list kept for an ad: the list shows the next ad of its ad slot here.
 */
public class FeedAdItem extends FeedItem {

    @Override
    public boolean isAd() {
        return true;
    }

    @Override
    public String getContentType() {
        return TYPE_AD;
    }
}

package com.bytedance.sdk.dp.host.core.bunative;

import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A content item handed to the host for its own layout: the item and the category it was loaded
 * under. Subclasses open the detail page that fits their kind of content.
 */
public abstract class BaseNativeData implements IDPNativeData {

    protected FeedItem mFeed;
    protected String mCategory;

    public BaseNativeData(FeedItem feed, String category) {
        this.mFeed = feed;
        this.mCategory = category;
    }
}

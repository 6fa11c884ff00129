package com.bytedance.sdk.dp.host.core.bunative;

import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A content item handed to the host for its own layout: the item and the category it was loaded
 * under, and what the item shows (read from the item; null or 0 without one). Subclasses open
 * the detail page that fits their kind of content.
 */
public abstract class BaseNativeData implements IDPNativeData {

    protected FeedItem mFeed;
    protected String mCategory;

    public BaseNativeData(FeedItem feed, String category) {
        this.mFeed = feed;
        this.mCategory = category;
    }

    @Override
    public String getTitle() {
        return mFeed == null ? null : mFeed.getTitle();
    }

    @Override
    public long getGroupId() {
        return mFeed == null ? 0 : mFeed.getGroupId();
    }

    @Override
    public String getCoverImageUrl() {
        return mFeed == null || mFeed.getCoverImage() == null ? null : mFeed.getCoverImage().getUrl();
    }

    @Override
    public String getSource() {
        return mFeed == null ? null : mFeed.getSource();
    }

    @Override
    public String getAuthorName() {
        return mFeed == null || mFeed.getAuthor() == null ? null : mFeed.getAuthor().getName();
    }

    @Override
    public int getCommentCount() {
        return mFeed == null ? 0 : mFeed.getCommentCount();
    }

    @Override
    public int getLikeCount() {
        return mFeed == null ? 0 : mFeed.getLikeCount();
    }

    @Override
    public long getPublishTime() {
        return mFeed == null ? 0 : mFeed.getPublishTime();
    }

    @Override
    public double getVideoDuration() {
        return mFeed == null ? 0 : mFeed.getVideoDuration();
    }
}

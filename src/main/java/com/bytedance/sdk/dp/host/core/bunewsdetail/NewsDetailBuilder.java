package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * What a news detail page is opened with: the item (or, for pushed news, only its group id), the
 * channel it came from, the widget params, whether it was opened from another item's related list
 * (and that item's group id), and the host's extra data.
 */
public class NewsDetailBuilder {

    public FeedItem mNewsItem;
    public long mGroupId;
    public String mCategory;
    public boolean mIsRelated;
    public long mFromGid;
    public String mExtra;
    public DPWidgetNewsParams mWidgetParams;

    public static NewsDetailBuilder obtain() {
        return new NewsDetailBuilder();
    }

    public NewsDetailBuilder setRelated(boolean related, long fromGid) {
        this.mIsRelated = related;
        this.mFromGid = fromGid;
        return this;
    }

    public NewsDetailBuilder setCategory(String category) {
        this.mCategory = category;
        return this;
    }

    /** The item to show; its group id becomes the page's. */
    public NewsDetailBuilder setFeed(FeedItem feed) {
        this.mNewsItem = feed;
        if (feed != null) {
            this.mGroupId = feed.getGroupId();
        }
        return this;
    }

    /** The group id as text (as a push gives it); text that is not a number leaves it unset (0). */
    public NewsDetailBuilder setGroupId(String groupId) {
        try {
            this.mGroupId = TextUtils.isEmpty(groupId) ? 0 : Long.parseLong(groupId.trim());
        } catch (NumberFormatException e) {
            this.mGroupId = 0;
        }
        return this;
    }

    public NewsDetailBuilder setExtra(String extra) {
        this.mExtra = extra;
        return this;
    }

    public NewsDetailBuilder setWidgetParams(DPWidgetNewsParams params) {
        this.mWidgetParams = params;
        return this;
    }

    /** The item's title; empty while only the group id is known. */
    public String getTitle() {
        return mNewsItem == null || mNewsItem.getTitle() == null ? "" : mNewsItem.getTitle();
    }
}

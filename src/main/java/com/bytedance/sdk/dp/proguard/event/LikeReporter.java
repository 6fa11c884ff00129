package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A like or unlike of a video: its group id, the new state and the like count to show; lists
 * that show the video follow along.
 */
public class LikeReporter extends Event {

    private final FeedItem item;
    private long groupId;
    private boolean like;
    private int likeCount;

    public LikeReporter(FeedItem item) {
        this.item = item;
    }

    public FeedItem getItem() {
        return item;
    }

    public LikeReporter setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public long getGroupId() {
        return groupId;
    }

    public LikeReporter setLike(boolean like) {
        this.like = like;
        return this;
    }

    public boolean isLike() {
        return like;
    }

    public LikeReporter setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        return this;
    }

    public int getLikeCount() {
        return likeCount;
    }
}

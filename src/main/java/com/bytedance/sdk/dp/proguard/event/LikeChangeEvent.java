package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;

/**
 * A video was liked or unliked: its group id, the item (when known) and the new state. The list of
 * liked videos adds or removes it.
 */
public class LikeChangeEvent extends Event {

    private final long groupId;
    private final AdCardItem item;
    private final boolean like;

    public LikeChangeEvent(long groupId, AdCardItem item, boolean like) {
        this.groupId = groupId;
        this.item = item;
        this.like = like;
    }

    public long getGroupId() {
        return groupId;
    }

    public AdCardItem getItem() {
        return item;
    }

    public boolean isLike() {
        return like;
    }
}

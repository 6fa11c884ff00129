package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * The user added a news item to their favourites or removed it: its group id and the new state;
 * lists that show the item follow along.
 */
public class FavorEvent extends Event {

    private long groupId;
    private boolean favor;

    public FavorEvent setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public long getGroupId() {
        return groupId;
    }

    public FavorEvent setFavor(boolean favor) {
        this.favor = favor;
        return this;
    }

    public boolean isFavor() {
        return favor;
    }
}

package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A feed item was removed (disliked or blocked); the next item, when there is one, takes its place
 * in the cards that showed it.
 */
public class ItemSwapEvent extends Event {

    private FeedItem oldItem;
    private FeedItem newItem;

    public void setRemovedFeed(FeedItem item) {
        this.oldItem = item;
    }

    public void setNextFeed(FeedItem item) {
        this.newItem = item;
    }

    public FeedItem getOldItem() {
        return oldItem;
    }

    public FeedItem getNewItem() {
        return newItem;
    }
}

package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * A feed item that the draw feed put first in a fresh list; cards showing outside items insert it.
 */
public class InsertEvent extends Event {

    private final FeedItem item;

    public InsertEvent(FeedItem item) {
        this.item = item;
    }

    public FeedItem getItem() {
        return item;
    }
}

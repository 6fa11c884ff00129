package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

/**
 * The feed item that became the current video of the draw feed; cards showing it follow along.
 */
public class VideoStateManager extends Event {

    private FeedItem item;

    public static VideoStateManager create() {
        return new VideoStateManager();
    }

    public VideoStateManager setFeed(FeedItem item) {
        this.item = item;
        return this;
    }

    public FeedItem getItem() {
        return item;
    }
}

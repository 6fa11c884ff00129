package com.bytedance.sdk.dp.proguard.event;

import com.bytedance.sdk.dp.proguard.bus.Event;

/**
 * Asks feeds to refresh: their ads ({@link #needRefresh} with the ad {@link #data}), or the items of
 * an author who was blocked or unblocked ({@link #block}, {@link #authorId}).
 */
public class RefreshEvent extends Event {

    public boolean needRefresh;
    public Object data;
    public boolean block;
    public String authorId;
}

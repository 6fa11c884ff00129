package com.bytedance.sdk.dp.proguard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A card in a feed list that groups several items under one title.
 */
public class FeedCardItem {

    private final String title;
    private final List<FeedItem> items = new ArrayList<>();

    public FeedCardItem(String title, List<FeedItem> items) {
        this.title = title;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public String getTitle() {
        return title;
    }

    /** The grouped items in order; never null. */
    public List<FeedItem> getItems() {
        return items;
    }
}

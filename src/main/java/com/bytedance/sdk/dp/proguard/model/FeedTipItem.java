package com.bytedance.sdk.dp.proguard.model;

/**
 * A line of text a feed list shows among its items, such as the note that no more items follow.
 */
public class FeedTipItem {

    private final String text;

    public FeedTipItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

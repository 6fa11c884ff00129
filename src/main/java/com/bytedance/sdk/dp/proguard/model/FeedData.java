package com.bytedance.sdk.dp.proguard.model;

/**
 * The server's count of new content for the user since the last check, with the text to show
 * for it.
 */
public class FeedData {

    private final int count;
    private final String content;

    public FeedData(int count, String content) {
        this.count = count;
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public String getContent() {
        return content;
    }
}

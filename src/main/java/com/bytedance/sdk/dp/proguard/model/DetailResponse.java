package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONObject;

/**
 * The counts the user's home page shows on its two tabs, read from {@code like_count} and
 * {@code follow_count}: {@link #getWidth()} is the number of liked videos (the first tab),
 * {@link #getHeight()} the number of followed authors (the second tab).
 */
public class DetailResponse {

    private int likeCount;
    private int followCount;

    public static DetailResponse parse(JSONObject json) {
        DetailResponse response = new DetailResponse();
        response.likeCount = json.optInt("like_count");
        response.followCount = json.optInt("follow_count");
        return response;
    }

    /**
     * The number of videos the user liked.
     */
    public int getWidth() {
        return likeCount;
    }

    /**
     * The number of authors the user follows.
     */
    public int getHeight() {
        return followCount;
    }
}

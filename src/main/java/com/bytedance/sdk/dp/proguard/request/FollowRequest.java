package com.bytedance.sdk.dp.proguard.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The params of a follow or unfollow request: the author ({@link #userId}), the group the user
 * followed from, where the button was ({@code type}) and the feed's category.
 */
public class FollowRequest {

    public String userId;
    private long groupId;
    private int type;
    private String category;

    public static FollowRequest create() {
        return new FollowRequest();
    }

    public FollowRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FollowRequest setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public FollowRequest setType(int type) {
        this.type = type;
        return this;
    }

    public FollowRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * The request's own form params; the group and category only when known.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId == null ? "" : userId);
        params.put("type", String.valueOf(type));
        if (groupId > 0) {
            params.put("group_id", String.valueOf(groupId));
        }
        if (category != null) {
            params.put("category", category);
        }
        return params;
    }
}

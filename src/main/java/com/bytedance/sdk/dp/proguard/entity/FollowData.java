package com.bytedance.sdk.dp.proguard.entity;

import com.bytedance.sdk.dp.proguard.model.AuthorInfo;

import org.json.JSONObject;

/**
 * The data of a follow answer: the author as the server has them after the request (follow state
 * and fans count).
 */
public class FollowData {

    private AuthorInfo authorInfo;

    public static FollowData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FollowData data = new FollowData();
        data.authorInfo = AuthorInfo.parse(json.optJSONObject("user_info"));
        return data;
    }

    public AuthorInfo getAuthorInfo() {
        return authorInfo;
    }
}

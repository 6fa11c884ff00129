package com.bytedance.sdk.dp.proguard.model;

import com.bytedance.sdk.dp.utils.JSON;

import org.json.JSONObject;

/**
 * The answer of the update check: the content API envelope ({@code code}, {@code msg}) and
 * {@code data{count, content}}, the new content waiting for the user.
 */
public class BannerResponse {

    private int code = -1;
    private String message;
    private FeedData data;

    public static BannerResponse parse(JSONObject json) {
        BannerResponse response = new BannerResponse();
        response.code = JSON.getInt(json, "code", -1);
        response.message = JSON.getString(json, "msg");
        JSONObject data = JSON.getJsonObject(json, "data");
        if (data != null) {
            response.data = new FeedData(JSON.getInt(data, "count"), JSON.getString(data, "content"));
        }
        return response;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public FeedData getData() {
        return data;
    }
}

package com.bytedance.sdk.dp.proguard.model;

import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.utils.JSON;

import org.json.JSONObject;

/**
 * The answer of the update check: the content API envelope ({@code code}, {@code msg}) and
 * {@code data{count, content}}, the new content waiting for the user.
 */
public class BannerResponse extends ApiResult<FeedData> {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = JSON.getJsonObject(json, "data");
        if (data != null) {
            setData(new FeedData(JSON.getInt(data, "count"), JSON.getString(data, "content")));
        }
    }
}

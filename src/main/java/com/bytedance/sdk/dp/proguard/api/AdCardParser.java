package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import org.json.JSONObject;

/**
 * Builds a video item of a list answer from its JSON object (the content item format: group_id,
 * title, like_count, is_invalid, user_info.user_id, mix_info.mix_id and mix_info.index).
 */
public class AdCardParser {

    public static AdCardItem parse(JSONObject json) {
        AdCardItem item = new AdCardItem();
        item.setFeed(FeedItem.parse(json));
        item.setGroupId(json.optLong("group_id", 0));
        item.setTitle(json.optString("title", null));
        item.setLikeCount(json.optInt("like_count", 0));
        item.setInvalid(json.optBoolean("is_invalid"));
        JSONObject user = json.optJSONObject("user_info");
        if (user != null) {
            item.setAuthorId(user.optString("user_id", null));
        }
        JSONObject mix = json.optJSONObject("mix_info");
        if (mix != null) {
            item.setMixId(mix.optLong("mix_id", 0));
            item.setMixIndex(mix.optInt("index", 0));
        }
        return item;
    }
}

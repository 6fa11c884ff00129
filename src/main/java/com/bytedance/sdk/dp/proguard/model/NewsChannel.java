package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One news channel: the category its feed is asked for and the name its tab shows. Read from the
 * channel list answer, {@code data: [{"category": "__all__", "name": "推荐"}, ...]}.
 */
public class NewsChannel {

    private final String category;
    private final String name;

    public NewsChannel(String category, String name) {
        this.category = category;
        this.name = name;
    }

    /** The channels of the answer's data array, in order; entries without a category are skipped. */
    public static List<NewsChannel> parseList(JSONArray array) {
        List<NewsChannel> channels = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                String category = json == null ? null : json.optString("category", null);
                if (category != null && !category.isEmpty()) {
                    channels.add(new NewsChannel(category, json.optString("name", category)));
                }
            }
        }
        return channels;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}

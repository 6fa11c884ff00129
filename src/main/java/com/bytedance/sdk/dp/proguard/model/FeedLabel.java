package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One dislike label of a feed item: its id, sent back with the dislike, and the text shown to the
 * user. Read from the item's {@code filter_words}: {@code [{"id": "...", "name": "..."}]}.
 */
public class FeedLabel {

    private String id;
    private String name;

    public static List<FeedLabel> parseList(JSONArray array) {
        List<FeedLabel> labels = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null && json.optString("name", null) != null) {
                    FeedLabel label = new FeedLabel();
                    label.id = json.optString("id", null);
                    label.name = json.optString("name");
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    static JSONArray toJsonArray(List<FeedLabel> labels) throws JSONException {
        JSONArray array = new JSONArray();
        for (FeedLabel label : labels) {
            array.put(new JSONObject().put("id", label.id).put("name", label.name));
        }
        return array;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

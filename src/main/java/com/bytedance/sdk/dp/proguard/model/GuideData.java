package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guide card attached to a feed item, identified by its id; a newer card with the same id
 * replaces it. Read from and written to the item's {@code "guide_data"} object; fields other than
 * the id are kept as they came.
 */
public class GuideData {

    private JSONObject raw;
    private String id;

    public static GuideData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        GuideData data = new GuideData();
        data.raw = json;
        data.id = json.optString("id", null);
        return data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = raw != null ? new JSONObject(raw.toString()) : new JSONObject();
        json.put("id", id);
        return json;
    }

    public String getId() {
        return id;
    }
}

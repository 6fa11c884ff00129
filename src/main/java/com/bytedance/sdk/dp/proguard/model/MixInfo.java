package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mix (series of episodes) and the place of an item in it: mix id, title, the item's episode
 * index (from 1), the number of episodes, and the time the series started. Read from and written to
 * {@code {"mix_id", "title", "index", "total", "start_time"}}.
 */
public class MixInfo {

    private long id;
    private String title;
    private int index;
    private int total;
    private long startTime;

    public static MixInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MixInfo info = new MixInfo();
        info.id = json.optLong("mix_id");
        info.title = json.optString("title", null);
        info.index = json.optInt("index");
        info.total = json.optInt("total");
        info.startTime = json.optLong("start_time");
        return info;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mix_id", id);
        json.put("title", title);
        json.put("index", index);
        json.put("total", total);
        json.put("start_time", startTime);
        return json;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    public long getStartTime() {
        return startTime;
    }
}

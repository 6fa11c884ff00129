package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to clearing invalid liked videos: the group ids the server dropped from the likes,
 * read from {@code {"data": {"group_ids": [...]}}}.
 */
public class VideoListModel {

    private final List<Long> groupIds = new ArrayList<>();

    public static VideoListModel parse(JSONObject json) {
        VideoListModel model = new VideoListModel();
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONArray ids = data == null ? null : data.optJSONArray("group_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            model.groupIds.add(ids.optLong(i));
        }
        return model;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }
}

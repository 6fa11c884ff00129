package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The share channels the server offers for a link: each channel's name and the link to hand out
 * through it (e.g. {@code copy_link}, the link for the clipboard).
 */
public class ChannelData {

    private final List<ChannelItem> items = new ArrayList<>();

    /**
     * Reads the answer's {@code data} array of {channel, url}.
     */
    public static ChannelData parse(JSONObject answer) {
        ChannelData data = new ChannelData();
        JSONArray array = answer == null ? null : answer.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                data.items.add(new ChannelItem(item.optString("channel", null), item.optString("url", null)));
            }
        }
        return data;
    }

    public List<ChannelItem> getItems() {
        return items;
    }

    /**
     * One share channel and its link.
     */
    public static class ChannelItem {
        private final String channel;
        private final String url;

        public ChannelItem(String channel, String url) {
            this.channel = channel;
            this.url = url;
        }

        public String getChannel() {
            return channel;
        }

        public String getUrl() {
            return url;
        }
    }
}

/*
 * Turns the short-link answer into a list of url and short-link pairs: parse reads the common
 * fields, then makes one Item per object in data, and getItems hands back that list.
 */
package com.bytedance.sdk.dp.proguard.response;

import com.bytedance.sdk.dp.proguard.result.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the short link request: one item per url asked for, with its short link.
 */
public class ShortUrlRsp extends ApiResult<List<ShortUrlRsp.Item>> {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The list is stored even when json is null or has no data array, so after parse getItems
        // returns an empty list, not null; entries that are not objects are skipped.
        List<Item> items = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // A missing key leaves that field null rather than an empty string.
                items.add(new Item(item.optString("url", null), item.optString("short_url", null)));
            }
        }
        setData(items);
    }

    public List<Item> getItems() {
        return getData();
    }

    /**
     * A url and its short link.
     */
    public static class Item {

        private final String url;
        private final String shortUrl;

        Item(String url, String shortUrl) {
            this.url = url;
            this.shortUrl = shortUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getShortUrl() {
            return shortUrl;
        }
    }
}

package com.bytedance.sdk.dp.proguard.helper;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items a host hands the draw feed when it opens the app on content ("awake" data): a
 * feed answer's JSON (its {@code data} array in the item format {@link FeedParser} reads), or a
 * single item. Invalid items are dropped.
 */
public final class AwakeParser {

    private static final AwakeParser INSTANCE = new AwakeParser();

    public static AwakeParser getInstance() {
        return INSTANCE;
    }

    private AwakeParser() {
    }

    /**
     * The valid items of the data; empty when it holds none or does not parse.
     */
    public List<FeedItem> parse(String data) {
        List<FeedItem> items = new ArrayList<>();
        JSONObject json = JSON.build(data);
        if (json == null) {
            return items;
        }
        try {
            List<FeedItem> parsed = json.has("data") ? FeedParser.parse(json).getFeedList()
                    : java.util.Collections.singletonList(FeedItem.parse(json));
            for (FeedItem item : parsed) {
                if (item != null && item.isValid()) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            LG.d("AwakeParser", "awake data not read: " + e);
        }
        return items;
    }
}

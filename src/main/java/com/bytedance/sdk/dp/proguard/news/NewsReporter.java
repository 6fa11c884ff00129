package com.bytedance.sdk.dp.proguard.news;

import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.EventReporter;
import com.bytedance.sdk.dp.utils.LG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the events of one news list (one channel) to the SDK's event log: each page load with
 * its duration and result, and each tap on an item.
 */
public class NewsReporter {

    private static final String[] ACTIONS = {"open", "refresh", "loadmore"};

    private final String category;

    public NewsReporter(String category) {
        this.category = category;
    }

    /**
     * One page load: how long it took (ms), why it was asked for (0 open, 1 refresh, 2 load more),
     * whether the list refreshed by itself (1) or the user asked (0), the result code (0 success)
     * and the host's scene.
     */
    public void reportLoad(long durationMs, int actionIndex, int autoRefresh, int code, String scene) {
        JSONObject params = new JSONObject();
        try {
            params.put("duration", durationMs);
            params.put("action", actionIndex >= 0 && actionIndex < ACTIONS.length ? ACTIONS[actionIndex] : "unknown");
            params.put("auto_refresh", autoRefresh);
            params.put("error_code", code);
            params.put("scene", scene);
        } catch (JSONException e) {
            LG.e("NewsReporter", "load params not built", e);
        }
        EventReporter.INSTANCE.onEvent(code == 0 ? "news_load_success" : "news_load_fail", category, params, null);
    }

    /** A tap on the item at the list position, which opens its detail page. */
    public void reportClick(FeedItem feed, int position, String scene) {
        JSONObject params = new JSONObject();
        try {
            params.put("group_id", feed.getGroupId());
            params.put("content_type", feed.getContentType());
            params.put("position", position);
            params.put("scene", scene);
        } catch (JSONException e) {
            LG.e("NewsReporter", "click params not built", e);
        }
        EventReporter.INSTANCE.onEvent("news_click", category, params, null);
    }
}

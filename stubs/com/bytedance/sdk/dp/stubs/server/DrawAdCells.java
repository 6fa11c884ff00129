// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad cells of the content feed: when a page is asked with the widget's ad slot
 * ({@code ad_param}, the slot's code id) and is not the follow channel, an {@code "ad"} cell
 * follows every n-th video of the feed (n is the data file's {@code draw_ads.every}), whichever
 * page it falls on. A cell carries the slot, a group id of its own and the time of the video
 * before it, so paging by {@code behot_time} goes on from the videos.
 */
final class DrawAdCells {

    private DrawAdCells() {
    }

    /**
     * The page's items with the ad cells put in after their videos.
     *
     * @param feed the whole feed the page comes from, to count the videos' places
     */
    static JSONArray place(ApiRequest request, ServerData data, List<JSONObject> feed, List<JSONObject> page,
                           JSONArray items) throws JSONException {
        String slot = request.param("ad_param");
        Object config = data.section("draw_ads");
        int every = config instanceof JSONObject ? ((JSONObject) config).optInt("every") : 0;
        if (slot == null || slot.isEmpty() || every <= 0
                || FeedHandler.FOLLOW_CATEGORY.equals(request.param("category"))) {
            return items;
        }
        JSONArray placed = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            placed.put(items.get(i));
            int rank = feed.indexOf(page.get(i));
            if (rank >= 0 && (rank + 1) % every == 0) {
                placed.put(new JSONObject().put("group_id", 900000 + rank).put("content_type", "ad")
                        .put("category", request.param("category")).put("ad_code_id", slot)
                        .put("behot_time", page.get(i).optLong("publish_time")).put("extra", "ad_slot_" + rank));
            }
        }
        return placed;
    }
}

// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live cells of the content feed: in the data file's {@code draw_live.category}, a live room
 * follows every n-th video of the feed (n is {@code draw_live.every}), whichever page it falls on.
 * The k-th cell shows the k-th of {@code live_card}'s rooms (going round), leaving out rooms of
 * anchors the user blocked; it is the live card's item ({@link LiveHandler}) with the time of the
 * video before it, so paging by {@code behot_time} goes on from the videos.
 */
final class DrawLiveCells {

    private DrawLiveCells() {
    }

    /**
     * The page's items with the live cells put in after their videos.
     *
     * @param feed the whole feed the page comes from, to count the videos' places
     */
    static JSONArray place(ApiRequest request, ServerData data, List<JSONObject> feed, JSONArray items)
            throws JSONException {
        Object config = data.section("draw_live");
        Object live = data.section("live_card");
        int every = config instanceof JSONObject ? ((JSONObject) config).optInt("every") : 0;
        if (every <= 0 || !(live instanceof JSONObject)
                || !((JSONObject) config).optString("category").equals(request.param("category"))) {
            return items;
        }
        String userId = request.userId();
        List<JSONObject> rooms = new ArrayList<>();
        JSONArray all = ((JSONObject) live).getJSONArray("rooms");
        for (int i = 0; i < all.length(); i++) {
            if (!data.isBlocked(userId, all.getJSONObject(i).getString("anchor_id"))) {
                rooms.add(all.getJSONObject(i));
            }
        }
        if (rooms.isEmpty()) {
            return items;
        }
        JSONArray placed = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            placed.put(item);
            JSONObject video = data.video(item.optLong("group_id"));
            int rank = video == null ? -1 : feed.indexOf(video);
            if (rank >= 0 && (rank + 1) % every == 0) {
                JSONObject room = rooms.get(((rank + 1) / every - 1) % rooms.size());
                placed.put(LiveHandler.item(room, request.param("category"), data, request.baseUrl)
                        .put("behot_time", video.optLong("publish_time")));
            }
        }
        return placed;
    }
}

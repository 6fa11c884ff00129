// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content feed ({@code /data/feed/v1/}) of a {@code category}, newest first and paged by
 * {@code behot_time}: 0 (or none) asks for the first page, any other value for the items that
 * entered the feed before it (the last item's {@code behot_time} of the page before).
 * {@code count} is the page size (1 to 50, default 10). The follow channel
 * ({@value #FOLLOW_CATEGORY}) holds only the videos of authors the user follows; every other
 * category holds all videos. Videos the user disliked and authors they blocked are left out.
 * A first page asked with {@code group_id} starts with that video. Answers {@code has_more} and
 * {@code data}, the items with the user's like and follow state, the live cells of the draw
 * category ({@link DrawLiveCells}) and the ad cells of the widget's ad slot ({@link DrawAdCells}).
 */
public class FeedHandler implements ApiHandler {

    static final String FOLLOW_CATEGORY = "open_sdk_follow_chan";

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String category = request.require("category");
        long cursor = Math.max(0, request.longParam("behot_time", 0));
        int count = Math.min(50, Math.max(1, request.intParam("count", 10)));
        long groupId = request.longParam("group_id", 0);
        String userId = request.userId();

        List<JSONObject> feed = new ArrayList<>();
        for (JSONObject video : data.videos()) {
            if (!data.isVisible(userId, video)) {
                continue;
            }
            if (FOLLOW_CATEGORY.equals(category) && !data.isFollowing(userId, video.optString("author_id"))) {
                continue;
            }
            feed.add(video);
        }
        Collections.sort(feed, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("publish_time"), a.optLong("publish_time"));
            }
        });

        List<JSONObject> page = new ArrayList<>();
        if (groupId > 0 && cursor == 0) {
            JSONObject first = data.video(groupId);
            if (first == null || !data.isVisible(userId, first)) {
                throw new ApiException(ApiException.NOT_FOUND, "item not found: " + groupId);
            }
            page.add(first);
        }
        int index = 0;
        while (index < feed.size() && cursor > 0 && feed.get(index).optLong("publish_time") >= cursor) {
            index++;
        }
        for (; index < feed.size() && page.size() < count; index++) {
            if (!page.contains(feed.get(index))) {
                page.add(feed.get(index));
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject video : page) {
            items.put(data.item(video, request.baseUrl, userId).put("category", category));
        }
        items = DrawLiveCells.place(request, data, feed, DrawAdCells.place(request, data, feed, page, items));
        return new JSONObject().put("has_more", index < feed.size()).put("data", items);
    }
}

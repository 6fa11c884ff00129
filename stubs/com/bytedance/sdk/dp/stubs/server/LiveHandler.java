// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live card's endpoints, from the data file's {@code live_card} entry (its category, page size,
 * the room counts after which an ad slot follows, and the rooms with their title, anchor and viewer
 * count).
 * <ul>
 * <li>{@code /data/live/card/v1/} ({@link #FEED}): the live rooms of {@code category} as feed items
 * ({@code content_type} "live": title, cover, anchor as {@code user_info}, viewers as
 * {@code watch_count}, {@code live_data} with room id and viewers), an {@code "ad"} slot after the
 * configured room counts; paged by {@code cursor}, the number of rooms already sent, and
 * {@code count} (1 to 20, default the page size). Another category has no rooms.</li>
 * <li>{@code /data/live/follow/v1/} ({@link #FOLLOW}): the live rooms of the anchors the user
 * follows (the user's follows here, given the profile's sample follows first as the profile
 * endpoints do); {@code total} is how many anchors the user follows, live or not.</li>
 * </ul>
 * Rooms of an anchor the user blocked are left out of both.
 */
public class LiveHandler implements ApiHandler {

    public static final String FEED = "/data/live/card/v1/";
    public static final String FOLLOW = "/data/live/follow/v1/";

    private final boolean follow;

    private LiveHandler(boolean follow) {
        this.follow = follow;
    }

    /** Adds both endpoints to the server. */
    public static void register(LocalServer server) {
        server.registerContent(FEED, new LiveHandler(false));
        server.registerContent(FOLLOW, new LiveHandler(true));
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        JSONObject live = (JSONObject) data.section("live_card");
        if (live == null) {
            throw new ApiException(ApiException.SERVER_ERROR, "no live_card entry in the data file");
        }
        String userId = request.userId();
        data.seedProfile(userId);
        List<String> followed = data.follows(userId);
        List<JSONObject> rooms = new ArrayList<>();
        int followCount = 0;
        for (int i = 0; i < followed.size(); i++) {
            if (!data.isBlocked(userId, followed.get(i))) {
                followCount++;
            }
        }
        JSONArray all = live.getJSONArray("rooms");
        for (int i = 0; i < all.length(); i++) {
            JSONObject room = all.getJSONObject(i);
            String anchorId = room.getString("anchor_id");
            if (data.isBlocked(userId, anchorId) || (follow && !followed.contains(anchorId))) {
                continue;
            }
            rooms.add(room);
        }
        String category = live.getString("category");
        if (follow) {
            JSONArray page = new JSONArray();
            for (JSONObject room : rooms) {
                page.put(item(room, category, data, request.baseUrl));
            }
            return new JSONObject().put("total", followCount).put("has_more", false).put("data", page);
        }
        if (!category.equals(request.param("category"))) {
            rooms.clear();
        }
        int cursor = Math.max(0, request.intParam("cursor", 0));
        int count = Math.min(20, Math.max(1, request.intParam("count", live.optInt("page_size", 4))));
        JSONArray adAfter = live.optJSONArray("ad_after");
        JSONArray page = new JSONArray();
        int next = cursor;
        while (next < rooms.size() && next < cursor + count) {
            page.put(item(rooms.get(next), category, data, request.baseUrl));
            next++;
            if (adAfter != null && contains(adAfter, next)) {
                page.put(new JSONObject().put("group_id", 0).put("content_type", "ad")
                        .put("category", category).put("extra", "ad_slot_" + next));
            }
        }
        return new JSONObject().put("total", rooms.size()).put("cursor", next)
                .put("has_more", next < rooms.size()).put("data", page);
    }

    /** A room as a feed item, with cover and avatar on the server's base URL. */
    static JSONObject item(JSONObject room, String category, ServerData data, String baseUrl)
            throws JSONException {
        long roomId = room.getLong("room_id");
        int viewers = room.optInt("viewers");
        JSONObject item = new JSONObject();
        item.put("group_id", roomId);
        item.put("content_type", "live");
        item.put("title", room.optString("title"));
        item.put("category", category);
        item.put("watch_count", viewers);
        JSONObject cover = new JSONObject();
        cover.put("url", baseUrl + "/image/live_cover_" + roomId + ".png?w=320&h=180");
        cover.put("width", 640);
        cover.put("height", 360);
        item.put("cover_image", cover);
        JSONObject anchor = data.user(room.getString("anchor_id"));
        if (anchor != null) {
            JSONObject info = new JSONObject();
            info.put("user_id", anchor.getString("user_id"));
            info.put("name", anchor.optString("name"));
            info.put("avatar_url", baseUrl + "/image/avatar_" + anchor.getString("user_id") + ".png?w=64&h=64");
            info.put("fans_count", anchor.optInt("fans_count"));
            item.put("user_info", info);
        }
        item.put("live_data", new JSONObject().put("room_id", roomId).put("viewer_count", viewers)
                .put("anchor_id", room.getString("anchor_id")));
        return item;
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(array.opt(i)))) {
                return true;
            }
        }
        return false;
    }
}

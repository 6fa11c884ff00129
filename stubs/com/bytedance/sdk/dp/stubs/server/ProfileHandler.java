// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The profile endpoints of the requesting user and the author page:
 * <ul>
 * <li>{@code /data/user/profile/v1/}: name, avatar, cover and the two counts (liked videos, followed
 * authors) in {@code data};</li>
 * <li>{@code /data/user/favorite/list/v1/}: the liked videos, latest first, as content items; a
 * liked video that no longer exists comes back as {@code {"group_id", "is_invalid": true}};</li>
 * <li>{@code /data/user/favorite/clear/v1/}: drops the invalid ones of {@code group_ids}
 * (comma separated) from the likes; {@code data.group_ids} lists those dropped;</li>
 * <li>{@code /data/user/follow/list/v1/}: the followed authors, latest first, as user info
 * objects;</li>
 * <li>{@code /data/author/feed/v1/}: the videos of {@code author_id} published after
 * {@code cursor_time}, oldest first, with {@code total} (all the author's videos the user may see);
 * for an author the user blocked, the items say so in {@code user_info.is_blocked}.</li>
 * </ul>
 * The lists page by {@code cursor} (an offset, default 0) and {@code count} (1 to 50), and answer
 * {@code has_more}, {@code cursor} (the next offset) and {@code total}. Videos the user disliked
 * are left out. A user who never liked or followed anything starts with the data file's sample
 * lists (key {@code profile}).
 */
public class ProfileHandler implements ApiHandler {

    static final int PROFILE = 0;
    static final int FAVORITES = 1;
    static final int CLEAR = 2;
    static final int FOLLOWS = 3;
    static final int AUTHOR_FEED = 4;

    private final int kind;

    ProfileHandler(int kind) {
        this.kind = kind;
    }

    /** Serves the endpoints above on the server. */
    public static void register(LocalServer server) {
        server.registerContent("/data/user/profile/v1/", new ProfileHandler(PROFILE));
        server.registerContent("/data/user/favorite/list/v1/", new ProfileHandler(FAVORITES));
        server.registerContent("/data/user/favorite/clear/v1/", new ProfileHandler(CLEAR));
        server.registerContent("/data/user/follow/list/v1/", new ProfileHandler(FOLLOWS));
        server.registerContent("/data/author/feed/v1/", new ProfileHandler(AUTHOR_FEED));
    }

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String userId = request.userId();
        data.seedProfile(userId);
        switch (kind) {
            case PROFILE:
                return profile(request, data, userId);
            case FAVORITES:
                return favorites(request, data, userId);
            case CLEAR:
                return clear(request, data, userId);
            case FOLLOWS:
                return follows(request, data, userId);
            default:
                return authorFeed(request, data, userId);
        }
    }

    private JSONObject profile(ApiRequest request, ServerData data, String userId) throws JSONException {
        JSONObject seed = data.profileSeed();
        JSONObject profile = new JSONObject();
        profile.put("user_id", userId);
        profile.put("name", seed == null ? userId : seed.optString("name", userId));
        profile.put("avatar_url", request.baseUrl + "/image/avatar_" + userId + ".png");
        profile.put("cover_url", request.baseUrl + "/image/cover_user_" + userId + ".png?w=360&h=160");
        profile.put("like_count", data.likes(userId).size());
        profile.put("follow_count", data.follows(userId).size());
        return new JSONObject().put("data", profile);
    }

    private JSONObject favorites(ApiRequest request, ServerData data, String userId) throws ApiException, JSONException {
        JSONArray all = new JSONArray();
        for (long groupId : data.likes(userId)) {
            JSONObject video = data.video(groupId);
            if (video == null) {
                all.put(new JSONObject().put("group_id", groupId).put("is_invalid", true));
            } else if (data.isVisible(userId, video)) {
                all.put(data.item(video, request.baseUrl, userId));
            }
        }
        return page(request, all);
    }

    private JSONObject clear(ApiRequest request, ServerData data, String userId) throws ApiException, JSONException {
        JSONArray cleared = new JSONArray();
        for (String id : request.require("group_ids").split(",")) {
            long groupId;
            try {
                groupId = Long.parseLong(id.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(ApiException.BAD_PARAM, "bad parameter: group_ids");
            }
            // Only deleted videos are cleared; a video that still exists stays liked.
            if (data.video(groupId) == null && data.unlike(userId, groupId)) {
                cleared.put(groupId);
            }
        }
        return new JSONObject().put("data", new JSONObject().put("group_ids", cleared));
    }

    private JSONObject follows(ApiRequest request, ServerData data, String userId) throws ApiException, JSONException {
        JSONArray all = new JSONArray();
        for (String authorId : data.follows(userId)) {
            JSONObject info = authorInfo(data, authorId, userId, request.baseUrl);
            if (info != null) {
                all.put(info);
            }
        }
        return page(request, all);
    }

    private JSONObject authorFeed(ApiRequest request, ServerData data, String userId) throws ApiException, JSONException {
        String authorId = request.require("author_id");
        JSONObject info = authorInfo(data, authorId, userId, request.baseUrl);
        if (info == null) {
            throw new ApiException(ApiException.NOT_FOUND, "user not found: " + authorId);
        }
        long cursorTime = request.longParam("cursor_time", 0);
        int count = Math.min(50, Math.max(1, request.intParam("count", 4)));
        // A blocked author's videos are still listed (marked blocked), so the page can say so.
        boolean blocked = data.isBlocked(userId, authorId);
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject video : data.videos()) {
            if (authorId.equals(video.optString("author_id")) && (blocked || data.isVisible(userId, video))) {
                videos.add(video);
            }
        }
        Collections.sort(videos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("publish_time"), b.optLong("publish_time"));
            }
        });
        JSONArray page = new JSONArray();
        boolean hasMore = false;
        for (JSONObject video : videos) {
            if (video.optLong("publish_time") <= cursorTime) {
                continue;
            }
            if (page.length() == count) {
                hasMore = true;
                break;
            }
            JSONObject item = data.item(video, request.baseUrl, userId);
            item.put("cursor_time", video.optLong("publish_time"));
            item.put("user_info", info);
            page.put(item);
        }
        return new JSONObject().put("total", videos.size()).put("has_more", hasMore).put("data", page);
    }

    /**
     * The author as the viewer sees them: the user info object of the content items with the
     * cover, the likes their videos got, fans counted with this server's follows, and whether the
     * viewer follows or blocked them; null for an unknown id.
     */
    static JSONObject authorInfo(ServerData data, String authorId, String viewerId, String baseUrl)
            throws JSONException {
        JSONObject author = data.user(authorId);
        if (author == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        info.put("user_id", authorId);
        info.put("name", author.optString("name"));
        info.put("description", author.optString("description"));
        info.put("avatar_url", baseUrl + "/image/avatar_" + authorId + ".png");
        info.put("cover_url", baseUrl + "/image/cover_user_" + authorId + ".png?w=360&h=160");
        info.put("fans_count", data.fansCount(author));
        info.put("follow_count", author.optInt("follow_count"));
        info.put("like_count", data.authorLikes(authorId));
        info.put("is_followed", data.isFollowing(viewerId, authorId));
        info.put("is_blocked", data.isBlocked(viewerId, authorId));
        return info;
    }

    private static JSONObject page(ApiRequest request, JSONArray all) throws ApiException, JSONException {
        int cursor = Math.max(0, request.intParam("cursor", 0));
        int count = Math.min(50, Math.max(1, request.intParam("count", 10)));
        JSONArray page = new JSONArray();
        for (int i = cursor; i < all.length() && page.length() < count; i++) {
            page.put(all.get(i));
        }
        int next = cursor + page.length();
        return new JSONObject().put("total", all.length()).put("cursor", next)
                .put("has_more", next < all.length()).put("data", page);
    }
}

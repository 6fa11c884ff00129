// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news endpoints, from the data file's {@code news_channels}, {@code news} and
 * {@code news_page_size} keys.
 * <ul>
 * <li>{@value #CHANNEL_PATH}: the channel list, {@code data: [{category, name}]}.</li>
 * <li>{@value #FEED_PATH}: a page of one channel ({@code category}, required and known). The
 * channel's items are the records listing it, stick items first, then newest first, less what the
 * user disliked or whose author they blocked. {@code action=open} and {@code refresh} start at the
 * top, {@code loadmore} goes on where the user's last page of that channel ended; an explicit
 * {@code cursor} (offset) wins over both. {@code count} is the page size (1 to 50, default the
 * data file's). The answer has {@code cursor} (the next offset), {@code has_more}, {@code total}
 * and {@code data}.</li>
 * </ul>
 * A record ({@code type} article or video) becomes an item as follows: {@code images} 0 is a text
 * article (image_mode 0), 1 a small image (1) or, with {@code large}, a large one (3), 3 three
 * images (2); a video has a large cover (3); {@code video_duration} gives an article a video.
 * Every item carries its dislike labels ({@code filter_words}).
 */
public class NewsHandler {

    public static final String CHANNEL_PATH = "/data/news/channel/v1/";
    public static final String FEED_PATH = "/data/news/feed/v1/";

    /** Where each user's last page of each channel ended ("user|category" to offset). */
    private final Map<String, Integer> positions = new HashMap<>();

    public static void register(LocalServer server) {
        final NewsHandler news = new NewsHandler();
        server.registerContent(CHANNEL_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws JSONException {
                return new JSONObject().put("data", channels(data));
            }
        });
        server.registerContent(FEED_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return news.feed(request, data);
            }
        });
    }

    static JSONArray channels(ServerData data) {
        Object channels = data.section("news_channels");
        return channels instanceof JSONArray ? (JSONArray) channels : new JSONArray();
    }

    /** The news record with this group id, or null. */
    public static JSONObject record(ServerData data, long groupId) {
        Object news = data.section("news");
        if (news instanceof JSONArray) {
            JSONArray array = (JSONArray) news;
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.optJSONObject(i);
                if (record != null && record.optLong("group_id") == groupId) {
                    return record;
                }
            }
        }
        return null;
    }

    JSONObject feed(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String category = request.require("category");
        if (!knownChannel(data, category)) {
            throw new ApiException(ApiException.NOT_FOUND, "channel not found: " + category);
        }
        String action = request.param("action") == null ? "open" : request.param("action");
        if (!"open".equals(action) && !"refresh".equals(action) && !"loadmore".equals(action)) {
            throw new ApiException(ApiException.BAD_PARAM, "bad parameter: action");
        }
        Object pageSize = data.section("news_page_size");
        int count = Math.min(50, Math.max(1, request.intParam("count",
                pageSize instanceof Number ? ((Number) pageSize).intValue() : 10)));
        String userId = request.userId();
        List<JSONObject> items = itemsOf(data, category, userId);
        String key = userId + "|" + category;
        int cursor;
        synchronized (positions) {
            Integer last = positions.get(key);
            cursor = "loadmore".equals(action) && last != null ? last : 0;
        }
        cursor = Math.max(0, request.intParam("cursor", cursor));
        JSONArray page = new JSONArray();
        for (int i = cursor; i < items.size() && page.length() < count; i++) {
            page.put(item(data, items.get(i), category, request.baseUrl));
        }
        int next = cursor + page.length();
        synchronized (positions) {
            positions.put(key, next);
        }
        return new JSONObject().put("cursor", next).put("has_more", next < items.size())
                .put("total", items.size()).put("data", page);
    }

    private static boolean knownChannel(ServerData data, String category) {
        JSONArray channels = channels(data);
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            if (channel != null && category.equals(channel.optString("category"))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> itemsOf(ServerData data, String category, String userId) {
        List<JSONObject> out = new ArrayList<>();
        Object news = data.section("news");
        JSONArray array = news instanceof JSONArray ? (JSONArray) news : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            JSONArray channels = record == null ? null : record.optJSONArray("channels");
            if (channels == null || !data.isVisible(userId, record)) {
                continue;
            }
            for (int j = 0; j < channels.length(); j++) {
                if (category.equals(channels.optString(j))) {
                    out.add(record);
                    break;
                }
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                boolean sa = a.optBoolean("is_stick");
                boolean sb = b.optBoolean("is_stick");
                if (sa != sb) {
                    return sa ? -1 : 1;
                }
                return Long.compare(b.optLong("publish_time"), a.optLong("publish_time"));
            }
        });
        return out;
    }

    /** The record as a content item of the SDK's item format, requested under the category. */
    static JSONObject item(ServerData data, JSONObject record, String category, String baseUrl) throws JSONException {
        long groupId = record.getLong("group_id");
        boolean video = "video".equals(record.optString("type"));
        int images = video ? 1 : record.optInt("images");
        JSONObject item = new JSONObject();
        item.put("group_id", groupId);
        item.put("item_id", groupId);
        item.put("content_type", video ? "video" : "article");
        item.put("title", record.optString("title"));
        item.put("source", record.optString("source"));
        item.put("category", category);
        item.put("publish_time", record.optLong("publish_time"));
        item.put("behot_time", record.optLong("publish_time"));
        item.put("comment_count", record.optInt("comment_count"));
        item.put("is_stick", record.optBoolean("is_stick"));
        item.put("share_url", baseUrl + "/share/" + groupId);
        item.put("comment_url", baseUrl + "/comment/" + groupId);
        int mode = 0;
        if (video || (images == 1 && record.optBoolean("large"))) {
            mode = 3;
        } else if (images == 1) {
            mode = 1;
        } else if (images >= 3) {
            mode = 2;
        }
        item.put("image_mode", mode);
        JSONArray covers = new JSONArray();
        for (int i = 0; i < images; i++) {
            covers.put(new JSONObject().put("url", baseUrl + "/image/news_" + groupId + "_" + i + ".png")
                    .put("width", mode == 3 ? 690 : 226).put("height", mode == 3 ? 388 : 150));
        }
        item.put("cover_list", covers);
        item.put("image_list", covers);
        if (covers.length() > 0) {
            item.put("cover_image", covers.getJSONObject(0));
        }
        double duration = video ? record.optDouble("duration") : record.optDouble("video_duration", 0);
        if (duration > 0) {
            item.put("video", new JSONObject().put("video_id", "nv" + groupId)
                    .put("url", baseUrl + "/video/nv" + groupId + ".mp4").put("width", 1280).put("height", 720)
                    .put("duration", duration).put("size", (long) (duration * 400000))
                    .put("cover_url", baseUrl + "/image/news_" + groupId + "_0.png"));
        }
        JSONObject author = data.user(record.optString("author_id"));
        if (author != null) {
            item.put("user_info", new JSONObject().put("user_id", author.getString("user_id"))
                    .put("name", author.optString("name"))
                    .put("avatar_url", baseUrl + "/image/avatar_" + author.getString("user_id") + ".png"));
        }
        item.put("filter_words", new JSONArray()
                .put(new JSONObject().put("id", "dislike").put("name", "不感兴趣"))
                .put(new JSONObject().put("id", "source:" + record.optString("source"))
                        .put("name", "来源：" + record.optString("source")))
                .put(new JSONObject().put("id", "repeat").put("name", "内容重复"))
                .put(new JSONObject().put("id", "low_quality").put("name", "内容质量差")));
        return item;
    }
}

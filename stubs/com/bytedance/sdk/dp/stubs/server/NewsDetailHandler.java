// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news detail endpoints, over the news records ({@code news}) and the data file's
 * {@code news_detail} key (article paragraphs and search words by group id, the related list's
 * size):
 * <ul>
 * <li>{@code GET /news/article/<group id>.html}: the article page (title, source, paragraphs,
 * images); an unknown or video item is not found.</li>
 * <li>{@value #DETAIL_PATH}: the item ({@code group_id}) with the user's like and favourite
 * state.</li>
 * <li>{@value #VIDEO_PATH}: the play info of a news video ({@code video_id}, or the group id of its
 * item).</li>
 * <li>{@value #RELATED_PATH}: the items related to {@code group_id}: those sharing one of its
 * channels first, then the rest, newest first, less itself and what the user disliked or blocked,
 * at most {@code count}; each marked as not a root group.</li>
 * <li>{@value #SEARCH_PATH}: the search words of {@code group_id} ({@code key}, {@code text}); an
 * item without its own words gets its channel names.</li>
 * <li>like, favourite and their cancels ({@code group_id}): the user's state afterwards and whether
 * the request changed it.</li>
 * <li>{@value #SHORT_URL_PATH}: a short link for {@code url}, which {@code GET /s/<code>}
 * redirects to the url.</li>
 * <li>{@code GET /news/search.html?keyword=}: the search results page, the items whose title,
 * source or search words hold the keyword, newest first, articles linking to their page.</li>
 * </ul>
 */
public class NewsDetailHandler {

    public static final String DETAIL_PATH = "/data/news/detail/v1/";
    public static final String VIDEO_PATH = "/data/news/video/detail/v1/";
    public static final String RELATED_PATH = "/data/news/related/v1/";
    public static final String SEARCH_PATH = "/data/news/search_words/v1/";
    public static final String SHORT_URL_PATH = "/data/share/short_url/v1/";

    /** Each user's liked and favoured news group ids. */
    private final Map<String, Set<Long>> likes = new HashMap<>();
    private final Map<String, Set<Long>> favors = new HashMap<>();
    /** Short link code to the url it stands for. */
    private final Map<String, String> shortLinks = new HashMap<>();

    public static NewsDetailHandler register(LocalServer server) {
        final NewsDetailHandler handler = new NewsDetailHandler();
        final ServerData data = server.getData();
        server.registerPrefix("/news/article/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handler.article(exchange, data);
            }
        });
        server.register("/news/search.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handler.search(exchange, data);
            }
        });
        server.registerPrefix("/s/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handler.redirect(exchange);
            }
        });
        server.registerContent(DETAIL_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.detail(request, data);
            }
        });
        server.registerContent(VIDEO_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.video(request, data);
            }
        });
        server.registerContent(RELATED_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.related(request, data);
            }
        });
        server.registerContent(SEARCH_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.searchWords(request, data);
            }
        });
        server.registerContent(SHORT_URL_PATH, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.shortUrl(request);
            }
        });
        registerState(server, handler, "/data/news/digg/v1/", true, false);
        registerState(server, handler, "/data/news/digg/cancel/v1/", true, true);
        registerState(server, handler, "/data/news/favorite/v1/", false, false);
        registerState(server, handler, "/data/news/favorite/cancel/v1/", false, true);
        return handler;
    }

    private static void registerState(LocalServer server, final NewsDetailHandler handler, String path,
                                      final boolean like, final boolean cancel) {
        server.registerContent(path, new ApiHandler() {
            @Override
            public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
                return handler.changeState(request, data, like, cancel);
            }
        });
    }

    /** Whether the user likes the news item. */
    public synchronized boolean isLiked(String userId, long groupId) {
        return setOf(likes, userId).contains(groupId);
    }

    /** Whether the user keeps the news item among their favourites. */
    public synchronized boolean isFavored(String userId, long groupId) {
        return setOf(favors, userId).contains(groupId);
    }

    private static Set<Long> setOf(Map<String, Set<Long>> map, String userId) {
        Set<Long> set = map.get(userId);
        if (set == null) {
            set = new HashSet<>();
            map.put(userId, set);
        }
        return set;
    }

    private synchronized int likeCount(JSONObject record) {
        long groupId = record.optLong("group_id");
        int count = record.optInt("like_count");
        for (Set<Long> set : likes.values()) {
            if (set.contains(groupId)) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject section(ServerData data) {
        Object detail = data.section("news_detail");
        return detail instanceof JSONObject ? (JSONObject) detail : new JSONObject();
    }

    private static JSONObject recordOf(ApiRequest request, ServerData data) throws ApiException {
        long groupId = request.longParam("group_id", 0);
        if (groupId <= 0) {
            throw new ApiException(ApiException.MISSING_PARAM, "missing parameter: group_id");
        }
        JSONObject record = NewsHandler.record(data, groupId);
        if (record == null) {
            throw new ApiException(ApiException.NOT_FOUND, "news not found: " + groupId);
        }
        return record;
    }

    private static String categoryOf(ApiRequest request, JSONObject record) {
        String category = request.param("category");
        if (category != null) {
            return category;
        }
        JSONArray channels = record.optJSONArray("channels");
        return channels == null || channels.length() == 0 ? "__all__" : channels.optString(0);
    }

    JSONObject detail(ApiRequest request, ServerData data) throws ApiException, JSONException {
        JSONObject record = recordOf(request, data);
        JSONObject item = NewsHandler.item(data, record, categoryOf(request, record), request.baseUrl);
        long groupId = record.getLong("group_id");
        item.put("is_liked", isLiked(request.userId(), groupId));
        item.put("is_favored", isFavored(request.userId(), groupId));
        item.put("like_count", likeCount(record));
        return new JSONObject().put("data", item);
    }

    JSONObject video(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String videoId = request.require("video_id");
        long groupId;
        try {
            groupId = Long.parseLong(videoId.startsWith("nv") ? videoId.substring(2) : videoId);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.NOT_FOUND, "video not found: " + videoId);
        }
        JSONObject record = NewsHandler.record(data, groupId);
        JSONObject item = record == null ? null
                : NewsHandler.item(data, record, categoryOf(request, record), request.baseUrl);
        JSONObject video = item == null ? null : item.optJSONObject("video");
        if (video == null) {
            throw new ApiException(ApiException.NOT_FOUND, "video not found: " + videoId);
        }
        JSONObject playInfo = new JSONObject().put("main_url", video.getString("url"))
                .put("duration", video.getDouble("duration")).put("size", video.getLong("size"))
                .put("width", video.getInt("width")).put("height", video.getInt("height"));
        return new JSONObject().put("data", new JSONObject().put("video_id", video.getString("video_id")).put("play_info", playInfo));
    }

    JSONObject related(ApiRequest request, ServerData data) throws ApiException, JSONException {
        final JSONObject record = recordOf(request, data);
        int count = Math.min(20, Math.max(1, request.intParam("count", section(data).optInt("related_count", 4))));
        final Set<String> channels = new HashSet<>();
        JSONArray own = record.optJSONArray("channels");
        for (int i = 0; own != null && i < own.length(); i++) {
            if (!"__all__".equals(own.optString(i))) {
                channels.add(own.optString(i));
            }
        }
        List<JSONObject> candidates = new ArrayList<>();
        Object news = data.section("news");
        JSONArray array = news instanceof JSONArray ? (JSONArray) news : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject other = array.optJSONObject(i);
            if (other != null && other.optLong("group_id") != record.optLong("group_id")
                    && data.isVisible(request.userId(), other)) {
                candidates.add(other);
            }
        }
        Collections.sort(candidates, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                boolean sa = sharesChannel(a, channels);
                boolean sb = sharesChannel(b, channels);
                if (sa != sb) {
                    return sa ? -1 : 1;
                }
                return Long.compare(b.optLong("publish_time"), a.optLong("publish_time"));
            }
        });
        String category = categoryOf(request, record);
        JSONArray out = new JSONArray();
        for (int i = 0; i < candidates.size() && out.length() < count; i++) {
            out.put(NewsHandler.item(data, candidates.get(i), category, request.baseUrl).put("is_root_group", false));
        }
        return new JSONObject().put("data", out);
    }

    private static boolean sharesChannel(JSONObject record, Set<String> channels) {
        JSONArray own = record.optJSONArray("channels");
        for (int i = 0; own != null && i < own.length(); i++) {
            if (channels.contains(own.optString(i))) {
                return true;
            }
        }
        return false;
    }

    JSONObject searchWords(ApiRequest request, ServerData data) throws ApiException, JSONException {
        JSONObject record = recordOf(request, data);
        JSONObject words = section(data).optJSONObject("search_words");
        JSONArray own = words == null ? null : words.optJSONArray(String.valueOf(record.getLong("group_id")));
        JSONArray out = new JSONArray();
        if (own != null && own.length() > 0) {
            for (int i = 0; i < own.length(); i++) {
                out.put(word(own.getString(i)));
            }
        } else {
            JSONArray channels = record.optJSONArray("channels");
            JSONArray names = NewsHandler.channels(data);
            for (int i = 0; channels != null && i < channels.length(); i++) {
                for (int j = 0; j < names.length(); j++) {
                    JSONObject channel = names.getJSONObject(j);
                    if (!"__all__".equals(channels.optString(i)) && channels.optString(i).equals(channel.optString("category"))) {
                        out.put(word(channel.optString("name")));
                    }
                }
            }
        }
        return new JSONObject().put("data", out);
    }

    private static JSONObject word(String text) throws JSONException {
        return new JSONObject().put("key", Integer.toHexString(text.hashCode())).put("text", text);
    }

    JSONObject changeState(ApiRequest request, ServerData data, boolean like, boolean cancel) throws ApiException, JSONException {
        JSONObject record = recordOf(request, data);
        long groupId = record.getLong("group_id");
        boolean changed;
        synchronized (this) {
            Set<Long> set = setOf(like ? likes : favors, request.userId());
            changed = cancel ? set.remove(groupId) : set.add(groupId);
        }
        JSONObject content = new JSONObject().put("group_id", groupId).put("create", changed)
                .put("is_liked", isLiked(request.userId(), groupId))
                .put("is_favored", isFavored(request.userId(), groupId))
                .put("like_count", likeCount(record));
        return new JSONObject().put("data", content);
    }

    JSONObject shortUrl(ApiRequest request) throws ApiException, JSONException {
        String url = request.require("url");
        String code = Integer.toString(url.hashCode() & 0x7fffffff, 36);
        synchronized (this) {
            shortLinks.put(code, url);
        }
        return new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("url", url).put("short_url", request.baseUrl + "/s/" + code)));
    }

    void redirect(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String url;
        synchronized (this) {
            url = shortLinks.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (url == null) {
            LocalServer.sendPlain(exchange, 404, "no such link");
            return;
        }
        exchange.getResponseHeaders().set("Location", url);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    void article(HttpExchange exchange, ServerData data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject record = null;
        if (name.matches("[0-9]{1,18}\\.html")) {
            record = NewsHandler.record(data, Long.parseLong(name.substring(0, name.length() - 5)));
        }
        if (record == null || "video".equals(record.optString("type"))) {
            LocalServer.sendPlain(exchange, 404, "no such article");
            return;
        }
        long groupId = record.optLong("group_id");
        JSONObject texts = section(data).optJSONObject("articles");
        JSONArray paragraphs = texts == null ? null : texts.optJSONArray(String.valueOf(groupId));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(CommentHandler.escape(record.optString("title"))).append("</title></head><body><article>")
                .append("<h1>").append(CommentHandler.escape(record.optString("title"))).append("</h1>")
                .append("<p class=\"source\">").append(CommentHandler.escape(record.optString("source"))).append("</p>");
        int images = record.optInt("images");
        for (int i = 0; paragraphs != null && i < paragraphs.length(); i++) {
            html.append("<p>").append(CommentHandler.escape(paragraphs.optString(i))).append("</p>");
            if (i < images) {
                html.append("<img src=\"/image/news_").append(groupId).append('_').append(i).append(".png?w=320&h=180\">");
            }
        }
        html.append("</article></body></html>");
        LocalServer.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    void search(HttpExchange exchange, ServerData data) throws IOException {
        String keyword = Protocol.parseForm(exchange.getRequestURI().getRawQuery()).get("keyword");
        keyword = keyword == null ? "" : keyword.trim();
        JSONObject words = section(data).optJSONObject("search_words");
        List<JSONObject> found = new ArrayList<>();
        Object news = data.section("news");
        JSONArray array = news instanceof JSONArray ? (JSONArray) news : new JSONArray();
        for (int i = 0; !keyword.isEmpty() && i < array.length(); i++) {
            JSONObject record = array.optJSONObject(i);
            if (record == null) {
                continue;
            }
            JSONArray own = words == null ? null : words.optJSONArray(String.valueOf(record.optLong("group_id")));
            boolean match = record.optString("title").contains(keyword) || record.optString("source").contains(keyword);
            for (int j = 0; !match && own != null && j < own.length(); j++) {
                match = own.optString(j).contains(keyword) || keyword.contains(own.optString(j));
            }
            if (match) {
                found.add(record);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("publish_time"), a.optLong("publish_time"));
            }
        });
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(CommentHandler.escape(keyword)).append("</title></head><body><h1>").append(CommentHandler.escape(keyword)).append("</h1><ul>");
        for (JSONObject record : found) {
            html.append("<li>");
            if ("video".equals(record.optString("type"))) {
                html.append(CommentHandler.escape(record.optString("title")));
            } else {
                html.append("<a href=\"/news/article/").append(record.optLong("group_id")).append(".html\">")
                        .append(CommentHandler.escape(record.optString("title"))).append("</a>");
            }
            html.append(" <span>").append(CommentHandler.escape(record.optString("source"))).append("</span></li>");
        }
        html.append("</ul>").append(found.isEmpty() ? "<p>没有找到相关内容</p>" : "").append("</body></html>");
        LocalServer.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}

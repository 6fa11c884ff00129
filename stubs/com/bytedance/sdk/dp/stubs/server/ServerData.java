// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's content (partners, users, videos, mixes, comments, TNC config) read from the data
 * file {@code content.json}, and its state: issued tokens, each user's dislikes, blocks, likes
 * and follows, and the nonces seen lately. All state methods are synchronized on this object.
 */
public final class ServerData {

    /** Where the data file sits in the project and on the class path. */
    static final String DATA_PATH = "com/bytedance/sdk/dp/stubs/server/content.json";

    /** A partner known to the server. */
    public static final class Partner {
        public final String id;
        public final String secureKey;
        public final String appId;

        Partner(String id, String secureKey, String appId) {
            this.id = id;
            this.secureKey = secureKey;
            this.appId = appId;
        }
    }

    /** An issued access token. */
    public static final class Token {
        public final String value;
        public final String partner;
        public final String userId;
        public volatile long expiresAt;

        Token(String value, String partner, String userId, long expiresAt) {
            this.value = value;
            this.partner = partner;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Partner> partners = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> mixes = new LinkedHashMap<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final JSONObject tnc;
    private final long tokenLifetimeSeconds;
    private final long clockSkewSeconds;

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, Set<Long>> dislikes = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>();
    private final Map<String, List<Long>> likes = new HashMap<>();
    private final Map<String, List<String>> follows = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private int nextUserId = 50001;
    private final JSONObject file;

    ServerData(JSONObject json) throws JSONException {
        file = json;
        JSONArray array = json.getJSONArray("partners");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            partners.put(p.getString("partner"), new Partner(p.getString("partner"), p.getString("secure_key"),
                    p.getString("app_id")));
        }
        array = json.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            users.put(array.getJSONObject(i).getString("user_id"), array.getJSONObject(i));
        }
        array = json.getJSONArray("mixes");
        for (int i = 0; i < array.length(); i++) {
            mixes.put(array.getJSONObject(i).getLong("mix_id"), array.getJSONObject(i));
        }
        array = json.getJSONArray("videos");
        for (int i = 0; i < array.length(); i++) {
            videos.add(array.getJSONObject(i));
        }
        array = json.getJSONArray("comments");
        for (int i = 0; i < array.length(); i++) {
            comments.add(array.getJSONObject(i));
        }
        tnc = json.getJSONObject("tnc");
        tokenLifetimeSeconds = json.getLong("token_lifetime_seconds");
        clockSkewSeconds = json.getLong("clock_skew_seconds");
    }

    /**
     * Reads the data file from the class path, else from the project's stubs folder (the working
     * directory of a Maven run), else from the path in system property {@code dpsdk.server.data}.
     */
    public static ServerData load() {
        try {
            return new ServerData(new JSONObject(readDataFile()));
        } catch (JSONException e) {
            throw new IllegalStateException("bad data file " + DATA_PATH, e);
        }
    }

    private static String readDataFile() {
        String override = System.getProperty("dpsdk.server.data");
        try {
            InputStream in = null;
            if (override != null) {
                in = new FileInputStream(override);
            }
            if (in == null) {
                in = ServerData.class.getClassLoader() == null ? null
                        : ServerData.class.getClassLoader().getResourceAsStream(DATA_PATH);
            }
            if (in == null) {
                File file = new File("stubs/" + DATA_PATH);
                if (file.isFile()) {
                    in = new FileInputStream(file);
                }
            }
            if (in == null) {
                throw new IllegalStateException("data file not found: " + DATA_PATH);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("data file not readable: " + DATA_PATH, e);
        }
    }

    /** The server clock, in seconds. */
    public long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public long getClockSkewSeconds() {
        return clockSkewSeconds;
    }

    public Partner partner(String id) {
        return id == null ? null : partners.get(id);
    }

    // ---- tokens ----

    /**
     * Issues a new token for the device (partner + uuid); the device keeps its user id across
     * tokens.
     */
    public synchronized Token issueToken(String partner, String uuid) {
        String key = partner + "|" + uuid;
        String userId = deviceUsers.get(key);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            deviceUsers.put(key, userId);
        }
        Token token = new Token(Protocol.randomToken(24), partner, userId, nowSeconds() + tokenLifetimeSeconds);
        tokens.put(token.value, token);
        return token;
    }

    public long getTokenLifetimeSeconds() {
        return tokenLifetimeSeconds;
    }

    /** The token if it exists and has not expired, else null. */
    public synchronized Token validToken(String value) {
        Token token = value == null ? null : tokens.get(value);
        if (token == null || token.expiresAt <= nowSeconds()) {
            return null;
        }
        return token;
    }

    /** Lets every token issued so far expire now (for tests of the expiry path). */
    public synchronized void expireAllTokens() {
        long now = nowSeconds();
        for (Token token : tokens.values()) {
            token.expiresAt = now;
        }
    }

    /**
     * Records a nonce of a partner; false when it was already used within the clock window.
     */
    public synchronized boolean useNonce(String partner, String nonce) {
        long now = nowSeconds();
        Iterator<Map.Entry<String, Long>> it = nonces.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() < now) {
                it.remove();
            }
        }
        String key = partner + "|" + nonce;
        if (nonces.containsKey(key)) {
            return false;
        }
        nonces.put(key, now + 2 * clockSkewSeconds);
        return true;
    }

    // ---- user state ----

    public synchronized void dislike(String userId, long groupId) {
        Set<Long> set = dislikes.get(userId);
        if (set == null) {
            set = new HashSet<>();
            dislikes.put(userId, set);
        }
        set.add(groupId);
    }

    /** Blocks the author for the user; false when it was blocked already. */
    public synchronized boolean block(String userId, String authorId) {
        Set<String> set = blocks.get(userId);
        if (set == null) {
            set = new HashSet<>();
            blocks.put(userId, set);
        }
        return set.add(authorId);
    }

    /** Lifts the block; false when there was none. */
    public synchronized boolean unblock(String userId, String authorId) {
        Set<String> set = blocks.get(userId);
        return set != null && set.remove(authorId);
    }

    // ---- each user's likes and follows (the profile's two lists) ----

    /**
     * The data file's {@code "profile"} object: the name every user's profile shows and the likes
     * and follows a user starts with.
     */
    public JSONObject profileSeed() {
        Object seed = section("profile");
        return seed instanceof JSONObject ? (JSONObject) seed : null;
    }

    /**
     * Gives a user who never liked or followed anything the data file's sample likes and follows
     * (the profile endpoints do this on a user's first visit).
     */
    public synchronized void seedProfile(String userId) {
        JSONObject seed = profileSeed();
        if (seed == null) {
            return;
        }
        if (!likes.containsKey(userId)) {
            List<Long> list = likesOf(userId);
            JSONArray ids = seed.optJSONArray("likes");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                list.add(ids.optLong(i));
            }
        }
        if (!follows.containsKey(userId)) {
            List<String> list = followsOf(userId);
            JSONArray ids = seed.optJSONArray("follows");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                list.add(ids.optString(i));
            }
        }
    }

    /**
     * Forgets what users did here (dislikes, blocks, likes, follows), back to the data file's
     * state; tokens and users stay.
     */
    public synchronized void clearUserState() {
        dislikes.clear();
        blocks.clear();
        likes.clear();
        follows.clear();
    }

    /**
     * Forgets the user's likes and follows (for tests), so their next profile visit starts again
     * from the sample lists.
     */
    public synchronized void forgetLikesAndFollows(String userId) {
        likes.remove(userId);
        follows.remove(userId);
    }

    private List<Long> likesOf(String userId) {
        List<Long> list = likes.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            likes.put(userId, list);
        }
        return list;
    }

    private List<String> followsOf(String userId) {
        List<String> list = follows.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            follows.put(userId, list);
        }
        return list;
    }

    /** The group ids the user liked, the latest first (ids of deleted videos included). */
    public synchronized List<Long> likes(String userId) {
        return likes.containsKey(userId) ? new ArrayList<>(likes.get(userId)) : new ArrayList<Long>();
    }

    /** Likes the video for the user (first in their likes); false when it was liked already. */
    public synchronized boolean like(String userId, long groupId) {
        List<Long> list = likesOf(userId);
        if (list.contains(groupId)) {
            return false;
        }
        list.add(0, groupId);
        return true;
    }

    /** Takes the like back; false when there was none. */
    public synchronized boolean unlike(String userId, long groupId) {
        return likesOf(userId).remove(groupId);
    }

    public synchronized boolean isLiked(String userId, long groupId) {
        return likes.containsKey(userId) && likes.get(userId).contains(groupId);
    }

    /** The user ids the user follows, the latest first. */
    public synchronized List<String> follows(String userId) {
        return follows.containsKey(userId) ? new ArrayList<>(follows.get(userId)) : new ArrayList<String>();
    }

    /** The user follows the author (first in their follows); false when they did already. */
    public synchronized boolean follow(String userId, String authorId) {
        List<String> list = followsOf(userId);
        if (list.contains(authorId)) {
            return false;
        }
        list.add(0, authorId);
        return true;
    }

    /** The user stops following the author; false when they did not follow. */
    public synchronized boolean unfollow(String userId, String authorId) {
        return followsOf(userId).remove(authorId);
    }

    public synchronized boolean isFollowing(String userId, String authorId) {
        return follows.containsKey(userId) && follows.get(userId).contains(authorId);
    }

    public synchronized boolean isBlocked(String userId, String authorId) {
        Set<String> set = blocks.get(userId);
        return set != null && set.contains(authorId);
    }

    /** Whether the video is shown to the user: not disliked and not by an author they blocked. */
    public synchronized boolean isVisible(String userId, JSONObject video) {
        Set<Long> disliked = dislikes.get(userId);
        if (disliked != null && disliked.contains(video.optLong("group_id"))) {
            return false;
        }
        return !isBlocked(userId, video.optString("author_id"));
    }

    /** The data file's like count of the video plus one for each user who liked it here. */
    public synchronized int likeCount(JSONObject video) {
        long groupId = video.optLong("group_id");
        int count = video.optInt("like_count");
        for (List<Long> list : likes.values()) {
            if (list.contains(groupId)) {
                count++;
            }
        }
        return count;
    }

    /** The likes all the author's videos got ({@link #likeCount(JSONObject)} each). */
    public synchronized int authorLikes(String authorId) {
        int count = 0;
        for (JSONObject video : videos()) {
            if (authorId.equals(video.optString("author_id"))) {
                count += likeCount(video);
            }
        }
        return count;
    }

    /** The data file's fans count of the author plus one for each user who follows them here. */
    public synchronized int fansCount(JSONObject author) {
        String authorId = author.optString("user_id");
        int count = author.optInt("fans_count");
        for (List<String> list : follows.values()) {
            if (list.contains(authorId)) {
                count++;
            }
        }
        return count;
    }

    // ---- content ----

    public JSONObject user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public JSONObject mix(long mixId) {
        return mixes.get(mixId);
    }

    public List<JSONObject> mixesOf(String authorId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject mix : mixes.values()) {
            if (mix.optString("author_id").equals(authorId)) {
                out.add(mix);
            }
        }
        return out;
    }

    public JSONObject video(long groupId) {
        for (JSONObject video : videos) {
            if (video.optLong("group_id") == groupId) {
                return video;
            }
        }
        return null;
    }

    public List<JSONObject> videos() {
        return new ArrayList<>(videos);
    }

    /** The episodes of a mix in episode order. */
    public List<JSONObject> episodes(long mixId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject video : videos) {
            if (video.optLong("mix_id") == mixId) {
                out.add(video);
            }
        }
        java.util.Collections.sort(out, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("mix_index") - b.optInt("mix_index");
            }
        });
        return out;
    }

    public synchronized List<JSONObject> commentsOn(long groupId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.optLong("group_id") == groupId) {
                out.add(comment);
            }
        }
        return out;
    }

    /** The comment with the id, or null. */
    public synchronized JSONObject comment(long commentId) {
        for (JSONObject comment : comments) {
            if (comment.optLong("comment_id") == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** Adds the user's comment on the item, with a new id and the current time, and returns it. */
    public synchronized JSONObject addComment(long groupId, String userId, String text) throws JSONException {
        long id = 0;
        for (JSONObject comment : comments) {
            id = Math.max(id, comment.optLong("comment_id"));
        }
        JSONObject comment = new JSONObject();
        comment.put("comment_id", id + 1);
        comment.put("group_id", groupId);
        comment.put("user_id", userId);
        comment.put("text", text);
        comment.put("create_time", nowSeconds());
        comments.add(comment);
        return comment;
    }

    /** Removes the comment; false when there was none with the id. */
    public synchronized boolean removeComment(long commentId) {
        JSONObject comment = comment(commentId);
        return comment != null && comments.remove(comment);
    }

    /** A top-level entry of the data file as written, for endpoints that keep their own keys; null when absent. */
    public Object section(String key) {
        return file.opt(key);
    }

    public JSONObject tncConfig() {
        return tnc;
    }

    /** How many times the video was watched ({@code card_stats} of the data file; 0 when not listed). */
    int watchCount(long groupId) {
        JSONObject stats = file.optJSONObject("card_stats");
        return stats == null ? 0 : stats.optInt(String.valueOf(groupId));
    }

    /**
     * A video as a content item for the user: {@link #item(JSONObject, String)} with the user's
     * like ({@code is_liked}), the like count with this server's likes, and the author's
     * {@code is_followed}, fans count and likes received.
     */
    public JSONObject item(JSONObject video, String baseUrl, String userId) throws JSONException {
        JSONObject item = item(video, baseUrl);
        item.put("is_liked", isLiked(userId, video.getLong("group_id")));
        item.put("like_count", likeCount(video));
        JSONObject info = item.optJSONObject("user_info");
        if (info != null) {
            info.put("is_followed", isFollowing(userId, info.getString("user_id")));
            info.put("fans_count", fansCount(user(info.getString("user_id"))));
            info.put("like_count", authorLikes(info.getString("user_id")));
        }
        return item;
    }

    /**
     * A video as a content item (the SDK's item format), with its author, mix and comment count,
     * and image and video URLs on the server's base URL.
     */
    public JSONObject item(JSONObject video, String baseUrl) throws JSONException {
        long groupId = video.getLong("group_id");
        JSONObject item = new JSONObject();
        item.put("group_id", groupId);
        item.put("item_id", groupId);
        item.put("content_type", "video");
        item.put("title", video.optString("title"));
        item.put("category", "hotsoon_video");
        item.put("publish_time", video.optLong("publish_time"));
        item.put("behot_time", video.optLong("publish_time"));
        item.put("like_count", video.optInt("like_count"));
        item.put("watch_count", watchCount(groupId));
        item.put("comment_count", commentsOn(groupId).size());
        item.put("share_url", baseUrl + "/share/" + groupId);
        JSONObject cover = new JSONObject();
        cover.put("url", baseUrl + "/image/cover_" + groupId + ".png");
        cover.put("width", 720);
        cover.put("height", 1280);
        item.put("cover_image", cover);
        item.put("cover_list", new JSONArray().put(cover));
        JSONObject media = new JSONObject();
        media.put("video_id", "v" + groupId);
        media.put("url", baseUrl + "/video/v" + groupId + ".mp4");
        media.put("width", 720);
        media.put("height", 1280);
        media.put("duration", video.optDouble("duration"));
        media.put("size", (long) (video.optDouble("duration") * 400000));
        media.put("cover_url", cover.getString("url"));
        item.put("video", media);
        JSONObject author = user(video.optString("author_id"));
        if (author != null) {
            JSONObject info = new JSONObject();
            info.put("user_id", author.getString("user_id"));
            info.put("name", author.optString("name"));
            info.put("description", author.optString("description"));
            info.put("avatar_url", baseUrl + "/image/avatar_" + author.getString("user_id") + ".png");
            info.put("fans_count", author.optInt("fans_count"));
            info.put("follow_count", author.optInt("follow_count"));
            item.put("user_info", info);
        }
        if (video.has("mix_id")) {
            JSONObject mix = mix(video.getLong("mix_id"));
            if (mix != null) {
                JSONObject info = new JSONObject();
                info.put("mix_id", mix.getLong("mix_id"));
                info.put("title", mix.optString("title"));
                info.put("index", video.optInt("mix_index"));
                info.put("total", episodes(mix.getLong("mix_id")).size());
                item.put("mix_info", info);
            }
        }
        return item;
    }
}

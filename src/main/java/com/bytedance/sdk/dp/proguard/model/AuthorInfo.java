package com.bytedance.sdk.dp.proguard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An author (user) as feeds, the author page and the follow list show it: id, name, avatar,
 * header cover, description, counts, and the current user's relation to them (following, blocked).
 * Read from and written to the {@code "user_info"} object described in
 * {@link com.bytedance.sdk.dp.proguard.request.FeedParser}.
 */
public class AuthorInfo {

    private String userId;
    private String name;
    private String avatarUrl;
    private String coverUrl;
    private String description;
    private String category;
    private int authorFlag;
    private int fansCount;
    private int followCount;
    private int likeCount;
    private boolean followed;
    private boolean blocked;
    private boolean cancelled;

    public static AuthorInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AuthorInfo info = new AuthorInfo();
        info.userId = json.optString("user_id", null);
        info.name = json.optString("name", null);
        info.avatarUrl = json.optString("avatar_url", null);
        info.coverUrl = json.optString("cover_url", null);
        info.description = json.optString("description", null);
        info.category = json.optString("category", null);
        info.authorFlag = json.optInt("author_flag");
        info.fansCount = json.optInt("fans_count");
        info.followCount = json.optInt("follow_count");
        info.likeCount = json.optInt("like_count");
        info.followed = json.optBoolean("is_followed");
        info.blocked = json.optBoolean("is_blocked");
        info.cancelled = json.optBoolean("is_cancelled");
        return info;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", userId);
        json.put("name", name);
        json.put("avatar_url", avatarUrl);
        json.put("cover_url", coverUrl);
        json.put("description", description);
        json.put("category", category);
        json.put("author_flag", authorFlag);
        json.put("fans_count", fansCount);
        json.put("follow_count", followCount);
        json.put("like_count", likeCount);
        json.put("is_followed", followed);
        json.put("is_blocked", blocked);
        json.put("is_cancelled", cancelled);
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * The header image of the author page.
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public int getAuthorFlag() {
        return authorFlag;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    /**
     * Likes received on all of the author's items.
     */
    public int getLikeCount() {
        return likeCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * True when the account no longer exists (e.g. closed by its owner).
     */
    public boolean isCancelled() {
        return cancelled;
    }
}

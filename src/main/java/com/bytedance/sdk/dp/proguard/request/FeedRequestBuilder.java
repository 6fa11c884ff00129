package com.bytedance.sdk.dp.proguard.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The params of one content feed request beyond the common ones that
 * {@link com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder#getCommonParams(FeedRequestBuilder)}
 * gives every request: the feed's category, the host's scene, how the load came about
 * ({@code open}, {@code refresh}, {@code loadmore}), the paging cursor ({@code behot_time}, 0 for
 * the first page), the page size, the group a first page starts with, where the user came from
 * and the extra cards wanted.
 */
public class FeedRequestBuilder {

    private String category;
    private String scene;
    private String action;
    private long behotTime;
    private int count;
    private long groupId;
    private String enterFrom;
    private int extraType;

    public static FeedRequestBuilder create() {
        return new FeedRequestBuilder();
    }

    public FeedRequestBuilder category(String category) {
        this.category = category;
        return this;
    }

    public FeedRequestBuilder scene(String scene) {
        this.scene = scene;
        return this;
    }

    public FeedRequestBuilder action(String action) {
        this.action = action;
        return this;
    }

    /**
     * Seconds; the {@code behot_time} of the last item already shown, 0 for the first page.
     */
    public FeedRequestBuilder behotTime(long behotTime) {
        this.behotTime = behotTime;
        return this;
    }

    /**
     * Items per page; 0 or less leaves it to the server.
     */
    public FeedRequestBuilder count(int count) {
        this.count = count;
        return this;
    }

    /**
     * The group the first page starts with; 0 or less for none.
     */
    public FeedRequestBuilder groupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Where the user came from (e.g. the page that opened the feed).
     */
    public FeedRequestBuilder enterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
        return this;
    }

    /**
     * The kind of extra cards asked for; 0 or less for none.
     */
    public FeedRequestBuilder extraType(int extraType) {
        this.extraType = extraType;
        return this;
    }

    /**
     * The request's own form params; unset values are left out.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(scene)) {
            params.put("scene", scene);
        }
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }
        params.put("behot_time", String.valueOf(Math.max(0, behotTime)));
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (groupId > 0) {
            params.put("group_id", String.valueOf(groupId));
        }
        if (!TextUtils.isEmpty(enterFrom)) {
            params.put("enter_from", enterFrom);
        }
        if (extraType > 0) {
            params.put("extra_type", String.valueOf(extraType));
        }
        return params;
    }
}

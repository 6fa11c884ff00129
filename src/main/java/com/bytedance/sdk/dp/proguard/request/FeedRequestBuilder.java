package com.bytedance.sdk.dp.proguard.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The params of one content feed request beyond the common ones that
 * {@link com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder#getCommonParams(FeedRequestBuilder)}
 * gives every request (category, paging, scene and the like, set by the feeds that ask).
 */
public class FeedRequestBuilder {

    private String adParam;
    private String category;
    private String action;
    private int page;
    private String type;
    private String scene;

    public static FeedRequestBuilder create() {
        return new FeedRequestBuilder();
    }

    /** The ad SDK's request data, sent so the server can plan ads with the items; null sends none. */
    public FeedRequestBuilder adParam(String adParam) {
        this.adParam = adParam;
        return this;
    }

    /** The channel (e.g. "__all__") whose items are asked for. */
    public FeedRequestBuilder category(String category) {
        this.category = category;
        return this;
    }

    /** Why the page is asked for: "open" (first load), "refresh" or "loadmore". */
    public FeedRequestBuilder action(String action) {
        this.action = action;
        return this;
    }

    /** How many times the list was opened or refreshed, from 1. */
    public FeedRequestBuilder page(int page) {
        this.page = page;
        return this;
    }

    /** The kind of list, e.g. "single_feed" for a one-column news list. */
    public FeedRequestBuilder type(String type) {
        this.type = type;
        return this;
    }

    /** The host's scene, reported with the request. */
    public FeedRequestBuilder scene(String scene) {
        this.scene = scene;
        return this;
    }

    /**
     * The params set, as the request sends them (unset ones are left out).
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        put(params, "ad_param", adParam);
        put(params, "category", category);
        put(params, "action", action);
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        put(params, "type", type);
        put(params, "scene", scene);
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}

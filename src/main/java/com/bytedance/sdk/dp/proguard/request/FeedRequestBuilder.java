package com.bytedance.sdk.dp.proguard.request;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The params of one content feed request beyond the common ones that
 * {@link com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder#getCommonParams(FeedRequestBuilder)}
 * gives every request: the feed's category, the host's scene, how the load came about
 * ({@code open}, {@code refresh}, {@code loadmore}), the paging cursor ({@code behot_time}, 0 for
 * the first page), the page size, the group a first page starts with, where the user came from
 * and the extra cards wanted; for a news list also the ad SDK's request data, the page number and
 * the kind of list ({@code single_feed}, which the news feed serves); for an author's page
 * ({@link #fromProfile}, which the author feed serves) the author, the author's kind and the paging
 * cursor ({@code cursor_time} of the last item shown).
 * For the cards and small components also the component that asks ({@code from}, the tab type of a banner),
 * the lowest article level wanted and the size of the component and of its cover in px.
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
    private String adParam;
    private int page;
    private String type;
    private String authorId;
    private String cursor;
    private boolean fromProfile;
    private int authorFlag;
    private long cursorTime;
    private String from;
    private String tabType;
    private int articleLevel;
    private int width;
    private int height;
    private int coverWidth;
    private int coverHeight;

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

    /** The ad SDK's request data, sent so the server can plan ads with the items; null sends none. */
    public FeedRequestBuilder adParam(String adParam) {
        this.adParam = adParam;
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

    /** The component that asks, e.g. "video_inner_push". */
    public FeedRequestBuilder from(String from) {
        this.from = from;
        return this;
    }

    /** The kind of tab the items fill, e.g. "video_banner". */
    public FeedRequestBuilder tabType(String tabType) {
        this.tabType = tabType;
        return this;
    }

    /** The lowest article level wanted (see DPArticleLevel); 0 or less for all. */
    public FeedRequestBuilder articleLevel(int articleLevel) {
        this.articleLevel = articleLevel;
        return this;
    }

    /** The component's width in px; 0 or less leaves it out. */
    public FeedRequestBuilder width(int width) {
        this.width = width;
        return this;
    }

    /** The component's height in px; 0 or less leaves it out. */
    public FeedRequestBuilder height(int height) {
        this.height = height;
        return this;
    }

    /** The cover's width in px; 0 or less leaves it out. */
    public FeedRequestBuilder coverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
        return this;
    }

    /** The cover's height in px; 0 or less leaves it out. */
    public FeedRequestBuilder coverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
        return this;
    }

    /** True for a news list's request ({@code single_feed}), which the news feed serves. */
    public boolean isNewsFeed() {
        return "single_feed".equals(type);
    }

    /** The author whose items an author page asks for. */
    public FeedRequestBuilder authorId(String authorId) {
        this.authorId = authorId;
        return this;
    }

    /** A paging cursor the server gave; null sends none. */
    public FeedRequestBuilder cursor(String cursor) {
        this.cursor = cursor;
        return this;
    }

    /** True for an author page's request, which the author feed serves. */
    public FeedRequestBuilder fromProfile(boolean fromProfile) {
        this.fromProfile = fromProfile;
        return this;
    }

    public boolean isFromProfile() {
        return fromProfile;
    }

    /** The author's kind, as the author's items carry it. */
    public FeedRequestBuilder authorFlag(int authorFlag) {
        this.authorFlag = authorFlag;
        return this;
    }

    /** Seconds; the {@code cursor_time} of the last author item shown, 0 for the first page. */
    public FeedRequestBuilder cursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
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
        if (!TextUtils.isEmpty(adParam)) {
            params.put("ad_param", adParam);
        }
        if (page > 0) {
            params.put("page", String.valueOf(page));
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!TextUtils.isEmpty(authorId)) {
            params.put("author_id", authorId);
        }
        if (!TextUtils.isEmpty(cursor)) {
            params.put("cursor", cursor);
        }
        if (fromProfile) {
            params.put("author_flag", String.valueOf(authorFlag));
            params.put("cursor_time", String.valueOf(Math.max(0, cursorTime)));
        }
        // the user's personalised-recommendation choice (privacy settings) goes with every feed page
        params.put("personal_recommend", String.valueOf(PersonalSetting.getInstance().getPersonalRecommend()));
        putText(params, "from", from);
        putText(params, "tab_type", tabType);
        putPositive(params, "article_level", articleLevel);
        putPositive(params, "width", width);
        putPositive(params, "height", height);
        putPositive(params, "cover_width", coverWidth);
        putPositive(params, "cover_height", coverHeight);
        return params;
    }

    private static void putText(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private static void putPositive(Map<String, String> params, String key, int value) {
        if (value > 0) {
            params.put(key, String.valueOf(value));
        }
    }
}

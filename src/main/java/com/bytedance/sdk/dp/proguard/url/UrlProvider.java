package com.bytedance.sdk.dp.proguard.url;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Every URL of the SDK's backend, built on one base URL (scheme, host and optional port, e.g.
 * {@code http://127.0.0.1:8080}). The base URL is the SDK's one server setting: the config file's
 * {@code base_url}, or whatever the host or a test sets here.
 */
public class UrlProvider {

    private static volatile String sBaseUrl;

    /**
     * Sets the base URL; a trailing slash is dropped.
     */
    public static void setBaseUrl(String baseUrl) {
        String url = baseUrl == null ? null : baseUrl.trim();
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        sBaseUrl = url;
    }

    /**
     * The base URL, or "" while none is set (every URL then fails to parse and its request
     * reports a network error).
     */
    public static String getBaseUrl() {
        String url = sBaseUrl;
        return url == null ? "" : url;
    }

    /**
     * The host and port of the base URL, where TNC fetches its domain config; null while no base
     * URL is set.
     */
    public static String getTncConfigServer() {
        String url = sBaseUrl;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getEncodedAuthority();
    }

    public static String getMixUrl() {
        return getBaseUrl() + "/data/mix/list/v1/";
    }

    public static String getLiveCardUrl() {
        return getBaseUrl() + "/data/live/card/v1/";
    }

    public static String getLiveFollowUrl() {
        return getBaseUrl() + "/data/live/follow/v1/";
    }

    public static String getDislikeUrl() {
        return getBaseUrl() + "/data/dislike/v1/";
    }

    public static String getReportUrl() {
        return getBaseUrl() + "/data/report/v1/";
    }

    public static String getShareLinkUrl() {
        return getBaseUrl() + "/data/share/link/v1/";
    }

    public static String userProfileUrl() {
        return getBaseUrl() + "/data/user/profile/v1/";
    }

    public static String favoriteListUrl() {
        return getBaseUrl() + "/data/user/favorite/list/v1/";
    }

    public static String favoriteClearUrl() {
        return getBaseUrl() + "/data/user/favorite/clear/v1/";
    }

    public static String followListUrl() {
        return getBaseUrl() + "/data/user/follow/list/v1/";
    }

    public static String authorFeedUrl() {
        return getBaseUrl() + "/data/author/feed/v1/";
    }

    public static String commentCountUrl() {
        return getBaseUrl() + "/data/comment/count/v1/";
    }

    public static String blockUserUrl() {
        return getBaseUrl() + "/data/user/block/v1/";
    }

    public static String cancelUserUrl() {
        return getBaseUrl() + "/data/user/block/cancel/v1/";
    }

    public static String newsChannelUrl() {
        return getBaseUrl() + "/data/news/channel/v1/";
    }

    public static String newsFeedUrl() {
        return getBaseUrl() + "/data/news/feed/v1/";
    }

    public static String logUrl() {
        return getBaseUrl() + "/service/log/batch/v1/";
    }

    public static String updateCountUrl() {
        return getBaseUrl() + "/data/feed/update/count/v1/";
    }

    public static String flagUrl() {
        return getBaseUrl() + "/data/partner/flag/v1/";
    }

    public static String videoSettingsUrl() {
        return getBaseUrl() + "/vod/settings/v1/";
    }

    public static String getFeedUrl() {
        return getBaseUrl() + "/data/feed/v1/";
    }

    public static String getLikeUrl() {
        return getBaseUrl() + "/data/video/digg/v1/";
    }

    public static String getCancelLikeUrl() {
        return getBaseUrl() + "/data/video/digg/cancel/v1/";
    }

    public static String getFollowUrl() {
        return getBaseUrl() + "/data/user/follow/v1/";
    }

    public static String getCancelFollowUrl() {
        return getBaseUrl() + "/data/user/follow/cancel/v1/";
    }

    /** The article page of a news item. */
    public static String newsArticleUrl(long groupId) {
        return getBaseUrl() + "/news/article/" + groupId + ".html";
    }

    public static String newsDetailUrl() {
        return getBaseUrl() + "/data/news/detail/v1/";
    }

    public static String newsVideoDetailUrl() {
        return getBaseUrl() + "/data/news/video/detail/v1/";
    }

    public static String newsRelatedUrl() {
        return getBaseUrl() + "/data/news/related/v1/";
    }

    public static String newsSearchWordsUrl() {
        return getBaseUrl() + "/data/news/search_words/v1/";
    }

    /** Like ({@code cancel} false) or cancel the like of a news item. */
    public static String newsLikeUrl(boolean cancel) {
        return getBaseUrl() + (cancel ? "/data/news/digg/cancel/v1/" : "/data/news/digg/v1/");
    }

    /** Favourite ({@code cancel} false) or cancel the favourite of a news item. */
    public static String newsFavorUrl(boolean cancel) {
        return getBaseUrl() + (cancel ? "/data/news/favorite/cancel/v1/" : "/data/news/favorite/v1/");
    }

    /** The search results page of the news (query {@code keyword}). */
    public static String newsSearchPageUrl() {
        return getBaseUrl() + "/news/search.html";
    }

    public static String shortUrlUrl() {
        return getBaseUrl() + "/data/share/short_url/v1/";
    }

    public static String commentPageUrl() {
        return getBaseUrl() + "/comment/page/";
    }

    public static String addCommentUrl() {
        return getBaseUrl() + "/data/comment/add/v1/";
    }

    public static String deleteCommentUrl() {
        return getBaseUrl() + "/data/comment/delete/v1/";
    }
}

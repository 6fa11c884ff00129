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

    public static String getDislikeUrl() {
        return getBaseUrl() + "/data/dislike/v1/";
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

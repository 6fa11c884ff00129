package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import java.util.Map;

/**
 * The live card's requests: a page of the live rooms of a category (with the ad slots the server
 * puts between them) and the live rooms of the anchors the user follows. Both are signed form
 * POSTs; the answer is read by {@link FeedParser}. Each outcome ends in one callback call, on the
 * main thread: onSuccess with the page, or onError with the server's code (its message, else
 * the local text for the code) and the parsed page, or the transport's code, or -2 when the answer
 * cannot be read.
 */
public class LiveCardApi {

    /**
     * A page (the server's page size) of the rooms of {@code category} after the first
     * {@code cursor} rooms.
     */
    public static void requestFeed(String category, int cursor, ResponseCallback<FeedResponse> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("category", category == null ? "" : category);
        params.put("cursor", String.valueOf(cursor));
        CommentUrlBuilder.post(UrlProvider.getLiveCardUrl(), params, CommentUrlBuilder.FEED_PARSER, callback);
    }

    /**
     * The followed anchors' live rooms; the page's total ({@link FeedResponse#getPage()}) is how
     * many anchors the user follows.
     */
    public static void requestFollowList(ResponseCallback<FeedResponse> callback) {
        CommentUrlBuilder.post(UrlProvider.getLiveFollowUrl(), CommentUrlBuilder.getInstance().getCommonParams(null),
                CommentUrlBuilder.FEED_PARSER, callback);
    }
}

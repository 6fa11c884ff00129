package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.model.FeedResponse;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.FeedParser;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;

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
        post(UrlProvider.getLiveCardUrl(), params, callback);
    }

    /**
     * The followed anchors' live rooms; the page's total ({@link FeedResponse#getPage()}) is how
     * many anchors the user follows.
     */
    public static void requestFollowList(ResponseCallback<FeedResponse> callback) {
        post(UrlProvider.getLiveFollowUrl(), CommentUrlBuilder.getInstance().getCommonParams(null), callback);
    }

    private static void post(String url, Map<String, String> params, final ResponseCallback<FeedResponse> callback) {
        HttpClient.getInstance().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(params)
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        FeedResponse page;
                        try {
                            page = FeedParser.parse(JSON.build(response.payload));
                        } catch (Throwable e) {
                            callback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                            return;
                        }
                        if (page.isSuccess()) {
                            callback.onSuccess(page);
                        } else {
                            String message = page.getMessage();
                            callback.onError(page.getCode(), TextUtils.isEmpty(message)
                                    ? ErrorMessages.getErrorMessage(page.getCode()) : message, page);
                        }
                    }

                    @Override
                    public void onError(BaseRequest request, int code, String message, Throwable e) {
                        callback.onError(code, message, null);
                    }
                });
    }
}

package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.model.NewsChannel;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for the news channels, the tabs of the news widget. The list, or the failure,
 * reaches the callback on the main thread; an answer without channels is failure -3.
 */
public class NewsChannelApi {

    public static void requestChannels(final Callback<List<NewsChannel>> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        CommentUrlBuilder.post(UrlProvider.newsChannelUrl(), params, new CommentUrlBuilder.Parser<List<NewsChannel>>() {
            @Override
            public List<NewsChannel> parse(JSONObject json) {
                return NewsChannel.parseList(JSON.getJsonArray(json, "data"));
            }
        }, new Callback<List<NewsChannel>>() {
            @Override
            public void onSuccess(List<NewsChannel> channels) {
                if (channels.isEmpty()) {
                    callback.onError(-3, ErrorMessages.getErrorMessage(-3), channels);
                } else {
                    callback.onSuccess(channels);
                }
            }

            @Override
            public void onError(int code, String message, List<NewsChannel> channels) {
                callback.onError(code, message, null);
            }
        });
    }
}

package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.model.NewsChannel;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Asks the server for the news channels, the tabs of the news widget. The list, or the failure,
 * reaches the callback on the main thread; an answer without channels is failure -3.
 */
public class NewsChannelApi {

    public static void requestChannels(final Callback<List<NewsChannel>> callback) {
        HttpClient.getInstance().url(UrlProvider.newsChannelUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(CommentUrlBuilder.getInstance().getCommonParams(null))
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> response) {
                        JSONObject json = JSON.build((String) response.payload);
                        int code = JSON.getInt(json, "code", -2);
                        if (code != 0) {
                            String msg = JSON.getString(json, "msg");
                            callback.onError(code, TextUtils.isEmpty(msg) ? ErrorMessages.getErrorMessage(code) : msg, null);
                            return;
                        }
                        List<NewsChannel> channels = NewsChannel.parseList(JSON.getJsonArray(json, "data"));
                        if (channels.isEmpty()) {
                            callback.onError(-3, ErrorMessages.getErrorMessage(-3), channels);
                        } else {
                            callback.onSuccess(channels);
                        }
                    }

                    @Override
                    public void onError(BaseRequest request, int code, String message, Throwable e) {
                        callback.onError(code, message, null);
                    }
                });
    }
}

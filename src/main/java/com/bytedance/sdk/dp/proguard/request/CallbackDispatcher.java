package com.bytedance.sdk.dp.proguard.request;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;

import org.json.JSONObject;

/**
 * Reads the partner's feature flag from the server ({@code data{enable}} of a signed content
 * request); the answer reaches the callback on the main thread.
 */
public class CallbackDispatcher {

    public static void requestFlag(final Callback<Boolean> callback) {
        HttpClient.getInstance().url(UrlProvider.flagUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(CommentUrlBuilder.getInstance().getCommonParams(null))
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        JSONObject json = JSON.build((String) response.payload);
                        int code = JSON.getInt(json, "code", -1);
                        JSONObject data = JSON.getJsonObject(json, "data");
                        if (code != 0 || data == null || !data.has("enable")) {
                            callback.onError(code, JSON.getString(json, "msg", ErrorMessages.getErrorMessage(code)), null);
                            return;
                        }
                        callback.onSuccess(JSON.getBoolean(data, "enable"));
                    }

                    @Override
                    public void onError(BaseRequest request, int code, String message, Throwable e) {
                        callback.onError(code, message, null);
                    }
                });
    }
}

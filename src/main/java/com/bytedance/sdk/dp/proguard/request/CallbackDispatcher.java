package com.bytedance.sdk.dp.proguard.request;

import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the partner's feature flag from the server ({@code data{enable}} of a signed content
 * request); the answer reaches the callback on the main thread.
 */
public class CallbackDispatcher {

    public static void requestFlag(final Callback<Boolean> callback) {
        CommentUrlBuilder.post(UrlProvider.flagUrl(), CommentUrlBuilder.getInstance().getCommonParams(null),
                new CommentUrlBuilder.Parser<Boolean>() {
                    @Override
                    public Boolean parse(JSONObject json) throws JSONException {
                        return json.getJSONObject("data").getBoolean("enable");
                    }
                }, callback);
    }
}

package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.response.ShortUrlRsp;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;

import java.util.Map;

/**
 * Asks the server for a short link of a share url (a signed form POST with the common content
 * params). The answer reaches the callback on the main thread: onSuccess with the parsed
 * {@link ShortUrlRsp} when its code is 0, else onError with the code, the message (the local text
 * for the code when the answer has none) and the answer, -2 when it does not parse, or the
 * transport's code.
 */
public class ShortUrlApi {

    public static void request(String url, final Callback<ShortUrlRsp> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("url", url == null ? "" : url);
        HttpClient.getInstance().url(UrlProvider.shortUrlUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(params)
                .enqueue(new BaseListener<String>() {
                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        ShortUrlRsp rsp = new ShortUrlRsp();
                        try {
                            rsp.parse(JSON.build((String) response.payload));
                        } catch (Throwable e) {
                            callback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                            return;
                        }
                        if (rsp.isSuccess()) {
                            callback.onSuccess(rsp);
                        } else {
                            String msg = rsp.getMessage();
                            callback.onError(rsp.getCode(), TextUtils.isEmpty(msg) ? ErrorMessages.getErrorMessage(rsp.getCode()) : msg, rsp);
                        }
                    }

                    @Override
                    public void onError(BaseRequest request, int code, String message, Throwable e) {
                        callback.onError(code, message, null);
                    }
                });
    }
}

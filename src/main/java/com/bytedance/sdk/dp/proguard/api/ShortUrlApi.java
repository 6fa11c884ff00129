package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.response.ShortUrlRsp;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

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
        CommentUrlBuilder.post(UrlProvider.shortUrlUrl(), params, new ShortUrlRsp(), callback);
    }
}

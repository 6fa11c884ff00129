package com.bytedance.sdk.dp.proguard.url;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;

import java.util.Map;

/**
 * Makes a page address ready for the SDK's web views: the params every content request carries
 * (partner, access token, signature, SDK and device facts) are added to its query, so the server
 * knows who asks for the page. Params the address already has keep their values.
 */
public class UrlCodec {

    /**
     * The address with the content params added; an empty address is returned as it is.
     */
    public static String process(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> param : CommentUrlBuilder.getInstance().getCommonParams(null).entrySet()) {
            if (param.getValue() != null && uri.getQueryParameter(param.getKey()) == null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }
}

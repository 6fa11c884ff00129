package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.model.ChannelData;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for the links to share a video's share URL through, the copy-link channel
 * first; the callback gets them on the main thread.
 */
public class LinkCopier {

    public static void request(String shareUrl, final Callback<ChannelData> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("share_url", shareUrl);
        params.put("channel", "copy_link");
        CommentUrlBuilder.post(UrlProvider.getShareLinkUrl(), params, new CommentUrlBuilder.Parser<ChannelData>() {
            @Override
            public ChannelData parse(JSONObject answer) {
                return ChannelData.parse(answer);
            }
        }, callback);
    }
}

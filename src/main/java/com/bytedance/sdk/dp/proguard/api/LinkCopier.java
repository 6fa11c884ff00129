package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.model.ChannelData;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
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
        ReportApi.post(UrlProvider.getShareLinkUrl(), params, new ReportApi.DataParser<ChannelData>() {
            @Override
            public ChannelData parse(JSONObject answer) {
                return ChannelData.parse(answer);
            }
        }, new Callback<ApiResult<ChannelData>>() {
            @Override
            public void onSuccess(ApiResult<ChannelData> response) {
                callback.onSuccess(response.getData());
            }

            @Override
            public void onError(int code, String errorMsg, ApiResult<ChannelData> response) {
                callback.onError(code, errorMsg, response == null ? null : response.getData());
            }
        });
    }
}

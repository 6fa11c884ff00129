package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import java.util.Map;

/**
 * Sends a report of a video (its reason, and the description or original-work link the reason
 * asks for) as a signed form POST. The answer reaches the callback on the main thread: onSuccess
 * when its code is 0, else onError with the code and message (the local text for the code when the
 * answer has none), -2 when it does not parse, or the transport's code with no answer.
 */
public class ReportApi {

    /**
     * Reports the video; description and link may be empty.
     */
    public static void report(String category, long groupId, long itemId, int reportType, String description,
                              String link, Callback<ApiResult<Object>> callback) {
        Map<String, String> params = CommentUrlBuilder.getInstance().getCommonParams(null);
        params.put("category", category == null ? "" : category);
        params.put("group_id", String.valueOf(groupId));
        params.put("item_id", String.valueOf(itemId));
        params.put("report_type", String.valueOf(reportType));
        if (!TextUtils.isEmpty(description)) {
            params.put("report_desc", description);
        }
        if (!TextUtils.isEmpty(link)) {
            params.put("report_link", link);
        }
        CommentUrlBuilder.post(UrlProvider.getReportUrl(), params, new ApiResult<Object>(), callback);
    }
}

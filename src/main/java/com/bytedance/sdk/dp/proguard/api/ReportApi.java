package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;

import java.util.Map;

import org.json.JSONObject;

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
        post(UrlProvider.getReportUrl(), params, null, callback);
    }

    /**
     * Reads a successful answer into a result's data.
     */
    interface DataParser<T> {
        T parse(JSONObject answer) throws Exception;
    }

    @SuppressWarnings("unchecked")
    static <T> void post(String url, Map<String, String> params, final DataParser<T> parser,
                         final Callback<ApiResult<T>> callback) {
        CommentUrlBuilder.post(url, params, new CommentUrlBuilder.Parser() {
            @Override
            public ApiResult parse(JSONObject json) throws Exception {
                ApiResult<T> result = new ApiResult<>();
                result.parse(json);
                if (result.isSuccess() && parser != null) {
                    result.setData(parser.parse(json));
                }
                return result;
            }
        }, (Callback) callback);
    }
}

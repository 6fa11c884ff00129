/*
 * Sends a dislike report for one feed item as a form-encoded POST-style request and turns the JSON
 * reply into a callback. postDislike wraps the caller's callback, chains url, two headers and the
 * form fields onto a RequestBuilder, then enqueues it with a listener. buildDislikeParams supplies
 * those fields, including a signature computed from a fresh nonce, the secure key and a seconds
 * timestamp. The listener parses the payload into an ApiResult and reports success, the server's
 * failure code, or -2 when parsing throws.
 */
package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.interceptor.RequestBuilder;
import com.bytedance.sdk.dp.proguard.model.DislikeFilter;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DislikeApi {

    /**
     * The outcome reaches call only through the listener given to enqueue; call may be null, since
     * every use of it is checked first. Each builder step's return value is cast back to
     * RequestBuilder through ZeusTransformUtils so the next step can be chained onto it.
     */
    public static void postDislike(String feedId, String title, String itemId, DislikeFilter filter,
                                   ResponseCallback<ApiResult<Object>> call) {
        ResponseCallback<ApiResult<Object>> responseCall =
                (ResponseCallback<ApiResult<Object>>) ZeusTransformUtils.wrapperContextForParams(
                        call, ResponseCallback.class, "com.byted.dpsdksp");
        ((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(HttpClient.getInstance().url(UrlProvider.getDislikeUrl()),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Content-Type", "application/x-www-form-urlencoded"),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Salt", SignUtils.generateSalt()),
                RequestBuilder.class, "com.byted.dpsdksp")).addParams(buildDislikeParams(feedId, title, itemId, filter)),
                RequestBuilder.class, "com.byted.dpsdksp")).enqueue(new BaseListener<String>() {
            // The listener keeps its own wrapped copy of the callback, made when the listener is
            // created, and uses only that copy for all reports.
            private final ResponseCallback<ApiResult<Object>> responseCallback =
                    (ResponseCallback<ApiResult<Object>>) ZeusTransformUtils.wrapperContextForParams(
                            responseCall, ResponseCallback.class, "com.byted.dpsdksp");

            @Override
            public void onSuccess(BaseRequest baseRequest, com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> netResponse) {
                ApiResult result;
                try {
                    // Anything thrown while casting the payload, building the JSON or parsing the
                    // result lands in the catch and is reported as code -2 with no result object.
                    JSONObject json = JSON.build((String) ZeusTransformUtils.preCheckCast(
                            netResponse.payload, String.class, "com.byted.dpsdksp"));
                    result = new ApiResult();
                    result.parse(json);
                } catch (Throwable e) {
                    if (responseCallback != null) {
                        responseCallback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                    }
                    return;
                }
                if (result.isSuccess()) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(result);
                    }
                } else {
                    // A failed result with an empty or missing message gets its text from
                    // ErrorMessages for that code; the parsed result is still handed to onError.
                    int code = result.getCode();
                    String msg = result.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = ErrorMessages.getErrorMessage(code);
                    }
                    if (responseCallback != null) {
                        responseCallback.onError(code, msg, result);
                    }
                }
            }

            @Override
            public void onError(BaseRequest request, int code, String reason, Throwable e) {
                if (responseCallback != null) {
                    responseCallback.onError(code, reason, null);
                }
            }
        });
    }

    private static Map<String, String> buildDislikeParams(String feedId, String title, String itemId, DislikeFilter filter) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "dislike");
        params.put("category", feedId);
        params.put("type", "1");
        long time = System.currentTimeMillis() / 1000;
        params.put("timestamp", String.valueOf(time));
        params.put("item_id", itemId);
        // filter_words is sent only when a filter is given; with a null filter the field is left
        // out.
        if (filter != null) {
            params.put("filter_words", filter.getFilterWords());
        }
        String nonce = SignUtils.createNonce();
        long timestamp = TimeProvider.getInstance().currentTimeMillis() / 1000;
        // The signature covers the nonce, DevInfo.sSecureKey and the seconds timestamp in that
        // order, and the same nonce and timestamp are sent as fields below. Integer division
        // truncates, so 12345678 ms becomes 12345.
        String signature = SignUtils.sign(new String[]{nonce, DevInfo.sSecureKey,
                String.valueOf(timestamp)});
        params.put("sdk_version", "3.5.0.0");
        params.put("nonce", nonce);
        // This put replaces the timestamp taken earlier from System.currentTimeMillis, so the
        // value sent is the TimeProvider one used in the signature.
        params.put("timestamp", String.valueOf(timestamp));
        params.put("signature", signature);
        params.put("partner", PartnerProvider.getPartner(""));
        params.put("access_token", TokenManager.getInstance().getToken());
        return params;
    }
}

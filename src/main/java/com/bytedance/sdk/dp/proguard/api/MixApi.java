/*
 * Fetches mix data from one endpoint and hands parsed responses to callbacks. requestMixList asks
 * for the items of a mix with platform_source 2, and requestAuthorMixes asks for a user's mix
 * summaries with platform_source 1. Both start from buildCommonParams for the signed shared
 * fields, add paging fields, enqueue, and parse the JSON payload inside the listener. parseMixList
 * and parseAuthorMixList fill the shared paging fields total, cursor and has_more, then map the
 * data array into AdCardItem or MixSummary lists. Parse exceptions become error -2, server
 * failures carry their own code and message, and transport errors pass through unchanged.
 */
package com.bytedance.sdk.dp.proguard.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.interceptor.RequestBuilder;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.MixSummary;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.net.PerfTracker;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.response.MixListResponse;
import com.bytedance.sdk.dp.proguard.response.MixSummaryResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.SdkInitializer;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixApi {

    /**
     * 获取专辑的合集列表
     */
    public static void requestMixList(long mixId, int cursor, int count,
                                      long userId, ResponseCallback<MixListResponse> call) {
        // The caller's callback is wrapped here and again inside the listener; it may be null,
        // because every use is checked.
        ResponseCallback<MixListResponse> responseCall =
                (ResponseCallback<MixListResponse>) ZeusTransformUtils.wrapperContextForParams(
                        call, ResponseCallback.class, "com.byted.dpsdksp");
        String url = UrlProvider.getMixUrl();
        // Common signed fields go in first, then platform_source, cursor and count; cursor and
        // count are sent exactly as given, with no range checks.
        RequestBuilder builder = (RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(HttpClient.getInstance().url(url),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Content-Type", "application/x-www-form-urlencoded"),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Salt", SignUtils.generateSalt()),
                RequestBuilder.class, "com.byted.dpsdksp")).addParams(buildCommonParams()),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("platform_source", String.valueOf(2)),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("cursor", String.valueOf(cursor)),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("count", String.valueOf(count)),
                RequestBuilder.class, "com.byted.dpsdksp");
        // user_id and mix_id are optional: a zero or negative id leaves its field out. For example
        // mixId 0 with userId 42 sends user_id=42 and no mix_id.
        if (userId > 0) {
            builder.addParam("user_id", String.valueOf(userId));
        }
        if (mixId > 0) {
            builder.addParam("mix_id", String.valueOf(mixId));
        }
        // The optional ids are added before this call so they are part of the request that is
        // enqueued.
        builder.enqueue(new BaseListener<String>() {
            private final ResponseCallback<MixListResponse> responseCallback =
                    (ResponseCallback<MixListResponse>) ZeusTransformUtils.wrapperContextForParams(
                            responseCall, ResponseCallback.class, "com.byted.dpsdksp");

            @Override
            public void onSuccess(BaseRequest baseRequest, com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> netResponse) {
                // Anything thrown while building or parsing the JSON is reported as code -2.
                MixListResponse response;
                try {
                    JSONObject json = JSON.build((String) ZeusTransformUtils.preCheckCast(
                            netResponse.payload, String.class, "com.byted.dpsdksp"));
                    response = parseMixList(json);
                } catch (Throwable e) {
                    if (responseCallback != null) {
                        responseCallback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                    }
                    return;
                }
                // A reply that parses but is not a success still goes to onError, with the parsed
                // response attached so its fields stay readable.
                if (response.isSuccess()) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(response);
                    }
                } else {
                    int code = response.getCode();
                    String msg = response.getMessage();
                    // An empty or missing server message is replaced by the ErrorMessages text for
                    // that code.
                    if (TextUtils.isEmpty(msg)) {
                        msg = ErrorMessages.getErrorMessage(code);
                    }
                    if (responseCallback != null) {
                        responseCallback.onError(code, msg, response);
                    }
                }
            }

            @Override
            public void onError(BaseRequest request, int code, String message, Throwable e) {
                // Network-level failures pass the code and message straight through; the throwable
                // is dropped and no response is given.
                if (responseCallback != null) {
                    responseCallback.onError(code, message, null);
                }
            }
        });
    }
    /**
     * 作者的合集数据
     */
    public static void requestAuthorMixes(String userId, int cursor, int count, ResponseCallback<MixSummaryResponse> call) {
        ResponseCallback<MixSummaryResponse> responseCall =
                (ResponseCallback<MixSummaryResponse>) ZeusTransformUtils.wrapperContextForParams(
                        call, ResponseCallback.class, "com.byted.dpsdksp");
        String url = UrlProvider.getMixUrl();
        // Unlike requestMixList, user_id is always added here as the String passed in, there is no
        // mix_id, and platform_source is 1.
        RequestBuilder builder = (RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(((RequestBuilder) ZeusTransformUtils.preCheckCast(HttpClient.getInstance().url(url),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Content-Type", "application/x-www-form-urlencoded"),
                RequestBuilder.class, "com.byted.dpsdksp")).addHeader("Salt", SignUtils.generateSalt()),
                RequestBuilder.class, "com.byted.dpsdksp")).addParams(buildCommonParams()),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("platform_source", String.valueOf(1)),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("cursor", String.valueOf(cursor)),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("count", String.valueOf(count)),
                RequestBuilder.class, "com.byted.dpsdksp")).addParam("user_id", userId),
                RequestBuilder.class, "com.byted.dpsdksp");
        builder.enqueue(new BaseListener<String>() {
            private final ResponseCallback<MixSummaryResponse> responseCallback =
                    (ResponseCallback<MixSummaryResponse>) ZeusTransformUtils.wrapperContextForParams(
                            responseCall, ResponseCallback.class, "com.byted.dpsdksp");

            @Override
            public void onSuccess(BaseRequest baseRequest, com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> netResponse) {
                MixSummaryResponse response;
                try {
                    // Timing starts before the JSON is built, so the recorded AuthorMixRsp
                    // duration covers building and parsing in elapsedRealtime milliseconds. It is
                    // recorded only on success, because an exception skips the record call.
                    long start = SystemClock.elapsedRealtime();
                    JSONObject json = JSON.build((String) ZeusTransformUtils.preCheckCast(
                            netResponse.payload, String.class, "com.byted.dpsdksp"));

                    response = parseAuthorMixList(json);
                    PerfTracker.record("AuthorMixRsp", SystemClock.elapsedRealtime() - start);
                } catch (Throwable e) {
                    // Any throw in the try, including one from parseAuthorMixList, is reported as
                    // -2 with no response.
                    if (responseCallback != null) {
                        responseCallback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                    }
                    return;
                }
                if (response.isSuccess()) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(response);
                    }
                } else {
                    int code = response.getCode();
                    String msg = response.getMessage();
                    // Same fallback as in requestMixList: an empty server message takes the
                    // ErrorMessages text for the code.
                    if (TextUtils.isEmpty(msg)) {
                        msg = ErrorMessages.getErrorMessage(code);
                    }
                    if (responseCallback != null) {
                        responseCallback.onError(code, msg, response);
                    }
                }
            }

            @Override
            public void onError(BaseRequest request, int code, String message, Throwable e) {
                if (responseCallback != null) {
                    responseCallback.onError(code, message, null);
                }
            }
        });
    }

    /**
     * Collects the signed fields shared by both requests. SdkInitializer.ensureInitialized runs
     * before the nonce, timestamp, signature and token are read.
     */
    private static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        SdkInitializer.ensureInitialized();
        String nonce = SignUtils.createNonce();
        // The timestamp is in whole seconds: 12345678 ms divides down to 12345.
        long timestamp = TimeProvider.getInstance().currentTimeMillis() / 1000;
        // The signature covers the nonce, DevInfo.sSecureKey and the timestamp in that order; the
        // same nonce and timestamp strings are then sent as fields.
        String signature = SignUtils.sign(new String[]{nonce, DevInfo.sSecureKey,
                String.valueOf(timestamp)});
        String accessToken = TokenManager.getInstance().getToken();
        params.put("sdk_version", "3.5.0.0");
        params.put("signature", signature);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("nonce", nonce);
        params.put("partner", PartnerProvider.getPartner(null));
        params.put("access_token", accessToken);
        String.format(Locale.getDefault(), "%d*%d",
                ScreenUtils.getScreenWidth(InnerManager.getContext()),
                ScreenUtils.getScreenHeight(InnerManager.getContext()));
        return params;
    }

    /**
     * 解析json为MixListResponse
     */
    static MixListResponse parseMixList(JSONObject json) {
        // response.parse reads the base status fields first, then total, cursor and has_more come
        // from the same top-level object.
        MixListResponse response = new MixListResponse();
        response.parse(json);
        response.setTotal(JSON.getInt(json, "total"));
        response.setCursor(JSON.getInt(json, "cursor"));
        response.setHasMore(JSON.getBoolean(json, "has_more"));
        JSONArray array = JSON.getJsonArray(json, "data");
        // parseMixItems returns an empty list for a null array and never returns null, so setData
        // always receives a list.
        response.setData(parseMixItems(array));
        return response;
    }
    /**
     * 解析json为AdCardItem
     */
    private static List<AdCardItem> parseMixItems(JSONArray array) {
        // Entries that are not JSON objects are skipped, so the list can be shorter than the array
        // while keeping order: an array of object, number, object gives two items.
        List<AdCardItem> ret = new ArrayList<>();
        if (array == null) {
            return ret;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                AdCardItem item = AdCardParser.parse(json);
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Uses the same skipping rule as parseMixItems. mix_id and total pass -1 as the default to the
     * JSON helpers, and mix_name uses getString with no default.
     */
    private static List<MixSummary> parseMixSummaries(JSONArray array) {
        List<MixSummary> ret = new ArrayList<>();
        if (array == null) {
            return ret;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                MixSummary item = new MixSummary();
                item.setMixId(JSON.getLong(json, "mix_id", -1));
                item.setMixName(JSON.getString(json, "mix_name"));
                item.setTotal(JSON.getInt(json, "total", -1));
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Mirrors parseMixList but maps data into MixSummary entries. It runs inside the listener's
     * try, so anything it throws is reported as -2.
     */
    static MixSummaryResponse parseAuthorMixList(JSONObject json) {
        MixSummaryResponse response = new MixSummaryResponse();
        response.parse(json);
        response.setTotal(JSON.getInt(json, "total"));
        response.setCursor(JSON.getInt(json, "cursor"));
        response.setHasMore(JSON.getBoolean(json, "has_more"));
        JSONArray array = JSON.getJsonArray(json, "data");
        response.setData(parseMixSummaries(array));
        return response;
    }

}

/*
 * Fetches a comment count from the server and hands the result to a ResponseCallback. requestCount
 * sends a signed, form-encoded request built by buildCommonParams through the shared HttpClient,
 * and its anonymous listener turns the reply into a CommentCountResponse via parseCount before
 * choosing onSuccess or onError. Everything is static, so the only per-call state is the wrapped
 * callback that the listener captures.
 */
package com.bytedance.sdk.dp.proguard.api;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.model.CommentCountInfo;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.response.CommentCountResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.proguard.media.MediaService;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.SdkInitializer;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentCountApi {

    /**
     * The call returns as soon as the request is enqueued, and the outcome arrives later through
     * the callback's onSuccess or onError.
     */
    public static void requestCount(ResponseCallback<CommentCountResponse> callback) {
        callback = (ResponseCallback<CommentCountResponse>) ZeusTransformUtils.wrapperContextForParams(callback,
                ResponseCallback.class, "com.byted.dpsdksp");
        // The reassigned parameter is copied into a final local so the anonymous listener below
        // can capture it.
        final ResponseCallback<CommentCountResponse> wrappedCallback = callback;
        HttpClient.getInstance().url(UrlProvider.commentCountUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(buildCommonParams())
                .enqueue(new BaseListener<String>() {
                    // The listener wraps the captured callback again and keeps it in its own
                    // field. Every later callback call is null-checked, so if this reference is
                    // null, results are dropped without any exception.
                    private final ResponseCallback<CommentCountResponse> responseCallback =
                            (ResponseCallback<CommentCountResponse>) ZeusTransformUtils
                            .wrapperContextForParams(wrappedCallback, ResponseCallback.class,
                                    "com.byted.dpsdksp");

                    // Transport failures pass the HTTP layer's code and message straight through,
                    // with no response object because nothing was parsed.
                    @Override
                    public void onError(BaseRequest request, int errorCode, String error, Throwable throwable) {
                        if (responseCallback != null) {
                            responseCallback.onError(errorCode, error, null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        // 网络返回
                        CommentCountResponse commentCountResponse;
                        // A failure anywhere in building the JSON or in parseCount is reported as
                        // code -2 with its matching message from ErrorMessages, and the method
                        // returns before the success check runs.
                        try {
                            commentCountResponse = parseCount(
                                    JSON.build((String) ZeusTransformUtils
                                            .preCheckCast(response.payload, String.class, "com.byted.dpsdksp")));
                        } catch (Throwable e) {
                            if (responseCallback != null) {
                                responseCallback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                            }
                            return;
                        }
                        // The server can return a readable reply that still signals failure; in
                        // that case the parsed response goes to onError with its code, so the
                        // caller can still inspect it.
                        if (commentCountResponse.isSuccess()) {
                            if (responseCallback != null) {
                                responseCallback.onSuccess(commentCountResponse);
                            }
                        } else {
                            int errorCode = commentCountResponse.getCode();
                            String error = commentCountResponse.getMessage();
                            // An empty server message is replaced by the local message looked up
                            // for the same code, so onError never gets an empty text here.
                            if (TextUtils.isEmpty(error)) {
                                error = ErrorMessages.getErrorMessage(errorCode);
                            }
                            if (responseCallback != null) {
                                responseCallback.onError(errorCode, error, commentCountResponse);
                            }
                        }
                    }
                });
    }

    /**
     * The CommentCountInfo is attached before "data" is checked, so a reply without "data" still
     * yields a response whose info keeps its default count and tip.
     */
    static CommentCountResponse parseCount(final JSONObject resObj) {
        CommentCountResponse response = new CommentCountResponse();
        response.parse(resObj);

        CommentCountInfo info = new CommentCountInfo();
        response.setData(info);

        JSONObject dataObj = JSON.getJsonObject(resObj, "data");
        if (dataObj == null) {
            return response;
        }
        // The request id is set only when it is non-empty, so a blank "req_id" never overwrites
        // whatever parse(resObj) stored.
        String reqId = JSON.getString(dataObj, "req_id");
        if (!TextUtils.isEmpty(reqId)) {
            response.setReqId(reqId);
        }
        int count = JSON.getInt(dataObj, "count");
        info.setCount(count);

        String tip = JSON.getString(dataObj, "tip");
        info.setTip(tip);

        return response;
    }

    /**
     * Builds the form fields shared by the request: the signature pieces, the token, and device
     * and network details read at call time.
     */
    private static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        String nonce = SignUtils.createNonce();
        // Milliseconds are divided down to whole seconds, e.g. 5,500 ms becomes "5".
        String timestamp = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        // signature over nonce, secure key and timestamp
        String rawSign[] = new String[]{nonce, DevInfo.sSecureKey, timestamp};
        // The nonce and timestamp that were signed are the same strings sent as params below, so
        // each must be made only once per request; making either again after signing would send
        // values that differ from the signed ones.
        String signature = SignUtils.sign(rawSign);
        String accessToken = TokenManager.getInstance().getToken();
        params.put("partner", PartnerProvider.getPartner(null));
        params.put("access_token", accessToken);
        params.put("os_version", SdkInitializer.getOsVersion());
        params.put("sdk_version", "3.5.0.0");
        // The vod_version value comes from whatever MediaService the ServiceManager returns, cast
        // and queried at the moment the request is built.
        params.put("vod_version", ((MediaService) ZeusTransformUtils
                .preCheckCast(ServiceManager.getInstance().getService(MediaService.class),
                        MediaService.class, "com.byted.dpsdksp")).getVodVersion());
        // Appending "" turns the int device type into the string form that the map needs; os_api
        // does the same with SDK_INT, e.g. 30 becomes "30".
        params.put("type", SdkInitializer.getDeviceType(InnerManager.getContext()) + "");
        params.put("os", "Android");
        params.put("ac", NetworkUtils.getNetworkTypeString(InnerManager.getContext()));
        params.put("dt", SdkInitializer.getDeviceModel());
        params.put("os_api", Build.VERSION.SDK_INT + "");
        params.put("signature", signature);
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);
        return params;
    }
}

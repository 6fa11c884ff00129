/*
 * Blocks a user, or lifts a block, on the server and reports the outcome through a
 * ResponseCallback. requestUserBlock chooses the endpoint from isCancel, sends the fields from
 * buildBlockParams, and its listener turns the JSON reply into a UserBlockResponse with parseBlock
 * before routing it to onSuccess or onError. The signature scheme and error handling follow the
 * same pattern as the comment-count request.
 */
package com.bytedance.sdk.dp.proguard.api;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.model.UserBlockInfo;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;
import com.bytedance.sdk.dp.proguard.partner.PartnerProvider;
import com.bytedance.sdk.dp.proguard.response.UserBlockResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.token.TokenManager;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class UserBlockApi {


    /**
     * isCancel only selects the URL: true targets the cancel endpoint and false the block
     * endpoint, and the form fields are the same in both cases.
     */
    public static void requestUserBlock(String userId, boolean isCancel, ResponseCallback<UserBlockResponse>  callback) {
        callback = (ResponseCallback<UserBlockResponse>) ZeusTransformUtils.wrapperContextForParams(callback,
                ResponseCallback.class, "com.byted.dpsdksp");
        final ResponseCallback<UserBlockResponse>  wrappedCallback = callback;
        HttpClient.getInstance().url(isCancel? UrlProvider.cancelUserUrl() : UrlProvider.blockUserUrl())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Salt", SignUtils.generateSalt())
                .addParams(buildBlockParams(userId))
                .enqueue(new BaseListener<String>() {
                    // A second wrapped reference is kept in the listener. Each use is
                    // null-checked, so if it is null, replies and errors are silently ignored.
                    private final ResponseCallback<UserBlockResponse> responseCallback
                            = (ResponseCallback<UserBlockResponse>) ZeusTransformUtils
                            .wrapperContextForParams(wrappedCallback, ResponseCallback.class,
                                    "com.byted.dpsdksp");

                    // Network-level failures forward the HTTP layer's status code and message with
                    // a null response.
                    @Override
                    public void onError(BaseRequest request, int statusCode, String statusMessage,
                            Throwable e) {
                        if (responseCallback != null) {
                            responseCallback.onError(statusCode, statusMessage , null);
                        }
                    }

                    @Override
                    public void onSuccess(BaseRequest request, RequestBuilder<String> response) {
                        // 网络返回
                        UserBlockResponse blockResponse;
                        // Any throw while building the JSON or in parseBlock becomes code -2 with
                        // the local message for that code, and the method returns without reaching
                        // the success branch.
                        try {
                            blockResponse = parseBlock(
                                    JSON.build((String) ZeusTransformUtils
                                            .preCheckCast(response.payload, String.class, "com.byted.dpsdksp")));
                        } catch (Throwable e) {
                            if (responseCallback != null) {
                                responseCallback.onError(-2, ErrorMessages.getErrorMessage(-2), null);
                            }
                            return;
                        }
                        // A failed server result is still delivered with its parsed response, and
                        // an empty server message falls back to ErrorMessages for the same code.
                        if (blockResponse.isSuccess()) {
                            if (responseCallback != null) {
                                responseCallback.onSuccess(blockResponse);
                            }
                        } else {
                            int errorCode = blockResponse.getCode();
                            String error = blockResponse.getMessage();
                            if (TextUtils.isEmpty(error)) {
                                error = ErrorMessages.getErrorMessage(errorCode);
                            }
                            if (responseCallback != null) {
                                responseCallback.onError(errorCode, error, blockResponse);
                            }
                        }
                    }
                });


    }


    /**
     * Unlike the comment-count params, this map carries user_id but no device or network fields,
     * only the signature set, the version, the partner and the token.
     */
    private static HashMap<String, String> buildBlockParams(String userId) {
        HashMap<String, String> params = new HashMap<>();
        String nonce = SignUtils.createNonce();
        // Whole seconds, e.g. 5,500 ms gives "5"; the same nonce and timestamp strings are signed
        // and then sent, so they must not be made again after signing.
        String timestamp = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        // signature over nonce, secure key and timestamp
        String rawSign[] = new String[]{nonce, DevInfo.sSecureKey, timestamp};
        String signature = SignUtils.sign(rawSign);
        params.put("signature", signature);
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);
        params.put("user_id", userId);
        params.put("sdk_version", "3.5.0.0");
        params.put("partner", PartnerProvider.getPartner(null));
        params.put("access_token", TokenManager.getInstance().getToken());
        return params;
    }

    /**
     * "data" is read before parse runs on the whole object, and a missing or non-object "data"
     * leaves every UserBlockInfo field at its initial value.
     */
    static UserBlockResponse parseBlock(final JSONObject resObj) {
        JSONObject dataObj = resObj.optJSONObject("data");
        UserBlockResponse response = new UserBlockResponse();
        response.parse(resObj);

        UserBlockInfo blockInfo = new UserBlockInfo();
        if (dataObj != null) {
            // optBoolean yields false and optString yields "" for absent keys, so a partial "data"
            // object fills only the keys it actually has.
            blockInfo.create = dataObj.optBoolean("create");
            blockInfo.description = dataObj.optString("description");
            blockInfo.block = dataObj.optBoolean("block");
            blockInfo.userId = dataObj.optString("user_id");
        }

        // The info is attached whether or not "data" was present, so a successful response always
        // carries a UserBlockInfo.
        response.setData(blockInfo);
        return response;
    }




}

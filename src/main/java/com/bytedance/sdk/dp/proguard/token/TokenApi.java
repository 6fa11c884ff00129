/*
 * Requests an access token from the register endpoint and parses the JSON reply into a Response
 * that carries a TokenInfo. The URL is signed from a random nonce, a timestamp in seconds and a
 * secret. The secret, partner and extra parameters come from the TokenParams held by TokenManager,
 * so TokenManager.init should run first; without TokenParams the device id is the secret and the
 * partner is empty. The request is enqueued, and every outcome reaches the caller only through the
 * Callback: success, server error, transport error or parse failure.
 */
package com.bytedance.sdk.dp.proguard.token;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.url.UrlProvider;
import com.bytedance.sdk.dp.proguard.net.HttpClient;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.api.ErrorMessages;
import com.bytedance.sdk.dp.proguard.api.Response;
import com.bytedance.sdk.dp.proguard.net.BaseListener;
import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.interceptor.RequestBuilder;
import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.SignUtils;
import com.bytedance.sdk.dp.utils.TimeProvider;

import org.json.JSONObject;

public class TokenApi {

    public static final String REGISTER_URL =
            UrlProvider.getBaseUrl() + "/access_token/register/wap/v4/";

    public static void requestToken(final Callback<Response> callback) {
        final Callback cb = (Callback) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "com.byted.dpsdksp");
        String did;
        // The same secret that is signed here is later copied into the successful Response, so
        // TokenManager can store which id the token was issued for.
        if (TokenManager.getInstance().getCallback() == null) {
            did = DeviceIds.getDeviceId();
        } else {
            did = TokenManager.getInstance().getCallback().getSecret();
        }
        final String secret = did;
        String nonce = SignUtils.createNonce();
        // The timestamp is in whole seconds, for example 12345678 ms becomes "12345".
        String ts = String.valueOf(TimeProvider.getInstance().currentTimeMillis() / 1000);
        // The signature is computed from the nonce, signing key, timestamp and secret, and the
        // secret itself is never placed in the URL.
        String sign = SignUtils.sign(nonce, CryptoUtils.SIGN_KEY, ts, secret);

        // When no TokenParams is set the partner is an empty string, so the query still ends with
        // "&partner=".
        String url = REGISTER_URL +
                "?nonce=" +
                nonce +
                "&timestamp=" +
                ts +
                "&signature=" +
                sign +
                "&partner=" + (TokenManager.getInstance().getCallback() == null
                        ? "" : TokenManager.getInstance().getCallback().getPartner());
        // Each builder step is re-cast before the next one adds the form Content-Type header, a
        // fresh Salt header and the sdk_version parameter.
        RequestBuilder builder = (RequestBuilder) ZeusTransformUtils.preCheckCast(
                ((RequestBuilder) ZeusTransformUtils.preCheckCast(
                        ((RequestBuilder) ZeusTransformUtils.preCheckCast(
                                ((RequestBuilder) ZeusTransformUtils.preCheckCast(
                                        HttpClient.getInstance().url(url),
                                        RequestBuilder.class, "com.byted.dpsdksp"))
                                        .addHeader("Content-Type", "application/x-www-form-urlencoded"),
                                RequestBuilder.class, "com.byted.dpsdksp"))
                                .addHeader("Salt", SignUtils.generateSalt()),
                        RequestBuilder.class, "com.byted.dpsdksp"))
                        .addParam("sdk_version", "3.5.0.0"),
                RequestBuilder.class, "com.byted.dpsdksp");
        // Extra parameters are added only when TokenParams is set, and each key and its value are
        // cast to String before being added.
        if (TokenManager.getInstance().getCallback() != null) {
        for (Object key : TokenManager.getInstance().getCallback().getExtraParams().keySet()) {
            builder.addParam((String) ZeusTransformUtils.preCheckCast(key, String.class, "com.byted.dpsdksp"), (String) ZeusTransformUtils.preCheckCast(TokenManager.getInstance().getCallback().getExtraParams().get((String) ZeusTransformUtils.preCheckCast(key, String.class, "com.byted.dpsdksp")), String.class, "com.byted.dpsdksp"));
        }
        }
        builder.enqueue(new BaseListener<String>() {
            @Override
            public void onError(BaseRequest request, int code, String message, Throwable e) {
                // A transport failure passes on the network layer's code and message with no
                // Response attached.
                if (cb != null) {
                    cb.onError(code, message, null);
                }
            }

            @Override
            public void onSuccess(BaseRequest request,
                                  com.bytedance.sdk.dp.proguard.request.RequestBuilder<String> response) {
                try {
                    JSONObject json =
                            JSON.build((String) ZeusTransformUtils.preCheckCast(response.payload, String.class, "com.byted.dpsdksp"));
                    Response dpResponse = parseTokenResponse(json);
                    // A non-success ret still produces a full Response, which is handed to onError
                    // so the caller can inspect it.
                    if (dpResponse.isSuccess()) {
                        // remember which device id the token was issued for
                        dpResponse.setContent(secret);
                        if (cb != null) {
                            cb.onSuccess(dpResponse);
                        }
                    } else {
                        int ret = dpResponse.getRet();
                        String msg = dpResponse.getMsg();
                        // An empty server message is replaced by the local message for the same
                        // ret code.
                        if (TextUtils.isEmpty(msg)) {
                            msg = ErrorMessages.getErrorMessage(ret);
                        }
                        if (cb != null) {
                            cb.onError(ret, msg, dpResponse);
                        }
                    }
                } catch (Throwable throwable) {
                    // This catch also covers exceptions thrown by cb.onSuccess itself, so a
                    // failing success handler leads to a further onError call with code -2.
                    if (cb != null) {
                        cb.onError(-2, ErrorMessages.getErrorMessage(
                                -2), null);
                    }
                }
            }
        });
    }

    /**
     * Returns null for a null body. Otherwise it copies ret, msg and req_id from the top level and
     * the token fields from "data" into a TokenInfo, whatever ret says.
     */
    static Response parseTokenResponse(JSONObject body) {
        if (body == null) {
            return null;
        }
        Response response = new Response();
        response.setRet(JSON.getInt(body, "ret"));
        response.setMsg(JSON.getString(body, "msg"));
        response.setReqId(JSON.getString(body, "req_id"));
        JSONObject content = JSON.getJsonObject(body, "data");
        String accessToken = JSON.getString(content, "access_token");
        // TokenManager.saveToken treats expires_in as a count of seconds.
        long expiresIn = JSON.getLong(content,
                "expires_in");
        String userId = JSON.getString(content,
                "user_id");
        int userType = JSON.getInt(content,
                "user_type");
        TokenInfo token = new TokenInfo(accessToken, expiresIn, userId,
                userType);
        response.setData(token);
        return response;
    }

}

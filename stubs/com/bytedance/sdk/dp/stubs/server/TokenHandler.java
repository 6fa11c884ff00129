// Stand-in for outside code: part of the SDK's backend (a local replacement server for tests and the example).
package com.bytedance.sdk.dp.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token registration ({@code /access_token/register/wap/v4/}). The query carries nonce,
 * timestamp, signature and partner; the form carries the device's uuid. The signature is over
 * nonce, the protocol key, timestamp and uuid. The answer's data holds the access token, its
 * lifetime in seconds, the user id bound to the device and the user type (1, a device user).
 */
public class TokenHandler implements ApiHandler {

    @Override
    public JSONObject handle(ApiRequest request, ServerData data) throws ApiException, JSONException {
        String partnerId = request.require("partner");
        String nonce = request.require("nonce");
        String timestamp = request.require("timestamp");
        String signature = request.require("signature");
        String uuid = request.require("uuid");
        request.require("sdk_version");
        if (data.partner(partnerId) == null) {
            throw new ApiException(ApiException.UNKNOWN_PARTNER, "unknown partner: " + partnerId);
        }
        SignedApi.checkTimestamp(timestamp, data);
        if (!Protocol.signatureMatches(Protocol.sign(nonce, Protocol.PROTOCOL_KEY, timestamp, uuid), signature)) {
            throw new ApiException(ApiException.BAD_SIGNATURE, "signature invalid");
        }
        if (!data.useNonce(partnerId, nonce)) {
            throw new ApiException(ApiException.NONCE_REUSED, "nonce already used");
        }
        ServerData.Token token = data.issueToken(partnerId, uuid);
        JSONObject content = new JSONObject();
        content.put("access_token", token.value);
        content.put("expires_in", data.getTokenLifetimeSeconds());
        content.put("user_id", token.userId);
        content.put("user_type", 1);
        return new JSONObject().put("data", content);
    }
}

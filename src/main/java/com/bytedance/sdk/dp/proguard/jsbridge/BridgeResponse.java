/*
 * Builds a reply for the JS bridge: a caller creates one, sets a callback id, adds params, then
 * either sends its JSON form or hands it to the bridge as a callback for a named method.
 */
package com.bytedance.sdk.dp.proguard.jsbridge;

import android.text.TextUtils;

import org.json.JSONObject;

public final class BridgeResponse {

    public String callbackName;
    public String callbackId;
    public int code = 0;
    public JSONObject params;

    private BridgeResponse() {
    }

    public static BridgeResponse create() {
        return new BridgeResponse();
    }

    public BridgeResponse setCallbackId(String callbackId) {
        this.callbackId = callbackId;
        return this;
    }

    /**
     * Skips empty keys and null values; params is made on the first accepted pair, so it stays
     * null if none was added.
     */
    public BridgeResponse putParam(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (params == null) {
                params = new JSONObject();
            }
            try {
                params.putOpt(key, value);
            } catch (Throwable ignored) {
            }
        }
        return this;
    }

    public void send(JsBridge bridge) {
        if (bridge != null) {
            bridge.sendMessage(toJson());
        }
    }

    /**
     * Stores the method in callbackName first, then passes the whole object, not its JSON, to
     * sendCallback.
     */
    public void respond(String method, JsBridge bridge) {
        if (bridge != null) {
            callbackName = method;
            bridge.sendCallback(method, this);
        }
    }

    /**
     * Returns null if building fails; a null callbackId or params leaves that key out, since
     * JSONObject.put removes a key given null.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("__callback_id", callbackId);
            json.put("__params", params);
            return json.toString();
        } catch (Throwable ignored) {
        }
        return null;
    }
}

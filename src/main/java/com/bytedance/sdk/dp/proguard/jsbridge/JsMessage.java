package com.bytedance.sdk.dp.proguard.jsbridge;

import com.bytedance.sdk.dp.utils.JSON;

import org.json.JSONObject;

/**
 * One message a web page posts through {@link JsBridge}: its type ({@code call}, which expects a
 * reply under its callback id, or {@code event}), the bridge method it names, its params and its
 * callback id. The page sends it as JSON:
 * {@code {"__msg_type":"call","func":"getDiggedCommentListFor","params":{...},"__callback_id":"cb_1"}}.
 */
public final class JsMessage {

    public static final String TYPE_CALL = "call";
    public static final String TYPE_EVENT = "event";

    public String type;
    public String func;
    public JSONObject params;
    public String callbackId;

    private JsMessage() {
    }

    /**
     * The message in the JSON, or null when the text is not a JSON object or names no method. A
     * message without a type is a call.
     */
    public static JsMessage parse(String json) {
        JSONObject obj = JSON.build(json);
        if (obj == null) {
            return null;
        }
        JsMessage message = new JsMessage();
        message.func = JSON.getString(obj, "func", null);
        if (message.func == null || message.func.length() == 0) {
            return null;
        }
        message.type = JSON.getString(obj, "__msg_type", TYPE_CALL);
        message.params = JSON.getJsonObject(obj, "params");
        message.callbackId = JSON.getString(obj, "__callback_id", null);
        return message;
    }

    @Override
    public String toString() {
        return type + " " + func + " " + callbackId + " " + params;
    }
}

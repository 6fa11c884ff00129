package com.bytedance.sdk.dp.proguard.result;

import org.json.JSONObject;

/**
 * The common part of a content API answer: {@code code} (0 for success), {@code msg} and
 * {@code req_id}, plus the typed data the endpoint carries.
 */
public class ApiResult<T> {

    private int code = -1;
    private String message;
    private String reqId;
    private T data;

    /**
     * Reads code, msg and req_id from the answer; a missing code leaves the result failed.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        code = json.optInt("code", -1);
        message = json.optString("msg", null);
        reqId = json.optString("req_id", null);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

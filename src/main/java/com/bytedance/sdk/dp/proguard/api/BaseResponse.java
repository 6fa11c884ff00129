package com.bytedance.sdk.dp.proguard.api;

/**
 * The common part of an account API answer (the token registration): {@code ret} (0 for
 * success), {@code msg} and {@code req_id}, plus the typed data.
 */
public class BaseResponse<T> {

    private int ret = -1;
    private String msg;
    private String reqId;
    private T data;

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

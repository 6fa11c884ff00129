package com.bytedance.sdk.dp.proguard.api;

/**
 * API 回调接口
 * 定义异步 API 调用的回调方法,处理请求成功和失败两种结果。
 */
public interface Callback<T> {
    /**
     * 请求成功回调
     *
     * @param response 响应对象
     */
    void onSuccess(T response);

    /**
     * 请求失败回调
     *
     * @param code      错误码
     * @param errorMsg  错误描述文本
     * @param response  响应对象
     */
    void onError(int code, String errorMsg, T response);
}

/*
 * Base listener for network requests that records the time of its last activity and supplies empty
 * default hooks for success, error and finish.
 */
package com.bytedance.sdk.dp.proguard.net;

import android.os.SystemClock;

import com.bytedance.sdk.dp.proguard.request.BaseRequest;
import com.bytedance.sdk.dp.proguard.request.RequestBuilder;

/**
 * 数据监听器基类
 * 定义网络请求生命周期的回调方法,包括成功、失败和完成事件。
 */
public abstract class BaseListener<T> {
    /**
     * Measured with elapsedRealtime, a boot-relative clock, so wall-clock changes do not affect
     * it; it starts at construction.
     */
    protected long lastUpdateTime = SystemClock.elapsedRealtime();

    public void touch(BaseRequest httpRequest) {
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    /**
     * Defaults to String.class; subclasses can override it to report a different type.
     */
    public Class<?> getType() {
        return String.class;
    }

    public void onError(BaseRequest data, int type, String message, Throwable throwable) {

    }

    public void onSuccess(BaseRequest data, RequestBuilder<T> response) {

    }

    public void onFinish(BaseRequest data) {

    }
}

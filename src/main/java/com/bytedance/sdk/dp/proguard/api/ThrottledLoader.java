/*
 * Starts token requests for one OEM id with two shared static guards: at most one request in
 * flight, and at most ten started over the process lifetime.
 */
package com.bytedance.sdk.dp.proguard.api;

import com.bytedance.sdk.dp.proguard.token.TokenApi;
import com.bytedance.sdk.dp.proguard.token.TokenManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带限流的令牌加载器
 * 同一时间只允许一个请求进行,且总共最多发起 10 次请求。
 */
public class ThrottledLoader {
    private static AtomicInteger loadCount = new AtomicInteger(0);
    private static AtomicBoolean loading = new AtomicBoolean(false);

    public static void load(int oemId) {
        // Any other oemId returns without touching either guard.
        if (oemId == 1) {
            // Only the caller that flips the flag from false to true proceeds, so concurrent
            // callers return at once instead of queuing.
            if (loading.compareAndSet(false, true)) {
                // The flag is released before returning here, otherwise later calls could never
                // acquire it again. Example: after ten starts the count is 10, so the eleventh
                // call returns here.
                if (loadCount.get() > 9) {
                    loading.set(false);
                    return;
                }
                loadCount.incrementAndGet();
                TokenApi.requestToken(new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        // Each callback clears the flag, so the next call can start another
                        // request once this one finishes either way.
                        loading.set(false);
                        TokenManager.getInstance().saveToken(response);
                    }

                    @Override
                    public void onError(int code, String msg, Response data) {
                        loading.set(false);
                    }
                });
            }
        }
    }
}

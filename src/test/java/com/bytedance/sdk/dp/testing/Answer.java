package com.bytedance.sdk.dp.testing;

import android.os.Looper;

import com.bytedance.sdk.dp.proguard.result.ResponseCallback;

/** Catches the one answer of an API call (code 0 on success) and waits for it on the main looper. */
public final class Answer<T> implements ResponseCallback<T> {
    public volatile boolean done;
    public int code;
    public String msg;
    public T data;
    public boolean onMainThread;

    @Override
    public void onSuccess(T response) {
        onError(0, null, response);
    }

    @Override
    public void onError(int code, String msg, T response) {
        this.code = code;
        this.msg = msg;
        this.data = response;
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        done = true;
    }

    public Answer<T> await() {
        SdkTestEnv.waitFor(() -> done);
        return this;
    }
}

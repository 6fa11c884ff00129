package com.bytedance.sdk.dp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that passes its messages to a callback it holds weakly, so a pending message does not
 * keep a page or view alive: once the callback is gone, messages are dropped.
 */
public class DrawHandler extends Handler {

    private final WeakReference<DrawHandlerCallback> callback;

    public DrawHandler(Looper looper, DrawHandlerCallback callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        DrawHandlerCallback target = callback.get();
        if (target != null && msg != null) {
            target.handleMsg(msg);
        }
    }

    /**
     * Receives the handler's messages on its looper's thread.
     */
    public interface DrawHandlerCallback {
        void handleMsg(Message msg);
    }
}

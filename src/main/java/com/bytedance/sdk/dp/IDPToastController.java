package com.bytedance.sdk.dp;

import android.content.Context;

/**
 * Lets the host show the SDK's toasts itself.
 */
public interface IDPToastController {

    /**
     * Called before the SDK shows a toast.
     *
     * @param context the context the toast belongs to
     * @param msg     the toast text
     * @param type    what the toast is about
     * @return true when the host has shown the message, so the SDK shows nothing
     */
    boolean onToast(Context context, String msg, DPToastType type);
}

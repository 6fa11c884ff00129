/*
 * Reports the outcome of a delete confirmation: onCancel when the user backs out, onDelete with
 * the comment id when deletion is confirmed.
 */
package com.bytedance.sdk.dp.proguard.comment;

public interface ConfirmCallback {

    void onCancel();

    void onDelete(String commentId);

}

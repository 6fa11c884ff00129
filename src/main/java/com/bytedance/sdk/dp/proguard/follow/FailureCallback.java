/*
 * Single-method callback through which FollowManager reports a result code for a follow request.
 */
package com.bytedance.sdk.dp.proguard.follow;

public interface FailureCallback {
    void onFailed(int code);
}

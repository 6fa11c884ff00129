/*
 * Told true once a token is available, or false when getting one failed.
 */
package com.bytedance.sdk.dp.proguard.token;

public interface TokenCallback {

    void onTokenResult(boolean success);

}

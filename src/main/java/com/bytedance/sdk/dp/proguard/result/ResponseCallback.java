package com.bytedance.sdk.dp.proguard.result;

import com.bytedance.sdk.dp.proguard.api.Callback;

/**
 * The callback of the content API requests: the same contract as {@link Callback}, onSuccess with
 * the parsed answer, or onError with a code, a message and the parsed answer when there is one.
 */
public interface ResponseCallback<T> extends Callback<T> {
}

/*
 * Callback that decides, per tag string, whether a log entry passes.
 */
package com.bytedance.sdk.dp.proguard.logging;

public interface LogFilter {

    boolean accept(String tag);
}

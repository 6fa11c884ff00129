/*
 * Callback that ships a byte payload for one log type and returns a LogResult.
 */
package com.bytedance.sdk.dp.proguard.logging;

public interface LogSender {

    LogResult sendLog(String logType, byte[] encryptLog);
}

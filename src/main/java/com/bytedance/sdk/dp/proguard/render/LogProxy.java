/*
 * Routes log messages to a sink that can be swapped in, and falls back to Android debug logging
 * while no sink is set.
 */
package com.bytedance.sdk.dp.proguard.render;

import android.util.Log;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class LogProxy {

    private static volatile LogSink sink;

    public interface LogSink {
        int log(String tag, String msg);
    }

    public static synchronized void setSink(LogSink input) {
        sink = (LogSink) ZeusTransformUtils.wrapperContextForParams(input, LogSink.class, "com.byted.dpsdksp");
    }

    public static int logMessage(String tag, String msg) {
        // The volatile field is read once, so a concurrent setSink cannot make the null check and
        // the call see different sinks.
        LogSink currentSink = sink;
        return currentSink == null ? Log.d(tag, msg) : currentSink.log(tag, msg);
    }

}

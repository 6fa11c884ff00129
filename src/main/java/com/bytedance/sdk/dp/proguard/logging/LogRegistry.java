/*
 * Keeps two process-wide maps keyed by log type, one of senders and one of filters, each a
 * ConcurrentHashMap so registration and lookup can come from any thread. Values go through
 * ZeusTransformUtils both when stored and when read back. isAllowed combines an empty-tag check
 * with the filter registered for the given type.
 */
package com.bytedance.sdk.dp.proguard.logging;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;

import java.util.concurrent.ConcurrentHashMap;

public class LogRegistry {
    private static final ConcurrentHashMap<String, LogSender> senders = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, LogFilter> filters = new ConcurrentHashMap<>();

    /**
     * Registering the same log type again replaces the earlier sender, because put overwrites the
     * existing entry.
     */
    public static void registerSender(String logType, LogSender sender) {
        senders.put(logType, (LogSender) ZeusTransformUtils.wrapperContextForParams(sender, com.bytedance.sdk.dp.proguard.logging.LogSender.class, "com.byted.dpsdksp"));
    }

    public static LogSender getSender(String logType) {
        return (LogSender) ZeusTransformUtils.preCheckCast(senders.get(logType), com.bytedance.sdk.dp.proguard.logging.LogSender.class, "com.byted.dpsdksp");
    }

    public static void registerFilter(String logType, LogFilter filter) {
        filters.put(logType, (LogFilter) ZeusTransformUtils.wrapperContextForParams(filter, com.bytedance.sdk.dp.proguard.logging.LogFilter.class, "com.byted.dpsdksp"));
    }

    public static LogFilter getFilter(String logType) {
        return (LogFilter) ZeusTransformUtils.preCheckCast(filters.get(logType), com.bytedance.sdk.dp.proguard.logging.LogFilter.class, "com.byted.dpsdksp");
    }

    /**
     * A null or empty tag returns false before any filter lookup, so no filter is ever asked about
     * it.
     */
    public static boolean isAllowed(String logType, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        } else {
            LogFilter filter = (LogFilter) ZeusTransformUtils.preCheckCast(filters.get(logType), com.bytedance.sdk.dp.proguard.logging.LogFilter.class, "com.byted.dpsdksp");
            return filter.accept(tag);
        }
    }
}

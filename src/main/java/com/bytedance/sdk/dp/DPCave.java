package com.bytedance.sdk.dp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extra HTTP headers the host wants on every SDK request.
 */
public final class DPCave {

    /** Header name to value; read on each request, entries with an empty name or value are skipped. */
    public static volatile Map<String, String> extraHeaders = new ConcurrentHashMap<>();

    private DPCave() {
    }
}

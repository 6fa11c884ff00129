/*
 * Keeps running per-name timing stats in one shared map guarded by its lock, and logs each sample
 * with the count, average and maximum so far.
 */
package com.bytedance.sdk.dp.proguard.net;

import com.bytedance.sdk.dp.utils.LG;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps timing samples of named steps (count, total and longest, in ms) and logs each one.
 */
public class PerfTracker {

    /**
     * Per name: [0] sample count, [1] total ms, [2] longest ms.
     */
    private static final Map<String, long[]> STATS = new HashMap<>();

    public static void record(String name, long durationMs) {
        long[] stat;
        synchronized (STATS) {
            stat = STATS.get(name);
            if (stat == null) {
                stat = new long[3];
                STATS.put(name, stat);
            }
            stat[0]++;
            stat[1] += durationMs;
            stat[2] = Math.max(stat[2], durationMs);
        }
        // The average is integer division, and the count is at least 1 here: samples of 30 and 51
        // ms give avg 40.
        LG.d("PerfTracker", name + ": " + durationMs + " ms (count " + stat[0] + ", avg "
                + (stat[1] / stat[0]) + ", max " + stat[2] + ")");
    }

}

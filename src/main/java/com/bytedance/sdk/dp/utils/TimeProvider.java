package com.bytedance.sdk.dp.utils;

/**
 * The SDK's clock for signed requests: the device time corrected by the offset to the server's
 * clock, which the network layer learns from the {@code timestamp} header of each answer.
 */
public class TimeProvider {

    private static final TimeProvider INSTANCE = new TimeProvider();

    /** Server time minus device time, in milliseconds. */
    private volatile long delta = 0;

    private TimeProvider() {
    }

    public static TimeProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Takes a new offset between the server's clock and the device's, in milliseconds.
     */
    public void update(long delta) {
        this.delta = delta;
        LG.d("TimeProvider", "server time offset " + delta + " ms");
    }

    /**
     * The current time in milliseconds as the server counts it.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis() + delta;
    }
}

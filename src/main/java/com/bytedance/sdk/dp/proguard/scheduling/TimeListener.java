/*
 * Callback receiving the wall-clock time in milliseconds on each tick.
 */
package com.bytedance.sdk.dp.proguard.scheduling;

public interface TimeListener {

    void onTimeEvent(long timeMillis);
}

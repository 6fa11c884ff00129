/*
 * Adds reading the current value and resetting it to Counter.
 */
package com.bytedance.sdk.dp.proguard.render;

public interface ResettableCounter extends Counter {
    int current();

    /**
     * resets the counter
     */
    void reset();
}

/*
 * Contract for anything that can report whether it is currently usable.
 */
package com.bytedance.sdk.dp.proguard.availability;

public interface Availability {
    boolean isAvailable();
}

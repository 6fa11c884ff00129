package com.bytedance.sdk.dp.utils;

/**
 * Steps run at the very start of an SDK init, before any service is registered.
 */
public class SdkUtils {

    /** Starts the init clock, so this init's end is awaited and reported afresh. */
    public static void prepare() {
        SdkInitNotifier.getInstance().markInitStart();
    }
}

package com.bytedance.sdk.dp.proguard.task;

/**
 * A piece of background work run by {@link TaskRunner}.
 */
public abstract class Task implements Runnable {
}

package com.bytedance.sdk.dp.proguard.render;

public interface Counter {
    /**
     * @return 上一值
     */
    int increment();

    /**
     * @return 上一值
     */
    int decrement();
}

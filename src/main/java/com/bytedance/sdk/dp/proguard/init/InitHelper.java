package com.bytedance.sdk.dp.proguard.init;

/**
 * The init service as its implementation names it; one type with {@link InitService}.
 */
public interface InitHelper extends InitService {
}

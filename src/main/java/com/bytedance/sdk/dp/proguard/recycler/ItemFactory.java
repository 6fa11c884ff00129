/*
 * Turns one raw data object into its matching recycler item.
 */
package com.bytedance.sdk.dp.proguard.recycler;

public interface ItemFactory {

    BaseItem create(Object data);
}

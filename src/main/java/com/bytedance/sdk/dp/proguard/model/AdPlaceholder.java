package com.bytedance.sdk.dp.proguard.model;

/**
 * A slot in a list that an ad fills when the row is shown (the ad is taken from the ad layer
 * then, not when the slot is placed).
 */
public class AdPlaceholder {
}

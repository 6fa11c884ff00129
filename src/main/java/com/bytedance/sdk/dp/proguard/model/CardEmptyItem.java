package com.bytedance.sdk.dp.proguard.model;

/**
 * The placeholder a video card shows where its videos were when none is left (all disliked or
 * removed); a tap still opens the player.
 */
public class CardEmptyItem {
}

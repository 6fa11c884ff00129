package com.bytedance.sdk.dp.proguard.model;

/**
 * The last row of a video card's strip: the "see more" tab that a pull past the end opens the
 * player from.
 */
public class CardFooterItem {
}

package com.bytedance.sdk.dp.proguard.model;

/**
 * The first row of a video card's strip: the space before the first video.
 */
public class CardHeaderItem {
}

package com.bytedance.sdk.dp.proguard.model;

/**
 * A row of a video card that is not a video but counts as content (an extra card the feed
 * carries), so the card shows no empty placeholder while it holds one.
 */
public class FeedExtraItem {
}

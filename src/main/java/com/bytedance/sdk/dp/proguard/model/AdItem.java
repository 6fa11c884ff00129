package com.bytedance.sdk.dp.proguard.model;

/**
 * A place in a grid list kept for an ad: the cell there shows the next ad of the list's ad slot
 * (GridAdItem asks the ad layer for it when the cell binds). It is not a {@link FeedItem}, so
 * video cells never take it.
 */
public class AdItem {
}

package com.bytedance.sdk.dp.host.core.bulivecard;

/**
 * The list item at the top of a refreshed live card list: the row of live anchors the user follows
 * ({@link com.bytedance.sdk.dp.proguard.livecard.LiveFollowListBinder} shows it and loads its rooms
 * itself, so the item carries no data).
 */
public class LiveCardHeaderData {
}

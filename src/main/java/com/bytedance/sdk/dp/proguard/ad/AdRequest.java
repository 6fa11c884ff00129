package com.bytedance.sdk.dp.proguard.ad;

/**
 * What one ad load adds to its slot's {@link AdConfig}: the group id of the feed item the ad is
 * shown beside (0 when none).
 */
public class AdRequest {

    private long groupId;

    public static AdRequest create() {
        return new AdRequest();
    }

    public AdRequest setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public long getGroupId() {
        return groupId;
    }
}

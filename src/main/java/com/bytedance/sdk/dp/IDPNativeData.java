package com.bytedance.sdk.dp;

import java.util.List;

/**
 * One content item the SDK hands to the host for its own layout.
 */
public interface IDPNativeData {

    /** Opens the SDK's detail page for this item. */
    void enterDetail();

    String getTitle();

    long getGroupId();

    /** The URL of the item's cover image; null when it has none. */
    String getCoverImageUrl();

    /** The source the item came from (a news item's publisher). */
    String getSource();

    /** The name of the item's author; null when it has none. */
    String getAuthorName();

    int getCommentCount();

    int getLikeCount();

    /** Seconds since the epoch. */
    long getPublishTime();

    /** Seconds; 0 for an item without a video. */
    double getVideoDuration();

    /**
     * Receives the items of a native data load.
     */
    interface DPNativeDataListener {
        void onDPNativeDataLoad(List<IDPNativeData> list);

        void onDPNativeDataError(int code, String msg);
    }
}

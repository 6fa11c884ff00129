package com.bytedance.sdk.dp;

/**
 * Told when the user picks the dislike action on a video card.
 */
public interface IDPDislikeListener {
    /**
     * @param msg the text of the picked action
     */
    void onSelected(String msg);
}

package com.bytedance.sdk.dp.host.core.view.dislike;

/**
 * A dislike panel that reports its changes (window focus, content) to one callback, which
 * places it again beside its anchor.
 */
public interface DislikeItem {

    void setCallback(ItemCallback callback);

    /**
     * Told when the panel changed and needs to be placed again; obj is the panel itself.
     */
    interface ItemCallback {
        void onItemChanged(Object item);
    }
}

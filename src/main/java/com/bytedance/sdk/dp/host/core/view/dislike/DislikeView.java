package com.bytedance.sdk.dp.host.core.view.dislike;

import android.view.View;

/**
 * One page of the dislike panel: builds its view and hears when it is shown or the panel closes.
 */
public interface DislikeView {

    View getView();

    /**
     * The page becomes the shown one. Pages with nothing to update keep this empty body.
     */
    default void onShow() {
    }

    void onDismiss();
}

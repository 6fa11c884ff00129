package com.bytedance.sdk.dp;

import android.view.View;

import java.util.List;

/**
 * A piece of content the widget factory made (card, banner, text chain, bubble, push...): its view, data and lifecycle.
 */
public interface IDPElement {

    /** @return the view to place in the host layout, or null for data-only content */
    View getView();

    String getTitle();

    String getUserName();

    int getCommentCount();

    /** @return publish time of the content */
    long getPublishTime();

    /** @return the content as native data items */
    List<IDPNativeData> getApiDatas();

    /** Loads the content again. */
    void refresh();

    /** Reports that the host has shown the content. */
    void reportShow();

    /** Shows an inner push element; other elements ignore it. */
    void showInnerPush();

    /** Releases the content; the element is not used after this. */
    void destroy();
}

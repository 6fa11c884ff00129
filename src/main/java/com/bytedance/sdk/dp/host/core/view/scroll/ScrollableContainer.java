package com.bytedance.sdk.dp.host.core.view.scroll;

import android.view.View;

import java.util.List;

/**
 * A view of a scrolled page that holds the part that really scrolls: it names the view scrolling
 * now and the views that scroll with it.
 */
public interface ScrollableContainer {

    View getCurrentScrollerView();

    List<View> getScrolledViews();
}

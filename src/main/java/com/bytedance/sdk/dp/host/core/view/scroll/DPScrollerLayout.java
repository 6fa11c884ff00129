package com.bytedance.sdk.dp.host.core.view.scroll;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical scroller over a page made of consecutive parts (a header, lists laid out at full
 * length): the parts scroll as one, with fling, and a listener hears every vertical move.
 */
public class DPScrollerLayout extends NestedScrollView {

    /**
     * Hears a vertical move: the new and old scroll positions and their difference.
     */
    public interface OnVerticalScrollChangeListener {
        void onScrollChange(View v, int scrollY, int oldScrollY, int diff);
    }

    private OnVerticalScrollChangeListener listener;

    public DPScrollerLayout(Context context) {
        super(context);
    }

    public DPScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        this.listener = listener;
    }

    /**
     * True when the page is scrolled to its end (or too short to scroll).
     */
    public boolean isScrollBottom() {
        return !canScrollVertically(1);
    }

    /**
     * Lays the parts out again after one of them changed its height (text expanded, items added).
     */
    public void updateLayout() {
        requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && t != oldt) {
            listener.onScrollChange(this, t, oldt, t - oldt);
        }
    }
}

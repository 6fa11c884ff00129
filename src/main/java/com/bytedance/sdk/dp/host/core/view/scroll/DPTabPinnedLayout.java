package com.bytedance.sdk.dp.host.core.view.scroll;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page with a header, a tab strip and a pager, held in a vertical layout that is this view's one
 * child. Scrolling first moves the header out of sight, then the tab strip stays pinned at the top
 * and the pager (as tall as the view below the strip) scrolls its own lists. Lists in the pager
 * that scroll up first scroll the header away; scrolling down, they scroll themselves to their top
 * before the header comes back. The listener hears the scroll position (0 with the header fully
 * shown, the header's height once it is gone).
 */
public class DPTabPinnedLayout extends NestedScrollView {

    /**
     * Hears the scroll position, in pixels.
     */
    public interface ScrollListener {
        void onScroll(int dy);
    }

    private ScrollListener listener;

    public DPTabPinnedLayout(Context context) {
        super(context);
    }

    public DPTabPinnedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup content = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
        if (content == null || content.getChildCount() < 2) {
            return;
        }
        // The pager (last part) fills the height under the pinned parts (all but the header).
        int pinned = 0;
        for (int i = 1; i < content.getChildCount() - 1; i++) {
            pinned += content.getChildAt(i).getMeasuredHeight();
        }
        View pager = content.getChildAt(content.getChildCount() - 1);
        int pagerHeight = Math.max(0, getMeasuredHeight() - pinned);
        if (pager.getLayoutParams().height != pagerHeight) {
            pager.getLayoutParams().height = pagerHeight;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * How far the header scrolls: its height.
     */
    private int headerRange() {
        ViewGroup content = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
        return content == null || content.getChildCount() == 0 ? 0 : content.getChildAt(0).getHeight();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int range = headerRange();
        int scrollY = getScrollY();
        int step = 0;
        if (dy > 0 && scrollY < range) {
            step = Math.min(dy, range - scrollY);
        } else if (dy < 0 && scrollY > 0 && !target.canScrollVertically(-1)) {
            step = Math.max(dy, -scrollY);
        }
        if (step == 0) {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
            return;
        }
        scrollBy(0, step);
        consumed[0] = 0;
        consumed[1] = step;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < headerRange()) {
            fling((int) velocityY);
            return true;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(t);
        }
    }
}

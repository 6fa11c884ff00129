/*
 * A scroll-listener base class that tracks visible adapter positions, the latest scroll deltas and
 * the scroll state, and turns them into hooks that subclasses override. The layout manager is read
 * from the RecyclerView on the first callback and cached. onScrolled refreshes lastVisiblePosition
 * and the deltas. onScrollStateChanged stores the state and, at idle, uses those values to fire
 * the top, bottom and visibility hooks, so its decisions depend on the onScrolled calls before it.
 * Linear and staggered grid layout managers are handled; any other type leaves the positions
 * unchanged.
 */
package com.bytedance.sdk.dp.host.core.view.rv;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.LG;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Filled on the first callback that finds one; once set, it is not replaced.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Both start at 0 and keep their previous value whenever a lookup below throws or the layout
     * manager type is not handled.
     */
    private int lastVisiblePosition, firstVisiblePosition;
    /**
     * scrollX and scrollY hold only the most recent onScrolled delta, not a running total;
     * scrollState is the last state passed to onScrollStateChanged.
     */
    private int scrollX, scrollY, scrollState;

    /**
     * No-op hook; exposeView calls it with true when more than a fifth of the item's width is on
     * screen, and with false otherwise.
     */
    public void onItemVisibility(boolean isVisibility, int position) {

    }

    /**
     * No-op hook; exposeLastPosition passes the left edge in pixels of the last visible item's
     * decorated bounds as position, with isEnd true at idle and false while dragging.
     */
    public void onPositionVisibility(int position, boolean isEnd) {
    }

    /**
     * Default only logs; it is called at idle when the last visible position is within
     * getPreloadThreshold() of the end and the last vertical delta was positive.
     */
    public void onBottomReached() {
        LG.d("DPRVScrollListener", "onBottomScrolled");
    }

    public void onTopReached() {
    }

    public void onScrollIdle() {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollY = dy;
        scrollX = dx;
        // Stays -1 when the layout manager type is not handled or the staggered lookup throws, so
        // the first-item check below is skipped.
        int completelyFirstPosition = -1;
        if (layoutManager == null) {
            layoutManager = recyclerView.getLayoutManager();
        }
        if (layoutManager == null) {
            return;
        }
        if (ZeusTransformUtils.instanceOf(layoutManager, LinearLayoutManager.class)) {
            lastVisiblePosition = (((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).findLastVisibleItemPosition());
            completelyFirstPosition = (((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).findFirstCompletelyVisibleItemPosition());
        } else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
            // Any exception here is swallowed, and lastVisiblePosition keeps its old value.
            try {
                lastVisiblePosition = RecyclerViewExposer.getVisibleRange(((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")))[1];
                completelyFirstPosition = ((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).findFirstCompletelyVisibleItemPositions(null)[0];
            } catch (Exception e) {
            }
        }
        // Runs only when the final adapter item is visible, e.g. with 10 items, when
        // lastVisiblePosition is 9.
        if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
            // While settling with a positive horizontal delta, nothing is reported.
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && scrollX > 0) {
                return;
            }
            // If position 0 is fully visible and child index 0 sits at left 0, nothing is
            // reported.
            if (completelyFirstPosition == 0) {
                View childAt = recyclerView.getChildAt(completelyFirstPosition);
                if (childAt.getLeft() == 0) {
                    return;
                }
            }
            // Only an active drag reports here, with isEnd false.
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                exposeLastPosition(false);
            }
        }


    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        if (layoutManager == null) {
            layoutManager = recyclerView.getLayoutManager();
        }
        if (layoutManager == null) {
            return;
        }
        // getChildCount counts laid-out children, so an empty list never triggers onBottomReached.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Example: 20 items and threshold 2 give a bound of 18; lastVisiblePosition 18 with a last
        // dy > 0 fires onBottomReached.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= totalItemCount - getPreloadThreshold() && scrollY > 0) {
            onBottomReached();
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollIdle();
            if (ZeusTransformUtils.instanceOf(layoutManager, LinearLayoutManager.class)) {
                firstVisiblePosition = ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp")).findFirstVisibleItemPosition();
            } else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
                try {
                    firstVisiblePosition = RecyclerViewExposer.getVisibleRange(((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")))[0];
                } catch (Exception e) {
                }
            }
            // onTopReached needs both first position 0 and a view that cannot scroll further up.
            if (firstVisiblePosition == 0) {

                if (!recyclerView.canScrollVertically(-1)) {
                    onTopReached();
                }
            }

            // Example with 10 items: first visible 7 (7+2 == 9) or last visible 9 reports the end
            // with isEnd true; otherwise a single item is checked for visibility.
            if (firstVisiblePosition + 2 == layoutManager.getItemCount() - 1 || lastVisiblePosition == layoutManager.getItemCount() - 1) {
                exposeLastPosition(true);
            } else {
                // A positive last dx checks the item after the first visible one; zero or negative
                // checks the first visible item itself.
                if (scrollX > 0) {
                    exposeView(layoutManager.findViewByPosition(firstVisiblePosition + 1), firstVisiblePosition + 1, LinearLayoutManager.HORIZONTAL);
                } else {
                    exposeView(layoutManager.findViewByPosition(firstVisiblePosition), firstVisiblePosition, LinearLayoutManager.HORIZONTAL);
                }
            }
        }
    }

    /**
     * Sends no callback when child is null, hidden, or has no on-screen area. For a width of 300,
     * the threshold is 300/5 = 60 (integer division), so 61 visible pixels reports true. Every
     * call in this class passes HORIZONTAL.
     */
    private void exposeView(View child, final int viewAdapterPosition, final int orientation) {
        if (child != null) {
            if (child.getVisibility() == View.VISIBLE && child.isShown() && child.getGlobalVisibleRect(new Rect())) {
                final Rect childVisibleRect = getVisibleRect(child);
                boolean isVisibleVertical = orientation == LinearLayoutManager.VERTICAL && childVisibleRect.height() > child.getMeasuredHeight() / 5;
                boolean isVisibleHorizontal = orientation == LinearLayoutManager.HORIZONTAL && childVisibleRect.width() > child.getMeasuredWidth() / 5;
                boolean isVisible = isVisibleVertical || isVisibleHorizontal;
                if (isVisible) {
                    onItemVisibility(true, viewAdapterPosition);
                } else {
                    onItemVisibility(false, viewAdapterPosition);
                }
            }
        }
    }

    /**
     * Returns an empty Rect when the child is null or not on screen.
     */
    private Rect getVisibleRect(View child) {
        Rect visibleRect = new Rect();
        if (child != null) {
            if (child.getVisibility() == View.VISIBLE && child.isShown() && child.getGlobalVisibleRect(visibleRect)) {
                child.getGlobalVisibleRect(visibleRect);
            }
        }
        return visibleRect;
    }

    /**
     * Does nothing when the last visible position has no laid-out view.
     */
    private void exposeLastPosition(boolean isEnd) {
        Rect rect = new Rect();
        final View childAt = layoutManager.findViewByPosition(lastVisiblePosition);
        if (childAt == null) {
            return;
        }
        layoutManager.getDecoratedBoundsWithMargins(childAt, rect);
        onPositionVisibility(rect.left, isEnd);
    }

    /**
     * Overridable number of trailing items that count as reaching the bottom.
     */
    public int getPreloadThreshold() {
        return 2;
    }
}

package com.bytedance.sdk.dp.host.core.view.rv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for paged lists: {@link #onLoadMore()} fires once when a forward scroll brings the
 * last visible item within {@link #getPreloadThreshold()} items of the end, and again only after
 * the list has grown; {@link #onScrollStart()} fires when the user starts dragging an idle list.
 * Works with linear, grid and staggered grid layout managers, in either orientation.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private int requestedAtCount = -1;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Asks for the next page.
     */
    public void onLoadMore() {
    }

    /**
     * The user started to drag the list.
     */
    public void onScrollStart() {
    }

    /**
     * How many items before the end the next page is asked for; 0 waits for the last item.
     */
    public int getPreloadThreshold() {
        return 2;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrollStart();
        }
        scrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dx <= 0 && dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount <= 0 || itemCount == requestedAtCount) {
            return;
        }
        int lastVisible = findLastVisiblePosition(layoutManager);
        if (lastVisible >= itemCount - 1 - getPreloadThreshold()) {
            requestedAtCount = itemCount;
            onLoadMore();
        }
    }

    private static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = RecyclerView.NO_POSITION;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }
}

package com.bytedance.sdk.dp.host.core.view.rv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Watches a horizontal list the user moves by hand. While a drag or its fling goes on and the last
 * item is in sight, {@link #onScrollOffset} gets that item's left edge on screen; when the list
 * comes to rest it gets it once more with {@code lastChange} true (if the item is still in sight),
 * then {@link #onScrollIdle} tells the way the user moved ({@code leftOuter}: towards the start)
 * and the first visible position. Lists moved by code report nothing.
 */
public class HorizontalScrollListener extends RecyclerView.OnScrollListener {

    private boolean userScroll;
    private int totalDx;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            userScroll = true;
            totalDx = 0;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userScroll) {
            userScroll = false;
            LinearLayoutManager manager = layoutManager(recyclerView);
            if (manager == null) {
                return;
            }
            View last = lastItem(manager);
            if (last != null) {
                onScrollOffset(screenLeft(last), true);
            }
            onScrollIdle(totalDx < 0, manager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!userScroll) {
            return;
        }
        totalDx += dx;
        LinearLayoutManager manager = layoutManager(recyclerView);
        View last = manager == null ? null : lastItem(manager);
        if (last != null) {
            onScrollOffset(screenLeft(last), false);
        }
    }

    /**
     * The list came to rest after the user moved it; leftOuter is true when the move went towards
     * the start of the list.
     */
    public void onScrollIdle(boolean leftOuter, int firstVisiblePosition) {
    }

    /**
     * The left edge of the list's last item on screen, in px, while it is in sight; lastChange is
     * true for the report made when the list came to rest.
     */
    public void onScrollOffset(int offset, boolean lastChange) {
    }

    private static LinearLayoutManager layoutManager(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    private static View lastItem(LinearLayoutManager manager) {
        int count = manager.getItemCount();
        return count == 0 ? null : manager.findViewByPosition(count - 1);
    }

    private static int screenLeft(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}

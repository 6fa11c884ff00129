/*
 * Reports item exposure for a bound RecyclerView through ExposeCallback. Every scroll and every
 * state change re-reads the visible adapter range and reports each position in it as visible. It
 * also reports positions that left either edge as not visible. bind stores the view and callback
 * and attaches the internal listener, and getScrollListener lets callers attach that same listener
 * themselves. The static range helpers are shared with RecyclerScrollListener.
 */
package com.bytedance.sdk.dp.host.core.view.rv;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.LG;

public class RecyclerViewExposer {

    private ExposeCallback exposeCallback;
    private RecyclerView recyclerView;
    /**
     * Deltas from the latest onScrolled, reused when a state change triggers a report.
     */
    private int scrollX, scrollY;

    /**
     * Edges of the last reported range; lastExposedPosition 0 is treated as unset.
     */
    private int firstExposedPosition, lastExposedPosition;

    public void bind(RecyclerView recyclerView, ExposeCallback callback) {
        // The callback is stored even when recyclerView is null; the listener is attached only
        // when the view is non-null.
        exposeCallback = (ExposeCallback) ZeusTransformUtils.wrapperContextForParams(callback, ExposeCallback.class, "com.byted.dpsdksp");
        this.recyclerView = recyclerView;
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            // These are the three standard states, so each state change re-reports using the last
            // stored deltas.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure(scrollX, scrollY);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollX = dx;
            scrollY = dy;
            reportExposure(dx, dy);
        }
    };

    public void reportExposure(int dx, int dy) {
        // No report when the view is missing, not VISIBLE, not shown, or has no on-screen area.
        if (recyclerView == null || recyclerView.getVisibility() != View.VISIBLE || !recyclerView.isShown()) {
            return;
        }
        if (!recyclerView.getGlobalVisibleRect(new Rect())) {
            return;
        }
        try {
            int[] range = new int[2];
            int spanCount = 1;
            // Holds the orientation, starting at -1 (SCROLL_STATE_IDLE is 0). For an unhandled
            // layout manager, range stays {0,0} and the else branch below runs.
            int position = RecyclerView.SCROLL_STATE_IDLE - 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so it must be tested first, or
            // spanCount would stay 1.
            if (ZeusTransformUtils.instanceOf(layoutManager, GridLayoutManager.class)) {
                GridLayoutManager lm = (GridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, GridLayoutManager.class, "com.byted.dpsdksp");
                range = getVisibleRange(lm);
                spanCount = lm.getSpanCount();
                position = lm.getOrientation();
            } else if (ZeusTransformUtils.instanceOf(layoutManager, LinearLayoutManager.class)) {
                LinearLayoutManager lm = (LinearLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, LinearLayoutManager.class, "com.byted.dpsdksp");
                range = getVisibleRange(lm);
                position = lm.getOrientation();
            } else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
                StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp");
                spanCount = slm.getSpanCount();
                position = slm.getOrientation();
                range = getVisibleRange(slm);
            }
            // A negative first position means nothing is visible, so no report is made.
            if (range.length < 2 || range[0] < 0) {
                return;
            }

            // The delta along the scroll axis gives the direction: dy for vertical, dx otherwise.
            if (position == StaggeredGridLayoutManager.VERTICAL) {
                for (int i = range[0]; i <= range[1]; i++) {
                    exposeRange(range[0], i, range[1], spanCount, dy);
                }
            } else {
                for (int i = range[0]; i <= range[1]; i++) {
                    exposeRange(range[0], i, range[1], spanCount, dx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LG.d("DPRVExposeUtil", "handle rv item expose error = " + e.getMessage());
        }
    }

    /**
     * Called once per visible position; the edge checks only change anything on the first call of
     * a report, since the fields are updated right away. Example: previous range 3..8, count 2, dy
     * > 0, new range 5..10. The first call reports 3 and 4 as not visible, stores 5 and 10, and
     * reports 5 as visible; later calls report 6..10 as visible.
     */
    private void exposeRange(int first, int current, int last, int count, int diff) {
        if (firstExposedPosition != first && diff > 0) {
            for (int i = 0; i < count; i++) {
                exposeCallback.onItemExpose(false, firstExposedPosition + i);
            }
        }
        firstExposedPosition = first;
        if (lastExposedPosition == 0) {
            lastExposedPosition = last;
        }
        if (lastExposedPosition != last && diff < 0) {
            for (int i = 0; i < count; i++) {
                exposeCallback.onItemExpose(false, lastExposedPosition - i);
            }
        }
        lastExposedPosition = last;

        exposeCallback.onItemExpose(true, current);
    }

    /**
     * 获取 LinearLayoutManager 可见范围
     */
    private int[] getVisibleRange(@NonNull LinearLayoutManager llm) {
        int first = llm.findFirstVisibleItemPosition();
        int last = llm.findLastVisibleItemPosition();
        return new int[]{first, last};
    }

    /**
     * 获取 GridLayoutManager 可见范围
     */
    private int[] getVisibleRange(@NonNull GridLayoutManager glm) {
        int first = glm.findFirstVisibleItemPosition();
        int last = glm.findLastVisibleItemPosition();
        return new int[]{first, last};
    }

    /**
     * 获取 StaggeredGridLayoutManager 可见范围
     */
    public static int[] getVisibleRange(@NonNull StaggeredGridLayoutManager slm) {
        // One slot per span, filled with each span's first and last visible positions.
        int[] firstIds = new int[slm.getSpanCount()];
        int[] lastIds = new int[slm.getSpanCount()];

        slm.findFirstVisibleItemPositions(firstIds);
        slm.findLastVisibleItemPositions(lastIds);
        return mergeRange(firstIds, lastIds);
    }

    /**
     * 在所有 first 里面找最小的，在所有 last 里面找最大的，
     * 得到 first 到 last 的连续范围
     */
    public static int[] mergeRange(int[] firstInLastVisible, int[] lastInLastVisible) {

        // Index 0 seeds both results even if negative; later negative firsts are skipped. Example:
        // firsts {-1,4,2} give 2 and lasts {9,-1,11} give 11. An empty array throws.
        int first = firstInLastVisible[0];
        int last = lastInLastVisible[0];

        for (int i = 1; i < firstInLastVisible.length; i++) {
            if (firstInLastVisible[i] >= 0 && (first < 0 || first > firstInLastVisible[i])) {
                first = firstInLastVisible[i];
            }
        }
        for (int i = 1; i < lastInLastVisible.length; i++) {
            if (last < lastInLastVisible[i]) {
                last = lastInLastVisible[i];
            }
        }

        return new int[]{first, last};
    }

    /**
     * isVisible is true for each position in the current range, and false for positions that left
     * at an edge.
     */
    public interface ExposeCallback {

        void onItemExpose(boolean isVisible, int position);
    }
}

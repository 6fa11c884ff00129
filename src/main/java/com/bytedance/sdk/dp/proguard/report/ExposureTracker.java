package com.bytedance.sdk.dp.proguard.report;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.utils.LG;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks which feed items of a list are on screen and for how long. An item counts as shown while
 * at least half of its row is visible; when it stops being shown (scrolled away, the list paused or
 * hidden), the listener gets the item with the times (milliseconds since the epoch) it came into and
 * left the view, unless it was shown for less than the interval. The items are read from the list's
 * adapter by position ({@code getItem(int)}), a list item ({@link AdCardItem}) standing for its
 * feed item; rows of other data are ignored. The tracker starts
 * paused: {@link #resume()} when the list is shown, {@link #pause()} when it is not. It checks on the
 * list's own scrolling and layout, and on {@link #onScroll} when an outer scroller moves the list.
 */
public class ExposureTracker {

    /**
     * Hears each showing of an item.
     */
    public interface ExposureListener {
        void onExposure(FeedItem item, long enterTime, long exitTime);
    }

    private static final String TAG = "ExposureTracker";

    private final Map<FeedItem, Long> shownSince = new IdentityHashMap<>();
    private final Rect rect = new Rect();
    private RecyclerView recyclerView;
    private ExposureListener listener;
    private long interval;
    private boolean paused = true;
    private Method getItem;
    private Class<?> getItemOwner;

    /**
     * The shortest showing that is reported, in milliseconds.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void attach(RecyclerView recyclerView, ExposureListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                check();
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                check();
            }
        });
    }

    public void resume() {
        paused = false;
        check();
    }

    /**
     * Ends every showing now.
     */
    public void pause() {
        paused = true;
        for (FeedItem item : new ArrayList<>(shownSince.keySet())) {
            end(item, System.currentTimeMillis());
        }
    }

    /**
     * The list was moved by an outer scroller.
     */
    public void onScroll(RecyclerView recyclerView, int dx, int dy) {
        check();
    }

    private void check() {
        if (paused || recyclerView == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<FeedItem> visible = new ArrayList<>();
        boolean listShown = recyclerView.isShown();
        for (int i = 0; listShown && i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            Object item = itemAt(recyclerView.getChildAdapterPosition(child));
            if (item instanceof AdCardItem) {
                item = ((AdCardItem) item).getFeed();
            }
            if (item instanceof FeedItem && child.getHeight() > 0 && child.getGlobalVisibleRect(rect)
                    && rect.height() * 2 >= child.getHeight()) {
                visible.add((FeedItem) item);
            }
        }
        for (FeedItem item : new ArrayList<>(shownSince.keySet())) {
            if (!visible.contains(item)) {
                end(item, now);
            }
        }
        for (FeedItem item : visible) {
            if (!shownSince.containsKey(item)) {
                shownSince.put(item, now);
            }
        }
    }

    private void end(FeedItem item, long now) {
        Long since = shownSince.remove(item);
        if (since != null && now - since >= interval && listener != null) {
            listener.onExposure(item, since, now);
        }
    }

    private Object itemAt(int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return null;
        }
        try {
            if (getItemOwner != adapter.getClass()) {
                getItemOwner = adapter.getClass();
                getItem = getItemOwner.getMethod("getItem", int.class);
            }
            return getItem.invoke(adapter, position);
        } catch (Exception e) {
            LG.d(TAG, "no items readable from " + adapter.getClass().getName());
            getItem = null;
            return null;
        }
    }
}

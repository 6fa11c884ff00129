package com.bytedance.sdk.dp.host.core.view.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes a page by a swipe from its left edge: the content view follows the finger to the right;
 * let go past a third of the width (or flung to the right) it slides out and the listeners hear
 * {@link SwipeListener#onFinish()}, otherwise it slides back. With the gesture off the layout
 * leaves every touch to its children. A shadow can be drawn along the content's left edge while
 * it moves.
 */
public class DPSwipeBackLayout extends FrameLayout {

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int SHADOW_WIDTH_DP = 12;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[]{0x40000000, 0x00000000});
    private View contentView;
    private boolean enableGesture = true;
    private boolean enableShadow = true;
    private float scrollPercent;
    private boolean overThreshold;
    private int contentLeft;

    public DPSwipeBackLayout(Context context) {
        this(context, null);
    }

    public DPSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        setWillNotDraw(false);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    /**
     * The view that moves with the swipe; the layout's first child until set.
     */
    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setEnableShadow(boolean enable) {
        this.enableShadow = enable;
        invalidate();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private View content() {
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        return contentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a pointer index out of range after a multi-touch; nothing to intercept
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View view = content();
        if (view != null && contentLeft != 0) {
            // keep a swipe in progress where it was across layouts
            view.offsetLeftAndRight(contentLeft - view.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (enableShadow && child == contentView && scrollPercent > 0
                && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            int width = (int) (SHADOW_WIDTH_DP * getResources().getDisplayMetrics().density);
            shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
            shadow.setAlpha((int) (255 * (1 - scrollPercent)));
            shadow.draw(canvas);
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return enableGesture && child == content() && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            overThreshold = false;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == contentView ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = getWidth() == 0 ? 0 : Math.abs((float) left / getWidth());
            invalidate();
            if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD
                    && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overThreshold = true;
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1f) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onFinish();
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean close = xvel > dragHelper.getMinVelocity() || (xvel >= 0 && scrollPercent > SCROLL_THRESHOLD);
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(DPSwipeBackLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }

    /**
     * What a swipe tells: the page left the screen, the left edge was touched (with the edge
     * flags of {@link ViewDragHelper}), the drag state changed (with how far the content moved,
     * 0 to 1) and the swipe went past the closing threshold.
     */
    public interface SwipeListener {

        void onFinish();

        void onEdgeTouch(int edgeFlag);

        void onScrollStateChange(int state, float scrollPercent);

        void onScrollOverThreshold();
    }
}

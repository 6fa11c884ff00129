/*
 * Lets a horizontal RecyclerView, which must be the first child, be dragged past either end with a
 * rubber-band effect. onLayout records the child's resting bounds. While the list already shows
 * its first or last item, dispatchTouchEvent moves the child sideways by 30% of the drag instead
 * of letting it scroll. Releasing the finger, or touching outside the child's horizontal range,
 * snaps the child back with a 400 ms animation. An optional ScrollListener receives each offset,
 * with animate true on release.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * Desc: over scroll layout
 */

public class DPOverScrollLayout extends LinearLayout {

    public interface ScrollListener {

        /**
         * 横向滚动偏移值
         *
         * @param offset  偏移距离，正数表示向右滚动，负数表示向左滚动
         * @param animate 是否是 Animator UPDATE 滚动
         */
        void onScroll(int offset, boolean animate);
    }

    private ScrollListener scrollListener;

    private RecyclerView recyclerView;
    /**
     * The child's resting bounds, refreshed on every layout. They are the base for shifting the
     * child and the target for spring-back.
     */
    private Rect contentRect = new Rect();
    /**
     * Drag origin for the over-scroll offset. It follows the finger while over-scroll is inactive,
     * so the offset counts only the drag made past the edge.
     */
    private float downX;
    private float initialX;
    private float initialY;
    /**
     * True while the child is displaced from contentRect.
     */
    private boolean isOverScrolled = false;
    /**
     * True when the last move was handed to the list, so the matching up or cancel is handed to it
     * too.
     */
    private boolean isBlockedMove = false;

    public DPOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyleAttr);
    }

    public DPOverScrollLayout(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), 0);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child must also use a LinearLayoutManager, because isAtTop and isAtBottom cast to
        // it.
        recyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(getChildAt(0), RecyclerView.class, "com.byted.dpsdksp");
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        contentRect.set(recyclerView.getLeft(), recyclerView.getTop(),
                recyclerView.getRight(), recyclerView.getBottom());
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = (ScrollListener) ZeusTransformUtils.wrapperContextForParams(listener, ScrollListener.class, "com.byted.dpsdksp");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //数据回到初始位置,动画
        if (event.getX() >= contentRect.right || event.getX() <= contentRect.left) {
            // Touches at or beyond the child's left or right edge are consumed and never reach the
            // list; a displaced child snaps back first.
            if (isOverScrolled) {
                springBack();
            }
            return true;
        }
        switch (event.getAction()) {
            // Falls through into the move branch with dx 0. That makes active false, so the down
            // reaches the list normally.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                initialX = event.getX();
                initialY = event.getY();
            case MotionEvent.ACTION_MOVE:
                // Once horizontal travel since the down exceeds vertical travel, the parent is
                // told not to intercept, which keeps horizontal drags here.
                if (initialX >= 0 && initialY >= 0) {
                    if (Math.abs(event.getX() - initialX) > Math.abs(event.getY() - initialY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                int dx = (int) (event.getX() - downX);
                // A rightward drag (dx > 0) over-scrolls only when the first item is fully shown,
                // and a leftward drag only when the last item is. Otherwise the list scrolls and
                // downX moves with the finger, so a drag that hits an edge mid-gesture starts its
                // offset at 0.
                boolean active = dx > 0 && isAtTop() || dx < 0 && isAtBottom();
                if (!active) {
                    downX = event.getX();
                    isOverScrolled = false;
                    isBlockedMove = true;
                    return super.dispatchTouchEvent(event);
                }

                // The list is sent a cancel in place of this move, so it stops its own scrolling
                // while the layout shifts it.
                cancelEvent(event);

                // 偏移比例
                float ratio = 0.3F;
                // For example, dx = 100 px moves the child 30 px right, and dx = -50 px gives -15
                // px after int truncation.
                int childOffsetX = (int) (dx * ratio);
                // Positions the child directly, without requesting a layout.
                recyclerView.layout(
                        contentRect.left + childOffsetX,
                        contentRect.top,
                        contentRect.right + childOffsetX,
                        contentRect.bottom);
                if (scrollListener != null) {
                    scrollListener.onScroll(childOffsetX, false);
                }
                isOverScrolled = true;
                isBlockedMove = false;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    // Reports the child's current displacement, which is 0 when it was never
                    // shifted.
                    scrollListener.onScroll(recyclerView.getLeft() - contentRect.left, true);
                }
                //数据回到初始位置,动画
                if (isOverScrolled) {
                    springBack();
                }
                // The list gets the up or cancel only if it received the last move; its result is
                // returned. After an over-scroll the event is consumed here.
                if (isBlockedMove && !super.dispatchTouchEvent(event)) {
                    return false;
                } else {
                    return true;
                }
            default:
        }
        // Any other action, such as a second pointer, is consumed without reaching the list.
        return true;
    }

    /**
     * Rewrites the action of the same event object, so the caller's event is now a cancel.
     */
    private void cancelEvent(MotionEvent e) {
        e.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(e);
    }

    /**
     * 数据回到初始位置,动画
     */
    private void springBack() {
        // The animation starts at the current displacement and ends at 0. For example, a child 30
        // px right of its base slides back over 400 ms. The real layout is restored at once, and
        // the animation only changes how the child is drawn.
        TranslateAnimation animation = new TranslateAnimation(recyclerView.getLeft() - contentRect.left, 0, 0, 0);
        animation.setDuration(400);
        recyclerView.startAnimation(animation);
        recyclerView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        isOverScrolled = false;
    }

    /**
     * True when adapter position 0 is the first visible item and its left edge is not left of its
     * margin plus the list's left padding, so the list cannot scroll further toward the start. An
     * empty adapter, or no child views, also counts as at the start.
     */
    private boolean isAtTop() {
        int pos = ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(recyclerView.getLayoutManager(), LinearLayoutManager.class, "com.byted.dpsdksp")).findFirstVisibleItemPosition();
        if (pos == 0 || recyclerView.getAdapter().getItemCount() == 0) {
            boolean r = true;
            if (recyclerView.getChildCount() > 0) {
                View firstChild = recyclerView.getChildAt(0);
                RecyclerView.LayoutParams firstChildMp = (RecyclerView.LayoutParams) ZeusTransformUtils.preCheckCast(firstChild.getLayoutParams(), RecyclerView.LayoutParams.class, "com.byted.dpsdksp");
                r = firstChild.getLeft() >= firstChildMp.leftMargin + recyclerView.getPaddingLeft();
            }
            return r;
        }
        return false;
    }

    /**
     * True when the last visible position is the final item and that view's right edge fits inside
     * the list's width minus right padding and margin. The child index is the visible span clamped
     * to the child count minus one; for example, positions 7 to 9 visible gives index 2. With no
     * child views no view is found and the result is false.
     */
    private boolean isAtBottom() {
        int itemCount = recyclerView.getAdapter().getItemCount();
        boolean r = true;
        int pos = ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(recyclerView.getLayoutManager(), LinearLayoutManager.class, "com.byted.dpsdksp")).findLastVisibleItemPosition();
        if (pos >= itemCount - 1) {
            int lastVisibleIndex = Math.min(pos - ((LinearLayoutManager) ZeusTransformUtils.preCheckCast(recyclerView.getLayoutManager(), LinearLayoutManager.class, "com.byted.dpsdksp")).findFirstVisibleItemPosition(), recyclerView.getChildCount() - 1);
            View lastVisibleView = recyclerView.getChildAt(lastVisibleIndex);
            if (lastVisibleView != null) {
                RecyclerView.LayoutParams lastChildVisibleMp = (RecyclerView.LayoutParams) ZeusTransformUtils.preCheckCast(lastVisibleView.getLayoutParams(), RecyclerView.LayoutParams.class, "com.byted.dpsdksp");
                // Compares in the list's own coordinates, where its width is right minus left.
                r = lastVisibleView.getRight() <= recyclerView.getRight() - recyclerView.getLeft() - recyclerView.getPaddingRight() - lastChildVisibleMp.rightMargin;
            } else {
                return false;
            }
            return r;
        }
        return false;
    }
}

package com.bytedance.sdk.dp.host.core.flexlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a list's items out in rows, left to right, like a flexbox row: with wrapping on
 * ({@link #setFlexWrap(int)} 1) an item that does not fit goes to the next line, with it off every item stays
 * in one line. Each line is placed by the justify rule ({@link #setJustifyContent(int)}: 0 start, 1 end, 2 centre).
 * Items keep their measured size and decoration insets; the list scrolls vertically when the lines
 * are taller than it.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    /** Items go on the next line when the current one is full. */
    public static final int WRAP = 1;
    /** Items stay in one line. */
    public static final int NOWRAP = 0;

    private int flexWrap = NOWRAP;
    private int flexDirection = 0;
    private int justifyContent = 0;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * Sets wrapping: {@link #WRAP} or {@link #NOWRAP}.
     */
    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    /**
     * Sets the main axis; only 0, a row from the start edge, is laid out.
     */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    /**
     * Sets how a line's free space is given out: 0 after the items, 1 before them, 2 half on each
     * side.
     */
    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0 || flexDirection != 0) {
            contentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int available = right - left;
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int top = getPaddingTop();
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            if (flexWrap == WRAP && !line.isEmpty() && lineWidth + width > available) {
                placeLine(line, lineWidth, left, available, top);
                top += lineHeight;
                line.clear();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += width;
            lineHeight = Math.max(lineHeight, height);
        }
        placeLine(line, lineWidth, left, available, top);
        contentHeight = top + lineHeight + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void placeLine(List<View> line, int lineWidth, int left, int available, int top) {
        int free = Math.max(0, available - lineWidth);
        int x = left;
        if (justifyContent == 1) {
            x += free;
        } else if (justifyContent == 2) {
            x += free / 2;
        }
        for (View child : line) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            layoutDecoratedWithMargins(child, x, top, x + width,
                    top + getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin);
            x += width;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}

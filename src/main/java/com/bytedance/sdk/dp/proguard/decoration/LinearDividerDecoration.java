/*
 * Draws straight divider lines between the children of a linearly laid-out RecyclerView,
 * horizontal lines for vertical lists and vertical lines for horizontal ones. getItemOffsets
 * reserves dividerSize after every item, either at the bottom or at the right, and onDraw paints
 * the divider inside that space for each visible child. Optional flags add a line before the first
 * child and after the last, and start and end insets can shorten vertical-list lines. The
 * padding-aware clipping is undone by a canvas save and restore around each pass.
 */
package com.bytedance.sdk.dp.proguard.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration{

    /**
     * Holds the LinearLayoutManager constant; it starts at 0, which is
     * LinearLayoutManager.HORIZONTAL.
     */
    private int orientation;
    private int dividerSize; // 分割线宽度

    private Drawable divider; //分割线，可以自定义颜色
    /**
     * Reused on every draw to avoid allocating bounds for each child.
     */
    private final Rect tempRect = new Rect();

    private boolean drawFirst = false;
    private boolean drawLast = false;
    /**
     * Zero means the parent's own padding is used instead; only vertical lists apply it.
     */
    private int startPadding; //绘制分割线的起始位置
    /**
     * Measured in from the parent's right edge, not as an x coordinate.
     */
    private int endPadding; //绘制分割线的终点位置

    public LinearDividerDecoration(int orientation) {
        setOrientation(orientation);
        // Defaults to a 1-pixel black line.
        dividerSize = 1;
        divider = new ColorDrawable(Color.parseColor("#000000"));
    }

    public LinearDividerDecoration(int orientation,
                                   int dividerSize, int dividerColor){
        // Size here is in pixels with no dp conversion.
        this.dividerSize = dividerSize;
        divider = new ColorDrawable(dividerColor);
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Unknown values are ignored and the previous orientation is kept, so a bad value passed
        // to a constructor leaves the horizontal default.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        this.orientation = orientation;
    }

    public void setDividerColor(int dividerColor) {
        // Replaces the drawable, so the divider is never left null by this setter.
        divider = new ColorDrawable(dividerColor);
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setDrawFirst(boolean draw) {
        drawFirst = draw;
    }

    public void setDrawLast(boolean draw) {
        drawLast = draw;
    }

    public void setStartPadding(int padding) {
        startPadding = padding;
    }

    public void setEndPadding(int padding) {
        endPadding = padding;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no laid-out children to measure, so nothing is drawn.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    //画横向分割线（上下滑动使用）
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // Saves the canvas so the clip below is removed by restore before other decorations draw.
        canvas.save();
        int left;
        int right;

        if (parent.getClipToPadding()) {// 如果recyclerview在padding之内绘制，分割线不能超出padding范围
            left = parent.getPaddingLeft();
            // A non-zero startPadding replaces the parent's left padding as the line start.
            if (startPadding != 0) left = startPadding;
            right = parent.getWidth() - parent.getPaddingRight();
            // With endPadding 16 and width 400, the line ends at x = 384.
            if (endPadding != 0) right = parent.getWidth() - endPadding;
            // The clip uses the computed left and right, so insets also narrow the clip area.
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {// 如果recyclerview在padding之外绘制，分割线横跨整个宽度
            left = 0;
            if (startPadding != 0) left = startPadding;
            right = parent.getWidth();
            if (endPadding != 0) right = parent.getWidth() - endPadding;
        }

        int childCount = parent.getChildCount();
        if (drawFirst) { //第一个item顶部也绘制分割线
            final View child = parent.getChildAt(0);
            parent.getDecoratedBoundsWithMargins(child, tempRect);
            // The first-child line is drawn downward from the top of its decorated bounds, so it
            // lies over the first dividerSize pixels of that area; translation keeps it moving
            // with an animating child.
            final int top = tempRect.top + Math.round(child.getTranslationY());
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        // Dropping the count by one skips the last visible child; with 5 children, lines go under
        // indices 0 to 3, and a single child gets none.
        if (!drawLast) childCount--;
        //在两个item之间来回循环绘制分割线
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i); //取出来的是recyclerview里面的一个个item
            parent.getDecoratedBoundsWithMargins(child, tempRect);
            final int bottom = tempRect.bottom + Math.round(child.getTranslationY()); //获取偏移量
            // The line fills the bottom dividerSize pixels of the decorated bounds, which is the
            // gap reserved by getItemOffsets.
            final int top = bottom - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    //画纵向分割线（左右滑动使用）
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        if (parent.getChildCount() == 0) return;
        canvas.save();
        int top;
        int bottom;

        if (parent.getClipToPadding()) {// 如果recyclerview在padding之内绘制，分割线不能超出padding范围
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            // Here the clip always uses the parent's padding; the start and end insets play no
            // part in horizontal lists.
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {// 如果recyclerview在padding之外绘制，分割线横跨整个高度
            top = 0;
            bottom = parent.getHeight();
        }

        int childCount = parent.getChildCount();
        if (drawFirst) {
            final View child = parent.getChildAt(0);
            // Uses the layout manager's bounds lookup, which gives the same decorated rectangle as
            // in the vertical pass.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);
            final int left = tempRect.left + Math.round(child.getTranslationX());
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        if (!drawLast) childCount--;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i); //取出来的是recyclerview里面的一个个item
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);
            final int right = tempRect.right + Math.round(child.getTranslationX()); //获取偏移量
            // The line fills the rightmost dividerSize pixels of the decorated bounds, matching
            // the right gap from getItemOffsets.
            final int left = right - dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    //在每一个item之间加入偏移量，方便绘制分割线
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No drawable means no space is reserved, keeping layout and drawing in agreement.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item gets the gap, including the last, whether or not drawLast is set.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}

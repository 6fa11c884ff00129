/*
 * Draws a divider grid for grid and staggered-grid RecyclerViews, using a GradientDrawable
 * resource as the paint. getItemOffsets reserves dividerSize on the right and bottom of each item,
 * dropping the bottom gap for items judged to be in the last row and the right gap for items in
 * the last column. onDraw then paints a horizontal strip under every child and a vertical strip to
 * the right of each child. Row and column decisions come from the adapter position and the span
 * count read from the layout manager; with any other layout manager neither test matches, so every
 * item gets both gaps.
 */
package com.bytedance.sdk.dp.proguard.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Shared by both draw passes; bounds are reset before each draw.
     */
    private final GradientDrawable divider;
    /**
     * Stored in pixels after dp conversion.
     */
    private final int dividerSize;

    public GridDividerDecoration(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // A null context falls back to InnerManager's context, and the default thickness is 1dp.
        divider = (GradientDrawable) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getResources(wrappedContext == null ? InnerManager.getContext() : wrappedContext, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_gird_divider, "drawable", "ttdp_gird_divider")), GradientDrawable.class, "com.byted.dpsdksp");
		dividerSize = ScreenUtils.dp2px(1.0F);
	}

    public GridDividerDecoration(Context context, int color, int size) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        divider = (GradientDrawable) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.getResources(wrappedContext == null ? InnerManager.getContext() : wrappedContext, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_gird_divider, "drawable", "ttdp_gird_divider")), GradientDrawable.class, "com.byted.dpsdksp");
		// The color is applied to the drawable obtained from resources, and size is taken in dp.
		divider.setColor(color);
		dividerSize = ScreenUtils.dp2px(size);
    }

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Horizontal strips are painted first, so vertical strips lie on top where they cross.
		drawHorizontalDividers(c, parent);
		drawVerticalDividers(c, parent);
	}

	private int getSpanCount2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Stays -1 for layout managers other than grid or staggered grid; the row and column tests
        // never use it in that case.
        int spanCount = -1;
        if (ZeusTransformUtils.instanceOf(layoutManager, GridLayoutManager.class)) {
            spanCount = ((GridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, GridLayoutManager.class, "com.byted.dpsdksp")).getSpanCount();
        } else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
            spanCount = ((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).getSpanCount();
        }
        return spanCount;
    }

	public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i); //每一个view就是一个item
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ZeusTransformUtils.preCheckCast(child.getLayoutParams(), RecyclerView.LayoutParams.class, "com.byted.dpsdksp");
			// Starts at the child's left edge minus its left margin.
			final int left = child.getLeft()-params.leftMargin-0;
			// Extends dividerSize past the right margin so the strip also fills the corner where
			// the vertical gap to the right crosses it.
			final int right = child.getRight() + params.rightMargin+dividerSize;
			// Starts at the child's bottom plus margin, which is where getItemOffsets puts the
			// bottom gap.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerSize;
			if(divider!=null){
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i); //每一个view就是一个item
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ZeusTransformUtils.preCheckCast(child.getLayoutParams(), RecyclerView.LayoutParams.class, "com.byted.dpsdksp");
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // Sits just right of the child's right margin, inside the right-hand gap.
            final int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            // Items in the last column collapse to zero width, matching the offsets from
            // getItemOffsets; the rest keep a divider dividerSize wide. With span 3, positions 2, 5
            // and 8 do not draw. For other layout managers every item draws.
            if (isLastColumn(parent, parent.getChildAdapterPosition(child), getSpanCount2(parent), parent.getAdapter().getItemCount())) {
                right = left;
            }
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

	private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (ZeusTransformUtils.instanceOf(layoutManager, GridLayoutManager.class)) {
			// For a vertical grid, every position whose next index is a multiple of the span ends
			// a row; with span 4, positions 3 and 7 qualify.
			if (((pos + 1) % spanCount) == 0) {//如果是最后一列，则不需要绘制右边
				return true;
			}
		} else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
			int orientation = ((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
					return true;
				}
			} else {
				// A horizontal staggered grid fills columns top to bottom, so the final column
				// begins at the count rounded down to a multiple of the span; 7 items with span 3
				// give 6, so only position 6 counts.
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
					return true;
			}
		}
		return false;
	}

	/**
	 * Mirrors isLastColumn with the axes swapped, so in a horizontal staggered grid the last row
	 * is every span-th position.
	 */
	private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (ZeusTransformUtils.instanceOf(layoutManager, GridLayoutManager.class)) {
			// Rounds down to the start of the last row: with 7 items and span 3, positions 6 and up
			// count as the last row.
			childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
			if (pos >= childCount)//如果是最后一行，则不需要绘制底部
				return true;
		} else if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
			int orientation = ((StaggeredGridLayoutManager) ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				// With 7 items and span 3 the cut is 6; with 6 items the cut is also 6, so no
				// position qualifies.
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount)//如果是最后一行，则不需要绘制底部
					return true;
			} else {
				// In a horizontal staggered grid each column holds one span's worth of items, so
				// every span-th position sits on the bottom row.
				if ((pos + 1) % spanCount == 0) {//如果是最后一行，则不需要绘制底部
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		final int spanCount = getSpanCount2(parent);
        final int childCount = parent.getAdapter().getItemCount();
		// The last-row test runs first, so an item in both the last row and the last column keeps
		// its right gap. With 7 items and span 3, position 6 gets right only, position 5 gets
		// bottom only and position 4 gets both.
		if (isLastRow(parent, itemPosition, spanCount, childCount)) {
			outRect.set(0, 0, dividerSize, 0);
		} else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
			outRect.set(0, 0, 0, dividerSize);
		} else {
			outRect.set(0, 0, dividerSize, dividerSize);
		}
	}
}

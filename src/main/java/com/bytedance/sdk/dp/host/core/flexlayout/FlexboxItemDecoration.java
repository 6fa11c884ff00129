package com.bytedance.sdk.dp.host.core.flexlayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spacing between the items of a {@link FlexboxLayoutManager} list: each item gets a gap of 8 dp
 * on its right and bottom, so labels in a row and rows in the list stand apart.
 */
public class FlexboxItemDecoration extends RecyclerView.ItemDecoration {

    private final int gap;

    public FlexboxItemDecoration(Context context) {
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, gap, gap);
    }
}

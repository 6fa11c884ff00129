/*
 * Gives a frame layout a height derived from its width at a 375:211 ratio, or the screen height
 * when the full-width flag is set. An invisible match-parent placeholder is the first child and is
 * measured first, so its measured width is the width the parent offers. The computed height then
 * replaces the parent's height in the normal frame layout measure.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DPDetailVideoLayout extends FrameLayout {

    private boolean fullWidth = false;
    private View placeholderView;

    public DPDetailVideoLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        addPlaceholder((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void addPlaceholder(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        placeholderView = new View(context);
        placeholderView.setVisibility(View.INVISIBLE);
        // Index 0 keeps the placeholder behind every child added later.
        addView(placeholderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(placeholderView, widthMeasureSpec, heightMeasureSpec);
        // Height follows a 375:211 ratio of the measured width unless the flag is set
        int height = Math.round(placeholderView.getMeasuredWidth() * 211F / 375F);
        // For example, a measured width of 1080 gives round(607.68) = 608. The parent's height
        // mode is kept and paired with the new size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fullWidth ? ScreenUtils.getScreenHeight(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")) : height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        requestLayout();
    }
}

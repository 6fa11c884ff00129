/*
 * Clips the children of a frame layout to a rounded rectangle that sits inside the padding. Corner
 * radii come from a styled attribute at construction or from either setRadius overload, and are
 * stored in an eight-value array. Each size change turns them into a path, and drawChild clips
 * every child draw to that path.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

import java.util.Arrays;

public class DPCornerFrameLayout extends FrameLayout {
    /**
     * Holds an x and y radius for each corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects.
     */
    private float[] radii = new float[8];
    private Path path = new Path();

    public DPCornerFrameLayout(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), 0);
    }

    public DPCornerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyle);
        TypedArray a = ((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp")).obtainStyledAttributes((AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), R.styleable.DPCornerFrameLayout, defStyle, 0);
        // A missing attribute yields 0, which gives square corners; a value of 12px fills all
        // eight entries with 12.
        final int radius = a.getDimensionPixelSize(ZeusTransformUtils.mapRes(R.styleable.DPCornerFrameLayout_ttdp_corner_frame_radius, "styleable", "DPCornerFrameLayout_ttdp_corner_frame_radius"), 0);
        a.recycle();
        Arrays.fill(radii, radius);
    }

    public void setRadius(float[] radius) {
        // The array is stored as given and must hold at least eight values for addRoundRect.
        radii = radius;
        requestLayout();
    }

    public void setRadius(int radius) {
        Arrays.fill(radii, radius);
        requestLayout();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = getPaddingTop();
        rectF.right = w - getPaddingRight();
        rectF.bottom = h - getPaddingBottom();
        // The path is reset first so the new rectangle replaces the old contour instead of adding
        // a second one.
        path.reset();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The clip is applied per child, so the layout's own background outside the path is still
        // drawn.
        canvas.clipPath(path);
        return super.drawChild(canvas, child, drawingTime);
    }
}

/*
 * Shows an image on a circular background that the view owns as a ShapeDrawable. The oval's paint
 * starts white, and setBackgroundColor recolours that paint instead of replacing the background,
 * so the circle shape stays.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;

/**
 * Image view on a filled circle, the disc the refresh arrow spins on. {@link #setBackgroundColor}
 * colours the circle.
 */
public class DPRCircleView extends ImageView {

    /**
     * An oval filling the view bounds, round only when width equals height.
     */
    private final ShapeDrawable circle = new ShapeDrawable(new OvalShape());

    public DPRCircleView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPRCircleView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        circle.getPaint().setColor(Color.WHITE);
        setBackground(circle);
    }

    @Override
    public void setBackgroundColor(int color) {
        circle.getPaint().setColor(color);
        // Redraws so the new paint colour shows.
        invalidate();
    }
}

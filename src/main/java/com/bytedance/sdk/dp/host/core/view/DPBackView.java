/*
 * Draws a left-pointing chevron as one stroked path whose color and stroke width can be changed at
 * runtime, and each change triggers a redraw.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/*
    返回按钮
 */
public class DPBackView extends View {

    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * The stroke width also sets the corner rounding radius, which is half of it, and the inset of
     * the path from the edges.
     */
    private int lineWidth = ScreenUtils.dp2px(2);

    public DPBackView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

        setupPaint(context);
    }

    private void setupPaint(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#E6FFFFFF"));
        paint.setStrokeWidth(lineWidth);
        paint.setPathEffect(new CornerPathEffect(lineWidth / 2.0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        path.reset();
        // The three points are inset by lineWidth from the padding so the stroke, which spreads
        // half its width to each side, stays inside the view. For a 48x48 view with no padding and
        // width 4, the path runs (24,4), (4,24), (24,44).
        path.moveTo(w / 2.0f, getPaddingTop() + lineWidth);
        path.lineTo(getPaddingLeft() + lineWidth, h / 2.0f);
        path.lineTo(w / 2.0f, h - getPaddingBottom() - lineWidth);
        canvas.drawPath(path, paint);
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
        // Rebuilt here because the corner radius comes from the width; a width of 6 gives a radius
        // of 3.0.
        paint.setPathEffect(new CornerPathEffect(this.lineWidth / 2.0f));
        postInvalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }
}

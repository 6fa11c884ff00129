/*
 * Adds a clip reveal to the outside-touch layout. While enabled, both draw and dispatchDraw clip
 * the canvas to a horizontal band whose edge is drawingClip, showing content above that edge, or
 * below it when fromBottomToTop is set. The setters do not invalidate, so a caller stepping
 * setDrawingClip must also request a redraw for each step to appear.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPNewDPDislikeRelativeLayout extends DPDislikeRelativeLayout {
    private int drawingClip;
    private boolean fromBottomToTop;
    private boolean clipAnimationEnabled = false;

    public DPNewDPDislikeRelativeLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!clipAnimationEnabled) {
            super.dispatchDraw(canvas);
            return;
        }
        // Example: with height 400 and drawingClip 100, rows 100..400 are drawn from bottom to
        // top; otherwise only rows 0..100 are drawn.
        if (fromBottomToTop) {
            canvas.clipRect(0, drawingClip, getWidth(), getHeight());
        } else {
            canvas.clipRect(0, 0, getWidth(), drawingClip);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipAnimationEnabled) {
            super.draw(canvas);
            return;
        }
        if (fromBottomToTop) {
            canvas.clipRect(0, drawingClip, getWidth(), getHeight());
        } else {
            canvas.clipRect(0, 0, getWidth(), drawingClip);
        }
        super.draw(canvas);
    }

    public void setFromBottomToTop(boolean fromBottomToTop) {
        this.fromBottomToTop = fromBottomToTop;
    }

    public void setDrawingClip(int drawingClip) {
        this.drawingClip = drawingClip;
    }

    public void setClipAnimationEnable(boolean b) {
        this.clipAnimationEnabled = b;
    }
}

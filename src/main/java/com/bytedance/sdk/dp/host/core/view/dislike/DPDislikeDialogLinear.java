/*
 * Lays out children linearly and reports touches that start outside one chosen child view.
 * onTouchEvent tests each ACTION_DOWN against the on-screen bounds of listenerView through
 * isPointInView. On a miss it calls the OutsideTouchListener and consumes the event; otherwise
 * normal LinearLayout handling runs. Detection needs both setListener and setListenerView to have
 * been called.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPDislikeDialogLinear extends LinearLayout {
    OutsideTouchListener listener;
    View listenerView;
    /**
     * Reused for every hit test so a touch allocates no new rectangle; it holds the bounds from
     * the last test.
     */
    RectF touchBounds;

    public DPDislikeDialogLinear(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), 0);
    }

    public DPDislikeDialogLinear(Context context, AttributeSet attrs, int defStyle) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyle);
        this.touchBounds = new RectF();
    }

    public void setListener(OutsideTouchListener listener) {
        this.listener = (OutsideTouchListener) ZeusTransformUtils.wrapperContextForParams(listener, OutsideTouchListener.class, "com.byted.dpsdksp");
    }

    public void setListenerView(View listenerView) {
        this.listenerView = listenerView;
    }

    /**
     * Both sides are in screen coordinates: the view's top-left from getLocationOnScreen plus its
     * size, against the event's raw position. Example: a view at (100,200) sized 50x40 covers
     * 100..150 by 200..240, so a raw touch at (160,220) is outside.
     */
    public boolean isPointInView(View v, MotionEvent event) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        this.touchBounds.set(((float) location[0]), (float) location[1], (float) (location[0] + v.getWidth()), (float) (location[1] + v.getHeight()));
        return this.touchBounds.contains(event.getRawX(), event.getRawY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean goOn = true;
        // Only the down event is tested; later moves and ups of the same gesture go to
        // super.onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null && listenerView != null && !isPointInView(listenerView, event)) {
            listener.onOutsideTouch();
            goOn = false;
        }
        if (goOn) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public interface OutsideTouchListener {
        void onOutsideTouch();
    }
}

/*
 * Intercepts any touch that lands outside a single target child and reports it through
 * OutsideTouchCallback. onInterceptTouchEvent maps the touch into the target's local coordinates
 * with isHitTarget. A miss fires the callback and takes the event away from the children, while a
 * hit leaves it to them.
 */
package com.bytedance.sdk.dp.host.core.view.dislike;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPDislikeRelativeLayout extends RelativeLayout {
    View targetView;
    int[] targetLocation = new int[2];
    int[] screenLocation = new int[2];
    Rect hitRect = new Rect();
    OutsideTouchCallback callback;

    public DPDislikeRelativeLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    public void setCallback(OutsideTouchCallback callback) {
        this.callback = (OutsideTouchCallback) ZeusTransformUtils.wrapperContextForParams(callback, OutsideTouchCallback.class, "com.byted.dpsdksp");
    }

    /**
     * A null argument is ignored, so an earlier target stays in place.
     */
    public void setTargetView(View targetView) {
        if (targetView != null) {
            this.targetView = targetView;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // With no target set, isHitTarget returns false, so every touch counts as outside. Each
        // action of a gesture is tested, not only the down.
        if (hitRect == null || !isHitTarget(x, y, targetView)) {
            if (callback != null) {
                callback.call();
            }
            return true;
        }
        return false;
    }


    private boolean isHitTarget(int x, int y, View v) {
        if (v == null) {
            return false;
        }
        getLocationOnScreen(screenLocation);
        v.getLocationOnScreen(targetLocation);
        // The target's offset inside this layout is the difference of the two screen positions.
        // Example: layout at (0,100) and target at (20,160) give l=20, t=60, so touch (30,70) maps
        // to (10,10), inside a target of at least 11x11.
        int l = targetLocation[0] - screenLocation[0];
        int t = targetLocation[1] - screenLocation[1];
        int fx = x - l;
        int fy = y - t;
        hitRect.set(0, 0, v.getWidth(), v.getHeight());
        return hitRect.contains(fx, fy);
    }

    public interface OutsideTouchCallback {
        void call();
    }
}

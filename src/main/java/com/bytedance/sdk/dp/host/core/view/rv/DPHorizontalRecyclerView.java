/*
 * A RecyclerView that stops its parent from intercepting touches while a gesture is mostly
 * horizontal, and lets the parent take over once vertical movement dominates. The constructor
 * passes its context and attributes through ZeusTransformUtils before handing them to super. An
 * IllegalArgumentException raised during touch dispatch is logged, and the event is then reported
 * as not handled.
 */
package com.bytedance.sdk.dp.host.core.view.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.LG;

public class DPHorizontalRecyclerView extends RecyclerView {

    /**
     * Position of the last ACTION_DOWN in view-local pixels, truncated to int; each MOVE delta is
     * measured from here, not from the previous move.
     */
    private int lastX;
    private int lastY;

    public DPHorizontalRecyclerView(Context context, AttributeSet attr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attr, AttributeSet.class, "com.byted.dpsdksp"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (ev.getX() - lastX);
                int deltaY = (int) (ev.getY() - lastY);
                // Example: down at (100,100), move to (110,130) gives |10| < |30|, so the parent
                // may intercept for a vertical scroll; an equal delta keeps the parent blocked.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LG.e("DPHorizontalRecyclerView", "dispatchTouchEvent error ", e);
        }
        return false;
    }
}

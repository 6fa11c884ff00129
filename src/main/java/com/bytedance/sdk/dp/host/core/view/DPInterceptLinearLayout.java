package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical container that takes a downward drag away from its children when its listener says
 * so (e.g. a list already at its top), and leaves the drag unhandled so that the window (a dialog's
 * onTouchEvent) gets it; taps and other moves reach the children as usual.
 */
public class DPInterceptLinearLayout extends LinearLayout {

    private final int touchSlop;
    private OnInterceptListener interceptListener;
    private float downY;

    public DPInterceptLinearLayout(Context context) {
        this(context, null);
    }

    public DPInterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && interceptListener != null && interceptListener.shouldIntercept()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag taken from the children is not handled here: it goes on to the window.
        return false;
    }

    /**
     * Asked on a downward drag whether to take it from the children.
     */
    public interface OnInterceptListener {
        boolean shouldIntercept();
    }
}

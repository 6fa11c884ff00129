/*
 * Refresh layout subclass that watches touches without changing interception. It tells a
 * SlideListener when a finished vertical swipe went past the refresh or load-more height.
 * onInterceptTouchEvent records the start point on ACTION_DOWN and checks the swipe on ACTION_UP
 * or ACTION_CANCEL, using the parent's drag rate and mid heights. It always returns the parent's
 * result.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.pangle.transform.ZeusTransformUtils;

public class DPRefreshLayout2 extends DPRefreshLayout {

    private SlideListener slideListener;
    private boolean dragging = false;
    private float downY;

    public DPRefreshLayout2(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = (SlideListener) ZeusTransformUtils.wrapperContextForParams(slideListener,
                SlideListener.class, "com.byted.dpsdksp");
    }

    /**
     * 手指抬起时，若拖动距离超过刷新/加载阈值则通知监听
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A positive value means the finger moved down and counts toward refresh; a
                // negative value means up and counts toward load more. Zero fires neither.
                float moveDistance = event.getY() - downY;
                if (moveDistance > 0) {
                    if (dragging) {
                        // Scaled as the layout scales drags: a 300 px swipe at rate 0.5 counts as
                        // 150 px against getRefreshMidHeight.
                        float dragY = moveDistance * getDragRate();
                        if (dragY > getRefreshMidHeight() && slideListener != null) {
                            slideListener.onRefresh();
                        }
                    }
                } else if (moveDistance < 0) {
                    if (dragging) {
                        // Negated so the upward distance is positive before it is compared with
                        // getLoadMidHeight.
                        float dragY = -moveDistance * getDragRate();
                        if (dragY > getLoadMidHeight() && slideListener != null) {
                            slideListener.onLoadMore();
                        }
                    }
                }

                // Reset so that a later UP or CANCEL without a new DOWN cannot fire the listener
                // again.
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Both callbacks run inside onInterceptTouchEvent, before the parent handles the same event.
     */
    public interface SlideListener {

        void onRefresh();

        void onLoadMore();
    }
}

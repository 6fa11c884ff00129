/*
 * Lets the user drag the first child down to dismiss it, but only while the comment web view is
 * scrolled to its top. ViewDragHelper drives the gesture: touch events are routed to it, and a
 * release either slides the child off the bottom or springs it back to where it started.
 * computeScroll steps that slide and fires OnSlideOutListener once a dismiss slide ends.
 * onFinishInflate has to run before any touch, since it fills contentView and webView.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.web.DPWebView;

public class DPDrawDragView extends FrameLayout {

    private ViewDragHelper dragHelper;
    private View contentView;
    private DPWebView webView;
    /**
     * Top of contentView when it was captured; both the dismiss distance and the spring-back
     * target are measured from it.
     */
    private int initialTop;
    private OnSlideOutListener listener;
    /**
     * Replaced on every layout by one third of the content's height, so 500 only holds until the
     * first layout.
     */
    private int dismissThreshold = 500; // 关闭阀值，当移动> 此值松手后会消失

    /**
     * Set when a release chooses to dismiss; computeScroll reads it after the slide settles to
     * decide whether to fire the listener, and clears it so the callback fires once.
     */
    private boolean dismissing = false;

    public DPDrawDragView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initDragHelper();
    }

    public void setListener(OnSlideOutListener listener) {
        this.listener = (OnSlideOutListener) ZeusTransformUtils.wrapperContextForParams(listener, OnSlideOutListener.class, "com.byted.dpsdksp");
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Capture is started by hand with captureChildView, so the drag always moves
                // contentView whichever child was touched; returning false stops the helper from
                // capturing the touched child itself. If the web view can still scroll upward
                // (-1), the touch is left to it.
                if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                    // 只有 web 内容不能上滑时才允许拖动
                    if (!webView.canScrollVertically(-1)) {
                        dismissing = false;
                        dragHelper.captureChildView(contentView, pointerId);
                    }
                }
                return false;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (capturedChild == contentView) {
                    initialTop = contentView.getTop();
                }
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps top between 0 and the container height: with a height of 1600, a drag to
                // 1700 stops at 1600 and a drag to -50 stops at 0.
                if (top > getMeasuredHeight()) {
                    top = getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == contentView) {
                    // Example: with a content height of 1200 the threshold is 400, so a release
                    // 450 px below initialTop, or a downward fling faster than 800 px/s,
                    // dismisses; a slow release at 300 px springs back.
                    if (contentView.getTop() - initialTop > dismissThreshold || yvel > 800) {
                        // 移动距离大于阀值或速度较大
                        dismissing = true;
                        dragHelper.smoothSlideViewTo(contentView, contentView.getLeft(), getMeasuredHeight());
                    } else {
                        // 回弹到起始位置
                        dragHelper.smoothSlideViewTo(contentView, contentView.getLeft(), initialTop);
                    }
                    // Starts the frame loop in which computeScroll advances the slide.
                    ViewCompat.postInvalidateOnAnimation(DPDrawDragView.this);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        webView = (DPWebView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(
                        com.bytedance.sdk.dp.proguard.res.R.id.ttdp_draw_comment_web,
                        "id",
                        "ttdp_draw_comment_web")),
                DPWebView.class,
                "com.byted.dpsdksp");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on each layout so the dismiss distance follows the content's size.
        dismissThreshold = contentView.getMeasuredHeight() / 3;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the slide is still moving, so another frame is
        // posted; once it stops, a pending dismiss is reported.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (dismissing && listener != null) {
            // 结束且被移出，回调
            dismissing = false;
            listener.onSlideOut();
        }
    }

    public interface OnSlideOutListener {
        void onSlideOut();
    }
}

package com.bytedance.sdk.dp.host.core.view.like;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells taps on a {@link DPLikeAnimLayout} apart: a tap that no second tap follows within the
 * double-tap time is a single tap ({@link DPLikeAnimLayout.LikeListener#onDismiss()}); a tap close
 * to the one before it, within that time, is a like: a heart shows where it landed and the
 * listener hears {@link DPLikeAnimLayout.LikeListener#onLike()} (each further quick tap adds a
 * heart and another like).
 */
class LikeTouchHandler {

    private final DPLikeAnimLayout layout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private final int doubleTapSlop;
    private DPLikeAnimLayout.LikeListener listener;
    private long lastTapTime = -1;
    private float lastX;
    private float lastY;
    private boolean inBurst;

    private final Runnable singleTap = new Runnable() {
        @Override
        public void run() {
            if (!inBurst && listener != null) {
                listener.onDismiss();
            }
            inBurst = false;
            lastTapTime = -1;
        }
    };

    LikeTouchHandler(Context context, DPLikeAnimLayout layout) {
        this.layout = layout;
        this.doubleTapSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
    }

    void setListener(DPLikeAnimLayout.LikeListener listener) {
        this.listener = listener;
    }

    boolean handleTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        long now = event.getEventTime();
        float x = event.getX();
        float y = event.getY();
        boolean quick = lastTapTime >= 0 && now - lastTapTime <= doubleTapTimeout
                && Math.abs(x - lastX) <= doubleTapSlop && Math.abs(y - lastY) <= doubleTapSlop;
        handler.removeCallbacks(singleTap);
        if (quick) {
            inBurst = true;
            layout.showLikeAt(x, y);
            if (listener != null) {
                listener.onLike();
            }
        }
        lastTapTime = now;
        lastX = x;
        lastY = y;
        handler.postDelayed(singleTap, doubleTapTimeout);
        return true;
    }

    void release() {
        handler.removeCallbacks(singleTap);
        listener = null;
    }
}

package com.bytedance.sdk.dp.host.core.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.helper.GuideStore;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * The swipe guide of the video feed: a hand moving up over the first video with "swipe up for
 * more". It is shown once (the guide store records it), ends on a tap or, when shown with
 * autoHide, after {@link #AUTO_HIDE_MS}, and tells its listener when it ends.
 */
public class DPDrawGuideView extends FrameLayout {

    public static final long AUTO_HIDE_MS = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            end();
        }
    };
    private final View handView;
    private ObjectAnimator handAnimator;
    private GuideListener listener;
    private boolean ended;

    public DPDrawGuideView(Context context) {
        super(context);
        ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_view_draw_guide,
                "layout", "ttdp_view_draw_guide"), this, true, "com.byted.dpsdksp");
        handView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_guide_hand, "id", "ttdp_draw_guide_hand"));
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the guide over the parent and records it as shown; with autoHide it ends by itself.
     */
    public void show(boolean autoHide, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GuideStore.getInstance().setDrawGuideShown();
        ended = false;
        if (handAnimator != null) {
            handAnimator.cancel();
        }
        handAnimator = ObjectAnimator.ofFloat(handView, "translationY", 0, -ScreenUtils.dp2px(80));
        handAnimator.setDuration(1000);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.start();
        if (autoHide) {
            handler.postDelayed(endTask, AUTO_HIDE_MS);
        }
    }

    /**
     * Takes the guide away and tells the listener, once.
     */
    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(endTask);
        if (handAnimator != null) {
            handAnimator.cancel();
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onGuideEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            end();
        }
        return true;
    }

    /**
     * Told when the guide ends.
     */
    public interface GuideListener {
        void onGuideEnd();
    }
}

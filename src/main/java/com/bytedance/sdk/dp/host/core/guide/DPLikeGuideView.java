package com.bytedance.sdk.dp.host.core.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * The like guide: a hint over the feed that a double tap likes the video. {@link #show()} adds it
 * to the parent view for the duration set (or until tapped), then it takes itself away.
 */
public class DPLikeGuideView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private long duration = 2000L;
    private ViewGroup parentView;

    public DPLikeGuideView(Context context) {
        super(context);
        ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_view_like_guide,
                "layout", "ttdp_view_like_guide"), this, true, "com.byted.dpsdksp");
        setVisibility(GONE);
    }

    /**
     * How long the hint stays (ms).
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Puts the hint over the parent view; nothing happens without one.
     */
    public void show() {
        if (parentView == null) {
            return;
        }
        if (getParent() != parentView) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            parentView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, duration);
    }

    /**
     * Takes the hint away.
     */
    public void hide() {
        handler.removeCallbacks(hideTask);
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }
}

/*
 * A loading bar with two lines. show() fades the lower line in over 300 ms. When that fade ends, a
 * listener starts an endless 0–200 value loop that pulses the upper line. hide() fades the whole
 * bar out and then stops the loop. cancelAnimators() detaches the listeners before cancelling, so
 * no end callback chains into another animation. show() creates its animators once and reuses
 * them; hide() builds a new fade each time.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPDrawLineBar extends FrameLayout {
    private View rootView;
    private View lineBelowView;
    private View lineUpView;
    private ValueAnimator loopAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private ObjectAnimator lineBelowAnimator;
    private ObjectAnimator dismissAnimator;

    public DPDrawLineBar(Context context,
                         AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        rootView = inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.layout.ttdp_view_draw_line_bar, "layout", "ttdp_view_draw_line_bar"), this);
        lineUpView = rootView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_linebar_line_up, "id", "ttdp_draw_linebar_line_up"));
        lineBelowView = rootView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_linebar_line_below, "id", "ttdp_draw_linebar_line_below"));
        // Both lines start fully transparent, so nothing shows until show() animates them.
        lineUpView.setAlpha(0);
        lineBelowView.setAlpha(0);
        initUpdateListener();
    }

    private void initUpdateListener() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values 0–100 fade the line in while it widens to 0.8; values 100–200 fade it out
                // while it widens from 0.8 to 1.0. For example, 150 gives alpha 0.5 and scaleX
                // 0.9, and value 0 changes nothing.
                int value = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Integer.class, "com.byted.dpsdksp");
                // first half fades the upper line in while it grows, second half fades it out
                if (value > 0 && value <= 100) {
                    lineUpView.setAlpha(value / 100.0f);
                    lineUpView.setScaleX(0.8f * (value / 100.0f));
                } else if (value > 100 && value <= 200) {
                    lineUpView.setAlpha(1f - (value - 100) / 100.0f);
                    lineUpView.setScaleX(0.8f + 0.2f * ((value - 100) / 100.0f));
                }
            }
        };
    }

    /**
     * Hooks the lower-line fade to the loop, so the pulse starts only after the lower line is
     * fully shown.
     */
    private void attachLoopStarter() {
        if (lineBelowAnimator == null) {
            return;
        }
        // Adds the hook only when no listener is attached, so repeated show() calls don't stack
        // hooks. It also re-adds the hook after cancelAnimators() has cleared the listeners.
        if (lineBelowAnimator.getListeners() == null || lineBelowAnimator.getListeners().isEmpty()) {
            lineBelowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (loopAnimator != null) {
                        if (loopAnimator.getListeners() == null || loopAnimator.getListeners().isEmpty()) {
                            loopAnimator.addUpdateListener(updateListener);
                        }
                        loopAnimator.start();
                    }
                }
            });
        }
    }

    /**
     * 创建动画
     * 执行动画
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        if (loopAnimator == null) {
            loopAnimator = ValueAnimator.ofInt(0, 200);
            loopAnimator.setDuration(600);
            loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loopAnimator.addUpdateListener(updateListener);
        }

        if (lineBelowAnimator == null) {
            lineBelowAnimator = ObjectAnimator.ofFloat(lineBelowView, "alpha", 0, 1);
            lineBelowAnimator.setDuration(300);
            attachLoopStarter();
        }

        // cancel() on an Android animator also fires onAnimationEnd, which makes the bar
        // INVISIBLE. Visibility is therefore restored here before the sequence restarts.
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            dismissAnimator.cancel();
            setVisibility(VISIBLE);
            startLineBelowAnimator();
            return;
        }

        // Starts only when neither stage is running, so calling show() mid-animation does not
        // restart the sequence.
        if (!lineBelowAnimator.isRunning() && !loopAnimator.isRunning()) {
            startLineBelowAnimator();
        }
    }

    private void startLineBelowAnimator() {
        attachLoopStarter();
        lineBelowAnimator.start();
    }

    public void hide() {
        // Fades the whole bar rather than single lines, over the same 300 ms as the lower line's
        // fade-in.
        dismissAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        dismissAnimator.setDuration(300);
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (loopAnimator != null) {
                    loopAnimator.cancel();
                }
                // Alpha is reset to 1 while the view is hidden, so the next show() is not stuck at
                // alpha 0. INVISIBLE keeps the bar's layout space.
                setAlpha(1);
                setVisibility(INVISIBLE);
            }
        });
        dismissAnimator.start();
    }

    public void cancelAnimators() {
        if (loopAnimator != null) {
            // Listeners are removed before cancel(), because cancel() fires onAnimationEnd.
            // Without this, cancelling the lower-line fade would start the loop, and cancelling
            // the dismiss would hide the view.
            loopAnimator.removeAllUpdateListeners();
            loopAnimator.cancel();
        }

        if (lineBelowAnimator != null) {
            lineBelowAnimator.removeAllListeners();
            lineBelowAnimator.cancel();
        }

        if (dismissAnimator != null) {
            dismissAnimator.removeAllListeners();
            dismissAnimator.cancel();
        }
    }
}

/*
 * Shows a loading shimmer: a bitmap sweeps left to right across this TextView, over and over. A
 * single ValueAnimator, created on first start and reused after that, produces a value from 0 to
 * 1. The shared update listener stores that value in progress and posts a redraw. drawFrame then
 * scales the bitmap to the view height and places it by progress. Visibility changes start or stop
 * the sweep, window detach cancels it, and attach restarts it.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPLoadingView extends TextView {

    private Paint paint;
    private Bitmap bitmap;
    private Matrix matrix;
    private ValueAnimator animator;
    private float progress = 0;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                // If the cast fails, the error is swallowed and progress keeps its last value, but
                // a redraw is still posted.
                progress = (Float) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Float.class, "com.byted.dpsdksp");
            } catch (Throwable e) {
                // ignore
            }
            postInvalidate();
        }
    };

    public DPLoadingView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        init(context);
    }

    private void init(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
        bitmap = BitmapFactory.decodeResource(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.drawable.ttdp_loading_light, "drawable", "ttdp_loading_light"));
        // The sweep starts as soon as the view is built, before it is attached.
        start();
    }

    public void stop() {
        progress = 0;
        // Ends the animator only if it was started and is still running; a null or idle animator
        // is left alone.
        if (animator != null && animator.isStarted() && animator.isRunning()) {
            animator.end();
        }
    }

    public void start() {
        progress = 0;
        // Created only once: a 1200 ms linear sweep from 0 to 1 that restarts forever.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
        }
        // Removing listeners first means repeated start calls leave exactly one copy of
        // updateListener registered.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, such as INVISIBLE or GONE, stops the sweep.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(updateListener);
            // The isStarted check keeps an animator that is already started from being restarted
            // from zero.
            if (getVisibility() == VISIBLE && !animator.isStarted()) {
                animator.start();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // The animator is cancelled and no longer redraws this view. Attaching again
            // re-adds the listener and restarts it when visible.
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing errors are swallowed, such as a null bitmap when decoding fails, so the view
        // simply draws nothing.
        try {
            drawFrame(canvas);
        } catch (Throwable e) {
            // ignore
        }
    }

    private void drawFrame(Canvas canvas) {
        matrix.reset();
        float bitmapWidth = Float.valueOf(bitmap.getWidth());
        float bitmapHeight = Float.valueOf(bitmap.getHeight());
        // Guards the division below against a zero-height bitmap.
        if (bitmapHeight == 0) {
            bitmapHeight = 1;
        }
        float ratio = getMeasuredHeight() / bitmapHeight;
        int mWidth = Float.valueOf(bitmapWidth * ratio).intValue();
        matrix.postScale(ratio, ratio);
        // Moves the scaled bitmap from just off the left edge to just off the right edge. Example:
        // a height of 40 and a 20x10 bitmap give ratio 4 and mWidth 80; with width 300, progress 0
        // gives x = -80 and progress 1 gives x = -80 + 380 = 300.
        matrix.postTranslate(-mWidth + (mWidth + getMeasuredWidth()) * progress, 0);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}

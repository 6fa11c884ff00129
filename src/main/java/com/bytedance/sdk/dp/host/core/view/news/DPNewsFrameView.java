/*
 * Draws a small outlined four-point shape at a fixed 25 x 17 dp, with corners that slide according
 * to a progress value. The stroke is 8 px and its color is the theme color from PersonalSetting.
 * The ObjectAnimator reaches setProgress through the property name "progress", and each call
 * invalidates the view so drawFrame recomputes the corners. startAnimation sweeps progress from 0
 * to 1. Detaching the view cancels the animator.
 */
package com.bytedance.sdk.dp.host.core.view.news;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * 刷新进度框
 */
public class DPNewsFrameView extends View {

    private Paint paint;

    /**
     * Intended range is 0 to 1. At or below 0.5 the right-edge corners move; above 0.5 the
     * left-edge corners move.
     */
    private float progress;

    /**
     * The corner objects and the path are allocated once and reset on each draw.
     */
    private Point leftTopPoint;
    private Point leftBottomPoint;
    private Point rightBottomPoint;
    private Point rightTopPoint;

    private Path path;

    private ObjectAnimator animator;

    public DPNewsFrameView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        // getContext() is the wrapped context handed to super
        initView(getContext());
    }

    private void initView(Context context) {
        ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftTopPoint = new Point(0, 0);
        leftBottomPoint = new Point(0, 0);
        rightBottomPoint = new Point(0, 0);
        rightTopPoint = new Point(0, 0);
        path = new Path();

        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        // Color.parseColor throws IllegalArgumentException if the theme color string cannot be
        // parsed.
        paint.setColor(Color.parseColor(PersonalSetting.getInstance().getThemeColor()));
    }

    public float getProgress() {
        return progress;
    }

    /**
     * This setter is what the animator invokes by the property name "progress". invalidate()
     * schedules onDraw to redraw with the new value.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the animator from calling setProgress on a view that is no
        // longer in a window.
        cancelAnimation();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the size is always 25 x 17 dp whatever the parent
        // allows.
        setMeasuredDimension(ScreenUtils.dp2px(25), ScreenUtils.dp2px(17));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example with height 51: at progress 0.25 the right points get y 24 and 24, and at 0.5
        // they get 48 and 0. At 0.75 the left points get y 27 and 27, and at 1.0 they get 51 and
        // 3.
        if (progress > 0.5) {
            leftTopPoint.set(0, (int) (3 + (height - 3) / 0.5 * (progress - 0.5)));
            leftBottomPoint.set(0, (int) (height - (height - 3) / 0.5 * (progress - 0.5)));
            rightBottomPoint.set(width, height - 3);
            rightTopPoint.set(width, 0);
        } else {
            leftTopPoint.set(0, 3);
            leftBottomPoint.set(0, height);
            rightBottomPoint.set(width, (int) (0 + (height - 3) / 0.5 * progress));
            rightTopPoint.set(width, (int) ((height - 3) - (height - 3) / 0.5 * progress));
        }
        path.reset();
        path.moveTo(leftTopPoint.x, leftTopPoint.y);
        path.lineTo(leftBottomPoint.x, leftBottomPoint.y);
        path.lineTo(rightTopPoint.x, rightTopPoint.y);
        path.lineTo(rightBottomPoint.x, rightBottomPoint.y);
        path.lineTo(leftTopPoint.x, leftTopPoint.y);
        // Clipping to the path before stroking removes the part of the centered 8 px stroke that
        // lies outside the path.
        canvas.clipPath(path);
        canvas.drawPath(path, paint);
    }

    public void startAnimation() {
        if (animator == null) {
            // The animator is created once and reused. Repeat count and duration are reapplied on
            // each start.
            animator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        }
        // A repeat count of 5 means six passes in total, each lasting 600 ms, or 3.6 s overall
        // unless cancelled.
        animator.setRepeatCount(5);
        animator.setDuration(600);
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}

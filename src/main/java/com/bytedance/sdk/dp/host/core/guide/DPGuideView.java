package com.bytedance.sdk.dp.host.core.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * One step of a coach mark: dims the screen except a rounded hole over the builder's highlight
 * (screen coordinates), draws the anchor line from the hole and places the builder's target view
 * (the step's bubble) at the line's end: below the hole when it sits in the upper half of the
 * view, else above. The builder's offsets and height count in steps of 4dp (the gap between the
 * hole and the line, the line's shift sideways and its length); its width carries the anchor
 * line's drawable, as the follow guide passes it. {@link #show()} puts the step up;
 * {@link #dismiss()} takes it off its parent so the next step can reuse the view.
 */
public class DPGuideView extends FrameLayout {

    private static final int STEP_DP = 4;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final RectF hole = new RectF();
    private final ImageView anchorView;
    private GuideBuilder builder;
    private View targetView;

    public DPGuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(Color.parseColor("#B3000000"));
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        anchorView = new ImageView(context);
        anchorView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setGuideBuilder(GuideBuilder builder) {
        this.builder = builder;
    }

    /**
     * Shows the builder's step: the hole, the anchor line and the target view.
     */
    public void show() {
        removeAllViews();
        targetView = builder == null ? null : builder.getTargetView();
        if (builder != null && builder.getWidth() != 0) {
            try {
                anchorView.setImageResource(builder.getWidth());
                addView(anchorView, new LayoutParams(ScreenUtils.dp2px(2), ScreenUtils.dp2px(builder.getHeight() * STEP_DP)));
            } catch (Exception ignore) {
                // not a drawable: the step shows without its line
            }
        }
        if (targetView != null) {
            if (targetView.getParent() instanceof ViewGroup) {
                ((ViewGroup) targetView.getParent()).removeView(targetView);
            }
            addView(targetView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    /**
     * Takes the step off the screen.
     */
    public void dismiss() {
        setVisibility(GONE);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The highlight in this view's coordinates; empty when the builder has none.
     */
    RectF getHole() {
        hole.setEmpty();
        GuideBuilder.GuideHighlight highlight = builder == null ? null : builder.getHighlight();
        if (highlight != null && highlight.getPosition() != null && highlight.getSize() != null) {
            int[] self = new int[2];
            getLocationOnScreen(self);
            float left = highlight.getPosition()[0] - self[0];
            float top = highlight.getPosition()[1] - self[1];
            hole.set(left, top, left + highlight.getSize()[0], top + highlight.getSize()[1]);
        }
        return hole;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF rect = getHole();
        if (rect.isEmpty() || builder == null) {
            return;
        }
        int step = ScreenUtils.dp2px(STEP_DP);
        int width = right - left;
        int height = bottom - top;
        boolean below = rect.centerY() < height / 2f;
        int lineX = (int) rect.centerX() + builder.getLeftOffset() * step;
        int lineLength = anchorView.getParent() == this ? anchorView.getMeasuredHeight() : 0;
        int lineTop = below ? (int) rect.bottom + builder.getTopOffset() * step
                : (int) rect.top - builder.getTopOffset() * step - lineLength;
        if (lineLength > 0) {
            anchorView.layout(lineX - anchorView.getMeasuredWidth() / 2, lineTop,
                    lineX + (anchorView.getMeasuredWidth() + 1) / 2, lineTop + lineLength);
        }
        if (targetView != null && targetView.getParent() == this) {
            int w = targetView.getMeasuredWidth();
            int h = targetView.getMeasuredHeight();
            int x = Math.max(0, Math.min(width - w, lineX - w / 2));
            int y = below ? lineTop + lineLength : lineTop - h;
            y = Math.max(0, Math.min(height - h, y));
            targetView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        RectF rect = getHole();
        if (!rect.isEmpty()) {
            float radius = Math.min(rect.width(), rect.height()) / 2f;
            dimPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        super.onDraw(canvas);
    }
}

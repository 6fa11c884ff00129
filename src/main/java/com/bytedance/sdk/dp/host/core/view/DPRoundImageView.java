/*
 * Clips the image view's drawing to a rounded rectangle whose corner radii live in one array. The
 * setters write the array and call invalidate, and onDraw reads it on the next pass. When no
 * radius is positive, the view draws as a plain ImageView with no clip.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to rounded corners, each corner with its own radius in
 * px (all 0 at first, a plain rectangle).
 */
public class DPRoundImageView extends ImageView {

    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect takes them:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] radii = new float[8];
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public DPRoundImageView(Context context) {
        super(context);
    }

    public DPRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The same radius for all four corners. */
    public void setCornerRadius(float radius) {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
        invalidate();
    }

    public void setCornerTopLeftRadius(int radius) {
        setCorner(0, radius);
    }

    public void setCornerTopRightRadius(int radius) {
        setCorner(1, radius);
    }

    public void setCornerBottomRightRadius(int radius) {
        setCorner(2, radius);
    }

    public void setCornerBottomLeftRadius(int radius) {
        setCorner(3, radius);
    }

    /**
     * Corner 0..3 writes both slots of that corner; e.g. corner 2 (bottom-right) sets radii[4] and
     * radii[5].
     */
    private void setCorner(int corner, float radius) {
        radii[corner * 2] = radius;
        radii[corner * 2 + 1] = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any positive radius makes the clip needed; zero or negative radii count as none.
        boolean round = false;
        for (float r : radii) {
            round |= r > 0;
        }
        if (!round) {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt on each draw from the current size, so resizes and radius changes
        // are honoured.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Restoring to the saved count after drawing keeps the clip from reaching whatever the
        // canvas draws next.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

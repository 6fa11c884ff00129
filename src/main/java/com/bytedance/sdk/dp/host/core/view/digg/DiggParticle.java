package com.bytedance.sdk.dp.host.core.view.digg;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One emoji of a like burst: it flies from the origin along its angle (0 to the right, PI/2
 * straight up) and slows down until it reaches the top of its bounds, growing from half to full
 * size on the way and fading out over the last third of the flight.
 */
public class DiggParticle {

    private final Drawable drawable;
    private final int originX;
    private final int originY;
    private final Rect bounds;
    private final double angle;
    private final Rect rect = new Rect();

    public DiggParticle(Drawable drawable, int originX, int originY, Rect bounds, double angle) {
        this.drawable = drawable;
        this.originX = originX;
        this.originY = originY;
        this.bounds = bounds;
        this.angle = angle;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Where the emoji is drawn at the fraction (0 to 1) of the flight; the centre stays inside
     * the bounds.
     */
    public Rect getRect(float fraction) {
        float eased = 1 - (1 - fraction) * (1 - fraction);
        int distance = Math.max(0, originY - bounds.top);
        int centerX = originX + (int) Math.round(Math.cos(angle) * distance * eased);
        int centerY = originY - (int) Math.round(Math.sin(angle) * distance * eased);
        centerX = Math.max(bounds.left, Math.min(bounds.right, centerX));
        centerY = Math.max(bounds.top, Math.min(bounds.bottom, centerY));
        float scale = 0.5f + 0.5f * eased;
        int halfWidth = (int) (Math.max(1, drawable.getIntrinsicWidth()) * scale / 2);
        int halfHeight = (int) (Math.max(1, drawable.getIntrinsicHeight()) * scale / 2);
        rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        return rect;
    }

    /** Opaque (255) for the first two thirds of the flight, then fading to 0. */
    public int getAlpha(float fraction) {
        if (fraction <= 2f / 3) {
            return 255;
        }
        return Math.max(0, Math.round(255 * (1 - fraction) * 3));
    }
}

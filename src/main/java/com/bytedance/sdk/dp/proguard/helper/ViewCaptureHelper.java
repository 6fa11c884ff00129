package com.bytedance.sdk.dp.proguard.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Draws a view as it shows now into a bitmap of its size.
 */
public class ViewCaptureHelper {

    /** The view's picture; null for a null view, one not laid out yet, or when memory runs out. */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            LG.e("ViewCaptureHelper", "capture failed", e);
            return null;
        }
    }
}

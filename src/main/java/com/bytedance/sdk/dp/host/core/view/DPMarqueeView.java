/*
 * Scrolls one line of text sideways in a loop, drawing enough copies to fill the view width. Each
 * onDraw moves offset by speed in pixels per second times the time since the last frame. It wraps
 * offset modulo the text width and, while state is 0, posts another invalidate, so the redraws
 * keep the motion going. start, pause and reset move state between 0 (running), 1 (paused) and 2
 * (stopped). onMeasure sets the height from the font metrics and picks the direction from the
 * layout direction. Nothing is drawn until setText has been called.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DPMarqueeView extends View {
    private TextPaint paint;
    private float speed = 50;
    private String text;
    private float textWidth;
    private boolean rightToLeft;
    private long lastTime;
    private float offset;
    /**
     * state: 0 滚动中，1 暂停，2 停止
     */
    private int state;

    public DPMarqueeView(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), 0);
    }

    public DPMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"), defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        AttributeSet wrappedAttrs = (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp");
        paint = new TextPaint();
        paint.setAntiAlias(true);

        TypedArray typedArray = wrappedContext.obtainStyledAttributes(wrappedAttrs, R.styleable.DPMarqueeView);
        // Read as a pixel dimension with a default of 50, and used as pixels per second in onDraw.
        speed = typedArray.getDimensionPixelSize(ZeusTransformUtils.mapRes(R.styleable.DPMarqueeView_ttdp_speed, "styleable", "DPMarqueeView_ttdp_speed"), 50);
        int textColor = typedArray.getColor(ZeusTransformUtils.mapRes(R.styleable.DPMarqueeView_ttdp_text_color, "styleable", "DPMarqueeView_ttdp_text_color"), 0xffffffff);
        int textSize = typedArray.getDimensionPixelSize(ZeusTransformUtils.mapRes(R.styleable.DPMarqueeView_ttdp_text_size, "styleable", "DPMarqueeView_ttdp_text_size"), ScreenUtils.dp2px(12));
        int shadowColor = typedArray.getColor(ZeusTransformUtils.mapRes(R.styleable.DPMarqueeView_ttdp_text_shadow, "styleable", "DPMarqueeView_ttdp_text_shadow"), 0xff000000);
        typedArray.recycle();

        paint.setTextSize(textSize);
        paint.setShadowLayer(1, 1, 1, shadowColor);
        paint.setColor(textColor);

        // The view begins stopped, so start() is needed before the text moves.
        state = 2;
    }

    public void setText(String text) {
        // The four trailing spaces are the gap between repeated copies, and they count in
        // textWidth. A null argument becomes the word "null" followed by the gap.
        this.text = text + "    ";
        textWidth = paint.measureText(this.text);
        offset = 0;
        lastTime = 0;
        requestLayout();
    }

    public void setTextSize(int textSize) {
        // The argument is taken in dp and converted to pixels.
        paint.setTextSize(ScreenUtils.dp2px(textSize));
        requestLayout();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also keeps the modulo below from dividing by zero.
        if (TextUtils.isEmpty(text) || textWidth == 0) {
            return;
        }

        long time = SystemClock.uptimeMillis();
        // A lastTime of 0 marks the first frame after setText, reset, or start, and
        // that frame draws without moving. The text only moves while running.
        if (state == 0 && lastTime > 0) {
            // Example: speed 50 and 32 ms since the last frame give d = 1.6 px.
            float d = speed * (time - lastTime) / 1000f;
            offset += d * (rightToLeft ? 1 : -1);
            // Java float % keeps the sign of offset, so offset stays between -textWidth and
            // textWidth. Example: -101 with textWidth 100 becomes -1.
            offset %= textWidth;
        }

        if (state == 0) {
            lastTime = time;
        }

        // Draws copies until the far edge is covered. Example, left to right: offset -30, width
        // 200 and textWidth 100 loop while p < 230, so copies are drawn at x = -30, 70 and 170.
        for (float p = 0; p < getMeasuredWidth() + offset * (rightToLeft ? 1 : -1); p += textWidth) {
            // A baseline of -ascent puts the top of the text at y 0.
            canvas.drawText(text, offset + p * (rightToLeft ? -1 : 1), -paint.ascent(), paint);
        }

        // Only a running marquee schedules the next frame; a paused or stopped one draws once.
        if (state == 0) {
            postInvalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height comes from the font metrics alone; the height spec is ignored.
        int h = (int) (paint.descent() - paint.ascent());
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, h);
        rightToLeft = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public void start() {
        if (state == 0) {
            return;
        }

        // Resuming keeps offset, and clearing lastTime stops the paused time from being counted as
        // one big jump.
        if (state == 1) {
            lastTime = 0;
            state = 0;
            postInvalidate();
        } else if (state == 2) {
            // Starting from stopped begins again at offset 0.
            offset = 0;
            lastTime = 0;
            state = 0;
            postInvalidate();
        }
    }

    public void pause() {
        // Keeps offset, so the text freezes where it is.
        state = 1;
        postInvalidate();
    }

    public void reset() {
        state = 2;
        offset = 0;
        lastTime = 0;
        postInvalidate();
    }
}

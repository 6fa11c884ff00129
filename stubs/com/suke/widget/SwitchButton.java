// Stand-in for outside code: the switch widget library's view (com.suke.widget.SwitchButton), a small
// working replacement.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A two-state switch: a rounded track, green when on and grey when off, with a white knob at the
 * right or left end. A tap flips it. Every change of state, by tap or by {@link #setChecked}, is
 * reported to the listener; setting the state it already has reports nothing.
 */
public class SwitchButton extends View implements Checkable {

    /**
     * Told each time the switch changes state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int COLOR_ON = Color.parseColor("#51D367");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");
    private static final int COLOR_KNOB = Color.WHITE;
    private static final int COLOR_SHADOW = 0x33000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private boolean shadowEffect;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The shadow layer needs software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Whether the knob casts a shadow.
     */
    public void setShadowEffect(boolean shadowEffect) {
        if (this.shadowEffect != shadowEffect) {
            this.shadowEffect = shadowEffect;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (58 * density), widthMeasureSpec);
        int height = resolveSize((int) (36 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float inset = shadowEffect ? 2 * density : 0;
        track.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (track.width() <= 0 || track.height() <= 0) {
            return;
        }
        float radius = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.clearShadowLayer();
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobRadius = radius - 1.5f * density;
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setColor(COLOR_KNOB);
        if (shadowEffect) {
            paint.setShadowLayer(2 * density, 0, density, COLOR_SHADOW);
        }
        canvas.drawCircle(cx, track.centerY(), knobRadius, paint);
        paint.clearShadowLayer();
    }
}

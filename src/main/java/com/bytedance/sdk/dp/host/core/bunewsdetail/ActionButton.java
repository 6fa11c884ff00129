/*
 * Builds the icon and the label in code inside an inner horizontal row that wraps its content and
 * is centred in the frame. The bar therefore decides the size of the button's cell, and the pair
 * stays in its middle.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.utils.ScreenUtils;

/**
 * One button of a detail page's bottom bar (like, favourite, share): an icon with an optional
 * label beside it, centred in the cell the bar gives it.
 */
public class ActionButton extends FrameLayout {

    private final ImageView iconView;
    private final TextView textView;

    public ActionButton(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Wrap content: the icon takes its drawable's own size until setIconSize sets a fixed one.
        content.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setSingleLine(true);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 4dp gap is the label's margin, so a hidden label leaves no gap after the icon.
        textParams.leftMargin = ScreenUtils.dp2px(4);
        content.addView(textView, textParams);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The label; an empty one leaves the icon alone. */
    public void setText(String text) {
        textView.setText(text);
        // TextUtils.isEmpty treats null like an empty string, so both hide the label.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because the constructor added the icon to a LinearLayout with
        // LinearLayout params; setLayoutParams is then needed for the new size to be laid out.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        params.width = width;
        params.height = height;
        iconView.setLayoutParams(params);
    }
}

/*
 * Centered, tappable text view that shows a two-tone failure-and-retry message on a
 * resource-colored background. Everything is set up in the constructor, and the tap action is left
 * to whoever attaches a click listener.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/*
    作者错误页
 */
public class DPAuthorErrorView extends TextView {

    public DPAuthorErrorView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));

        initView();
    }

    private void initView() {
        setTextSize(14);
        setGravity(Gravity.CENTER);
        // Clickable and focusable so that taps register, even though no listener is set here.
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_draw_author_activity_bg, "color", "ttdp_draw_author_activity_bg")));

        SpannableStringBuilder builder = new SpannableStringBuilder("加载失败，点击重试");
        // The span ends follow the nine-character text: 0 to 5 covers the failure message with its
        // comma in translucent white, and 5 to 9 covers the retry prompt in solid white. Changing
        // the text means moving these indices.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#80FFFFFF")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }
}

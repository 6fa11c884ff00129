/*
 * Span that only restyles text, drawing it without underline in ttdp_white_color; its onClick does
 * nothing, so the text it covers stays inert under a link movement method.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

final class PlainTextSpan extends ClickableSpan {
    final Context context;

    PlainTextSpan(Context context) {
        this.context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
    }

    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is resolved through the stored context on each draw, so the span holds that
        // context while it is attached.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color"))); // 设置文本颜色
    }

}

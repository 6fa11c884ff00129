/*
 * Clickable span for the no-more-videos hint: a tap is forwarded to the callback when one was
 * given, and the text is painted without underline in the ttdp_white_color resource color.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

final class NoMoreClickSpan extends ClickableSpan {

    final TextSpanHelper.ClickCallback callback;
    final Context context;

    NoMoreClickSpan(TextSpanHelper.ClickCallback callback, Context context) {
        this.callback = (TextSpanHelper.ClickCallback)
                ZeusTransformUtils.wrapperContextForParams(callback, TextSpanHelper.ClickCallback.class, "com.byted.dpsdksp");
        this.context = (Context)
                ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
    }

    @Override
    public void onClick(View widget) {
        // With a null callback the tap is ignored.
        if (callback != null) {
            callback.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call first applies the default link styling, and the two calls after it then
        // override that styling's underline and color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color"))); // 设置文本颜色
    }
}

/*
 * Clickable span for the clear action in the invalid-video hint: a tap goes to the supplied
 * callback, and the text is drawn without underline in the ttdp_favorite_invalid_clear color.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

final class InvalidClearSpan extends ClickableSpan {

    final TextSpanHelper.ClickCallback callback;
    final Context context;

    InvalidClearSpan(TextSpanHelper.ClickCallback callback, Context context) {
        this.callback = (TextSpanHelper.ClickCallback)
                ZeusTransformUtils.wrapperContextForParams(callback, TextSpanHelper.ClickCallback.class, "com.byted.dpsdksp");
        this.context = (Context)
                ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
    }

    @Override
    public void onClick(View widget) {
        // With a null callback the tap does nothing instead of throwing.
        if (callback != null) {
            callback.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // 去掉下划线
        ds.setUnderlineText(false);
        // The color is read from the plugin resources on every draw pass, so the stored context
        // must stay usable for as long as the span is displayed.
        ds.setColor(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_favorite_invalid_clear, "color",
                        "ttdp_favorite_invalid_clear")));
    }
}

/*
 * Fills a TextView with a formatted hint, part of which can be tapped. Each method loads a string
 * resource through the SDK context and attaches spans that forward taps to the caller's
 * ClickCallback. It then sets LinkMovementMethod, without which the spans would render but never
 * receive taps.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;

public class TextSpanHelper {


    /**
     * count is substituted into ttdp_invalid_video_hint. The clickable range is the first
     * occurrence of the literal click phrase, and the text before it gets a non-clickable styled
     * span, so the formatted string must contain that phrase for the bounds to be valid.
     */
    public static void setInvalidHint(TextView textView, int count, ClickCallback callback) {
        callback = (ClickCallback) ZeusTransformUtils.wrapperContextForParams(callback, ClickCallback.class,
                "com.byted.dpsdksp");
        final Context context = InnerManager.getContext();
        String strTotal = ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                .getString(ZeusTransformUtils.mapRes(R.string.ttdp_invalid_video_hint, "string",
                        "ttdp_invalid_video_hint"), count);
        final SpannableString ss = new SpannableString(strTotal);

        String strClick = "点击清理";
        int startClickIndex = strTotal.indexOf(strClick);
        // Example: a four-character phrase starting at index 10 gives the clickable range 10 to
        // 14, end exclusive.
        int endClickIndex = startClickIndex + strClick.length();
        ss.setSpan(new InvalidClearSpan(callback, context), startClickIndex, endClickIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new PlainTextSpan(context), 0, startClickIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置显示的内容到textview上
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setNoMoreHint(TextView textView, ClickCallback callback) {
        callback = (ClickCallback) ZeusTransformUtils.wrapperContextForParams(callback, ClickCallback.class,
                "com.byted.dpsdksp");
        final Context context = InnerManager.getContext();
        String strTotal = ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                .getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_video_hint2, "string",
                        "ttdp_no_more_video_hint2"));
        final SpannableString ss = new SpannableString(strTotal);

        int endClickIndex = ss.length();
        // The clickable range runs from index 7 to the end of the string, so the resource string
        // must be at least 7 characters long.
        ss.setSpan(new NoMoreClickSpan(callback, context), 7, endClickIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置显示的内容到textview上
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface ClickCallback {
        void onClick(View widget);
    }

}

/*
 * Inflates the error layout into itself, keeps its tip and retry text views, and exposes setters
 * for their text, colours, background and click handler. Both constructors wrap the incoming
 * context, and the attributes, with ZeusTransformUtils before use, so the inflation runs on the
 * wrapped context returned by getContext().
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * Full-size error state: a tip and a retry button over the page. Hidden until {@link #show}
 * (true); the retry button calls the listener set by {@link #setRetryListener}. While shown it
 * takes the touches, so the page below cannot be used.
 */
public class DPErrorView extends FrameLayout {

    private TextView tipView;
    private TextView retryView;

    public DPErrorView(Context context) {
        // The context is wrapped here and wrapped again in the two-argument constructor this
        // delegates to.
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPErrorView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        View layout = ZeusTransformUtils.inflate(LayoutInflater.from(getContext()),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_error, "layout", "ttdp_view_error"),
                this, true, "com.byted.dpsdksp");
        tipView = (TextView) ZeusTransformUtils.preCheckCast(layout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_error_tip, "id", "ttdp_error_tip")), TextView.class, "com.byted.dpsdksp");
        retryView = (TextView) ZeusTransformUtils.preCheckCast(layout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_error_retry, "id", "ttdp_error_retry")), TextView.class, "com.byted.dpsdksp");
        setClickable(true);
        setVisibility(GONE);
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        // The listener goes on the retry view, not on the whole error view, so only the button
        // triggers it. Each call replaces the previous listener.
        retryView.setOnClickListener(listener);
    }

    public void setTipText(String text) {
        // A null text leaves the tip empty, since TextView shows null as an empty string.
        tipView.setText(text);
    }

    public void setTipColor(int color) {
        tipView.setTextColor(color);
    }

    public void setBtnTvColor(int color) {
        retryView.setTextColor(color);
    }

    public void setBtnBackground(int drawableRes) {
        // Takes a drawable resource id, not a colour value.
        retryView.setBackgroundResource(drawableRes);
    }
}

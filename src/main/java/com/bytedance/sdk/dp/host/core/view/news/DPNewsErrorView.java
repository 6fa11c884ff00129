/*
 * Error and retry panel that inflates its layout into this centered, vertical LinearLayout. It
 * looks up a tip text, an image and an inner clickable layout. Taps on that inner layout are
 * forwarded to whatever retry listener is stored at the moment of the tap. Because the listener is
 * read on each click, setRetryListener can be called before or after the panel is shown, and a
 * null listener makes taps do nothing. Tip text and color go straight to the found TextView.
 */
package com.bytedance.sdk.dp.host.core.view.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPNewsErrorView extends LinearLayout {

    private TextView tipView;
    private ImageView imageView;
    private LinearLayout clickLayout;
    /**
     * Read on every tap of clickLayout rather than captured at setup. It holds the wrapped form of
     * whatever setRetryListener last received.
     */
    private View.OnClickListener retryListener;

    public DPNewsErrorView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        // getContext() is the wrapped context handed to super
        initView(getContext());
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "com.byted.dpsdksp"));
        ZeusTransformUtils.inflate(inflater,
                ZeusTransformUtils.mapRes(R.layout.ttdp_news_error_view, "layout", "ttdp_news_error_view"),
                this, true, "com.byted.dpsdksp");

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // A clickable root consumes touches, so taps on the panel outside clickLayout do not pass
        // through to views behind it.
        setClickable(true);
        setFocusable(true);

        // Each lookup maps the R id to its resource name through mapRes before findViewById. The
        // result goes through preCheckCast and then a normal cast to the expected widget type.
        tipView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_news_error_tv, "id", "ttdp_news_error_tv")), TextView.class, "com.byted.dpsdksp");
        imageView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_news_error_iv, "id", "ttdp_news_error_iv")), ImageView.class, "com.byted.dpsdksp");
        clickLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_news_error_layout, "id", "ttdp_news_error_layout")), LinearLayout.class,
                "com.byted.dpsdksp");
        // Installed once during setup. It delegates to the current retryListener, so replacing the
        // listener later needs no re-registration.
        clickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    public void setTipText(String tipText) {
        tipView.setText(tipText);
    }

    public void setTipColor(int tipColor) {
        tipView.setTextColor(tipColor);
    }

    public TextView getTipView() {
        return tipView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Only replaces the field. The ImageView inside the inflated layout is untouched, and
     * getImageView returns the new object afterwards.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * false maps to GONE rather than INVISIBLE, so a hidden panel takes no space in its parent's
     * layout.
     */
    public void setContentVisible(boolean visibility) {
        setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener,
                View.OnClickListener.class, "com.byted.dpsdksp");
    }
}

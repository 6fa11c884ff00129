/*
 * Covers the page with either a loading indicator or an error view, both inflated from one layout
 * onto a white background, starting in the loading state. showLoading and showError swap which
 * child shows and make the overlay visible. hideStatus hides the whole overlay without resetting
 * the children, so the next show call decides what appears. Retry taps on the error view reach
 * whatever listener setRetryListener stored last.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.DPLoadingView;
import com.bytedance.sdk.dp.host.core.view.news.DPNewsErrorView;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * 兼容内容的，包含 loading，error
 */
public class DPNewsStatusView extends FrameLayout {


    private DPLoadingView loadingView;
    private DPNewsErrorView errorView;
    private OnClickListener retryListener;

    public DPNewsStatusView(Context context, AttributeSet attrs) {
        super(context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView(context);
    }

    private void initView(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        // Being clickable makes the overlay consume touches, so taps do not reach the views
        // beneath it while it is shown.
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.WHITE);
        ZeusTransformUtils.inflate(LayoutInflater.from(context), ZeusTransformUtils.mapRes(R.layout.ttdp_news_status_view, "layout", "ttdp_news_status_view"), this, true, "com.byted.dpsdksp");
        loadingView = (DPLoadingView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_status_loading, "id", "ttdp_detail_text_status_loading")), DPLoadingView.class, "com.byted.dpsdksp");

        errorView = (DPNewsErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_status_error, "id", "ttdp_detail_text_status_error")), DPNewsErrorView.class, "com.byted.dpsdksp");
        // The error view gets one fixed listener that reads retryListener at tap time. The retry
        // target can therefore be set or replaced after inflation, and with none set a tap does
        // nothing.
        errorView.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        loadingView.setVisibility(VISIBLE);
        errorView.setContentVisible(false);
    }

    public void setRetryListener(OnClickListener listener) {
        listener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "com.byted.dpsdksp");
        this.retryListener = listener;
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        errorView.setContentVisible(false);
        setVisibility(VISIBLE);
    }

    public void showError() {
        loadingView.setVisibility(GONE);
        errorView.setContentVisible(true);
        setVisibility(VISIBLE);
    }

    /**
     * Exposes the error child so callers can configure it directly beyond what showError changes.
     */
    public DPNewsErrorView getErrorView() {
        return errorView;
    }

    public void hideStatus() {
        setVisibility(GONE);
    }
}

/*
 * Default load-more footer: a RelativeLayout that asks to fill its parent and inflates a layout
 * holding a progress bar. Both constructors end in the two-argument one, which sets the layout
 * params, inflates the layout into this view and finds the progress bar. None of the
 * RefreshStateListener callbacks changes anything, so the footer's look comes only from the
 * inflated layout.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * 底部加载 view <br/>
 * 你可以自定义loader view，继承{@link DPBaseLoadView}<br/>
 */
public class DPLoadMoreView extends DPBaseLoadView {

    private ProgressBar progressBar;

    public DPLoadMoreView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), null);
    }

    public DPLoadMoreView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        // Requests match-parent size in both dimensions, replacing any params the caller set
        // before construction.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflates the footer layout with this view as its parent. The progress bar is then looked
        // up in the returned view.
        View layout = ZeusTransformUtils.inflate(
                LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                        "com.byted.dpsdksp")),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_loadmore, "layout", "ttdp_view_loadmore"),
                this, true, "com.byted.dpsdksp");
        progressBar = (ProgressBar) ZeusTransformUtils.preCheckCast(
                layout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_rbottom_progress, "id", "ttdp_rbottom_progress")),
                ProgressBar.class, "com.byted.dpsdksp");
    }

    /**
     * The pull distance is ignored, so the footer looks the same however far the user drags.
     */
    @Override
    public void onPull(float pullDistance, float totalDistance, float refreshTrigger) {

    }

    @Override
    public void onRefreshing() {
    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onReleaseToRefresh() {

    }
}

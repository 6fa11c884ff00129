/*
 * Pull-to-refresh header that inflates a layout holding a DPNewsFrameView and drives it. Pull
 * distance becomes the frame's progress, and the refreshing state starts the frame's animation. A
 * fixed background color is set before inflation. The hide-header, second-floor, pull-to-refresh
 * and release callbacks do nothing.
 */
package com.bytedance.sdk.dp.host.core.view.news;

import android.content.Context;
import android.graphics.Color;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.refresh.DPBaseRefreshView;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPNewsRefreshView extends DPBaseRefreshView {

    private DPNewsFrameView frameView;

    public DPNewsRefreshView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        // getContext() is the wrapped context handed to super
        initView(getContext());
    }

    private void initView(Context context) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        setBackgroundColor(Color.parseColor("#5500ff00"));
        inflate(wrappedContext, ZeusTransformUtils.mapRes(R.layout.ttdp_news_refresh_view2, "layout",
                "ttdp_news_refresh_view2"), this);

        frameView = (DPNewsFrameView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_news_refresh_frame, "id", "ttdp_news_refresh_frame")), DPNewsFrameView.class,
                "com.byted.dpsdksp");
    }

    @Override
    public void hideHeader() {

    }

    @Override
    public void showSecondFloor() {

    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onPull(float extendY, float refreshY, float refreshMaxY) {
        // Example: extendY 30 with refreshY 60 gives 0.5, and extendY 90 gives 1.5, which is
        // clamped to 1. Only the upper bound is clamped.
        float progress = extendY / refreshY;
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        // frameView is null if the inflated layout lacks the id, and in that case pull updates are
        // dropped.
        if (frameView != null) {
            frameView.setProgress(progress);
        }

    }

    @Override
    public void onReleaseToRefresh() {

    }

    @Override
    public void onRefreshing() {
        // The animation ends after its repeats or when the frame view is detached. Nothing in this
        // class cancels it.
        if (frameView != null) {
            frameView.startAnimation();
        }
    }
}

/*
 * Refresh header that draws a ball animation. Like the footer, it maps the pull ratio to ball
 * progress, fills the ball on release and starts the animator on refresh. It also slides the ball
 * down with the finger for the first 15 dp. initView computes that pixel threshold once, and
 * onPull reads it.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.graphics.Color;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.loading.DPDoubleColorBallAnimationView;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DPDmtRefreshView extends DPBaseRefreshView {

    private DPDoubleColorBallAnimationView ballView;
    private float translateThreshold = 0f;

    public DPDmtRefreshView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_dmt_refresh, "layout", "ttdp_view_dmt_refresh"), this);
        ballView = (DPDoubleColorBallAnimationView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dmt_refresh_loading, "id", "ttdp_dmt_refresh_loading")),
                DPDoubleColorBallAnimationView.class, "com.byted.dpsdksp");
        ballView.setProgress(0f);
        // Converted to pixels so onPull can compare it with pull distances, which are in pixels.
        translateThreshold = ScreenUtils.dp2px(15f);
    }

    @Override
    public void onPull(float pullDistance, float totalDistance, float refreshTrigger) {
        // Clamped to 0..1, so a 150 px pull with a total of 300 px shows half the ball.
        float progress = pullDistance / totalDistance;
        progress = Math.max(0f, progress);
        progress = Math.min(1f, progress);
        ballView.setProgress(progress);
        // The translation follows the pull only below the threshold. Past it, the ball keeps the
        // offset from the last smaller pull, so it moves with the finger only at the start of the
        // gesture.
        if (pullDistance < translateThreshold) {
            ballView.setTranslationY(pullDistance);
        }
    }

    @Override
    public void onRefreshing() {
        ballView.startAnimator();
    }

    @Override
    public void onPullToRefresh() {

    }

    @Override
    public void onReleaseToRefresh() {
        ballView.setProgress(1f);
    }

    @Override
    public void showSecondFloor() {

    }

    @Override
    public void hideHeader() {

    }
}

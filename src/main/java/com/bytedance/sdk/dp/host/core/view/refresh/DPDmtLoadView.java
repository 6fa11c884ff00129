/*
 * Load-more footer that shows a two-color ball animation whose fill follows the pull. The
 * constructor inflates the layout and caches the ball view, and every callback relies on that
 * view. onPull sets progress from the pull ratio, onReleaseToRefresh fills it, and onRefreshing
 * starts the animation.
 */
package com.bytedance.sdk.dp.host.core.view.refresh;

import android.content.Context;
import android.graphics.Color;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.loading.DPDoubleColorBallAnimationView;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPDmtLoadView extends DPBaseLoadView {

    private DPDoubleColorBallAnimationView ballView;
    private float translateThreshold = 0.0f;

    public DPDmtLoadView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.layout.ttdp_view_dmt_load, "layout", "ttdp_view_dmt_load"), this);
        ballView = (DPDoubleColorBallAnimationView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dmt_load_loading, "id", "ttdp_dmt_load_loading")),
                DPDoubleColorBallAnimationView.class, "com.byted.dpsdksp");
        // Starts empty so the ball shows no progress before the first pull.
        ballView.setProgress(0f);
    }

    @Override
    public void onPull(float pullDistance, float totalDistance, float loadMoreTrigger) {
        // The ratio is clamped to 0..1: pulling 60 of 120 px gives 0.5, and a negative or
        // over-long pull gives 0 or 1.
        float progress = pullDistance / totalDistance;
        progress = Math.max(0f, progress);
        progress = Math.min(1f, progress);
        ballView.setProgress(progress);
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
        // Forces a full ball once release would trigger loading, whatever the last pull ratio was.
        ballView.setProgress(1f);
    }
}

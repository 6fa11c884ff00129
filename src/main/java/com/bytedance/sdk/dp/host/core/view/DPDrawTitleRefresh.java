/*
 * Inflates the title refresh layout into this FrameLayout and holds its text view and loading
 * animation view. Callers drive it only through setProgress, which forwards a progress value to
 * the animation. The text view is looked up but not changed in this class.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.loading.DPDoubleColorBallAnimationView;
import com.bytedance.sdk.dp.proguard.res.R;

public class DPDrawTitleRefresh extends FrameLayout {

    private DPDoubleColorBallAnimationView loadingView;
    private TextView contentText;

    public DPDrawTitleRefresh(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initViews((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    /**
     * Runs from the constructor, so both fields are set before setProgress can be called. Ids are
     * mapped through ZeusTransformUtils.mapRes and the found views are cast through preCheckCast.
     */
    private void initViews(Context context) {
        inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.layout.ttdp_view_draw_title_refresh, "layout", "ttdp_view_draw_title_refresh"), this);
        contentText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_refresh_content, "id", "ttdp_draw_title_refresh_content")), TextView.class, "com.byted.dpsdksp");
        loadingView = (DPDoubleColorBallAnimationView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_refresh_loading, "id", "ttdp_draw_title_refresh_loading")), DPDoubleColorBallAnimationView.class, "com.byted.dpsdksp");
    }

    /**
     * Passes the value on unchanged, with no clamping, so its valid range is whatever
     * DPDoubleColorBallAnimationView accepts. It does nothing if the loading view was not found in
     * the layout.
     */
    public void setProgress(float progress) {
        if (loadingView != null) {
            loadingView.setProgress(progress);
        }
    }
}

/*
 * Inflates a loading layout into this FrameLayout and keeps the inner loading view's visibility
 * matched to the container's. Contexts and attribute sets are wrapped by ZeusTransformUtils before
 * they reach the framework. Layout and id references are resolved through mapRes together with
 * their resource names. The two-argument constructor delegates to the three-argument one with
 * style 0, and that constructor inflates the content only after super has run.
 */
package com.bytedance.sdk.dp.host.core.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.res.R;

/**
 * 加载 layout 容器
 */
public class DPDmtLoadingLayout extends FrameLayout {

    /**
     * Set once by initView. It is null before inflation, and it stays null if the id is not found
     * in the inflated layout.
     */
    private View loadingView;

    public DPDmtLoadingLayout(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"),
                0);
    }

    public DPDmtLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"),
                defStyleAttr);
        // getContext() is the wrapped context handed to super
        initView(getContext());
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from((Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "com.byted.dpsdksp"));
        // Passing this with attach set to true places the inflated content under this layout, so
        // no separate addView call is needed.
        View rootView = ZeusTransformUtils.inflate(inflater,
                ZeusTransformUtils.mapRes(R.layout.ttdp_layout_dmt_loading, "layout", "ttdp_layout_dmt_loading"),
                this, true, "com.byted.dpsdksp");
        loadingView = rootView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_dmt_loading_double_loading_view,
                "id", "ttdp_dmt_loading_double_loading_view"));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The guard skips forwarding while loadingView is unset, so a visibility change before or
        // without a found view only affects the container.
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(visibility);
    }
}

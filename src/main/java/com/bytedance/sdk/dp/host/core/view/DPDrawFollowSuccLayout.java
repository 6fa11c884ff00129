/*
 * A centered horizontal strip on a translucent black background, filled from the follow-success
 * layout resource, whose height is always fixed.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DPDrawFollowSuccLayout extends LinearLayout {

    /**
     * 38 dp in pixels, worked out by ScreenUtils once when the class loads.
     */
    public static final int FIXED_WIDTH = ScreenUtils.dp2px(38.0F);

    public DPDrawFollowSuccLayout(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initView((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void initView(Context context) {
        Context wrapperContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp");
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        //consume click event
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.parseColor("#33000000"));
        inflate(wrapperContext, ZeusTransformUtils.mapRes(com.bytedance.sdk.dp.proguard.res.R.layout.ttdp_draw_follow_succ_layout, "layout", "ttdp_draw_follow_succ_layout"), this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is swapped for an exact one of FIXED_WIDTH, so the strip is
        // always 38 dp tall whatever the parent offers; width is still measured from the parent's
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(FIXED_WIDTH, MeasureSpec.EXACTLY));
    }
}

/*
 * Builds the bubble entry view. The constructor inflates the ttdp_bubble_view layout into this
 * frame. bind then applies the params to the container background, the icon and the text, and
 * installs a click handler. A click opens the draw player with the ad code ids from AdConfig and
 * the params' scene and listeners, then reports a "video_bubble" click and an activation through
 * the tracker made in bind. The params, scene and reporter fields stay null until bind runs, which
 * create does right after construction.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.InnerManager;

/**
 * 入口气泡
 */
public class DPBubbleView extends FrameLayout {

    private DPWidgetBubbleParams params;
    private ActivateTracker reporter;
    private String scene;

    public DPBubbleView(Context context) {
        // The context passes through wrapperContextForParams before reaching the FrameLayout
        // constructor.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        // Inflation happens in the constructor, so the child views already exist when bind looks
        // them up by id.
        inflateLayout();
    }

    public static DPBubbleView create(DPWidgetBubbleParams params, String scene) {
        // The view is always built on InnerManager's context rather than a context supplied by the
        // caller.
        DPBubbleView bubbleView = new DPBubbleView(InnerManager.getContext());
        bubbleView.bind(params, scene);
        return bubbleView;
    }

    private void inflateLayout() {
        // The layout is inflated with this frame as its parent, which is why the findViewById
        // calls in bind find its children.
        ZeusTransformUtils.inflate(InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_bubble_view, "layout", "ttdp_bubble_view"), this,
                "com.byted.dpsdksp");
    }

    private void bind(DPWidgetBubbleParams params, String scene) {
        this.scene = scene;
        // The click handler uses this tracker; it is made with this bubble's scene and the
        // "bubble" type.
        reporter = new ActivateTracker(null, scene, "bubble", null);
        this.params = params;
        // 容器相关属性设置
        LinearLayout container = (LinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_container, "id", "ttdp_container")), LinearLayout.class, "com.byted.dpsdksp");
        // Any exception in this block, for example a null mRadius, is swallowed. The container
        // then keeps the background shape and color defined in the layout.
        try {
            GradientDrawable bg = (GradientDrawable) ZeusTransformUtils.preCheckCast(container.getBackground(),
                    GradientDrawable.class, "com.byted.dpsdksp");
            // Each dp radius is converted to px in the same order. GradientDrawable reads the
            // array as x/y pairs, starting at the top-left corner and going clockwise. For
            // example, 8 dp becomes about 16 px on a density-2 screen.
            float[] radius = new float[this.params.mRadius.length];
            for (int i = 0; i < this.params.mRadius.length; i++) {
                radius[i] = ScreenUtils.dp2px(this.params.mRadius[i]);
            }
            bg.setCornerRadii(radius);
            bg.setColor(this.params.mBackgroundColor);
        } catch (Exception e) {
            //ignored
        }

        // icon设置
        ImageView iconView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_icon, "id", "ttdp_icon")), ImageView.class, "com.byted.dpsdksp");
        // Without a drawable in the params, the icon keeps whatever the layout gives it.
        if (this.params.mIconDrawable != null) {
            iconView.setBackgroundDrawable(this.params.mIconDrawable);
        }
        LinearLayout.LayoutParams iconLps = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(
                iconView.getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
        // The icon width and height come from dp values in the params and are converted to px
        // through dp2px.
        iconLps.width = ScreenUtils.dp2px(this.params.mIconWidth);
        iconLps.height = ScreenUtils.dp2px(this.params.mIconHeight);
        iconView.setLayoutParams(iconLps);
        // When mShowIcon is false, the icon is GONE and takes no space in the row.
        iconView.setVisibility(this.params.mShowIcon ? VISIBLE : GONE);

        // 文案相关属性设置
        TextView textView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_bubble_text, "id", "ttdp_bubble_text")), TextView.class, "com.byted.dpsdksp");
        // A null or empty title falls back to the ttdp_today_hot string resource.
        if (this.params.mTitleText == null || this.params.mTitleText.isEmpty()) {
            Resources resources = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp");
            String s = resources.getString(ZeusTransformUtils.mapRes(R.string.ttdp_today_hot, "string",
                    "ttdp_today_hot"));
            textView.setText(s);
        } else {
            textView.setText(this.params.mTitleText);
        }
        // The single-argument setTextSize interprets mTitleTextSize in sp.
        textView.setTextSize(this.params.mTitleTextSize);
        textView.setTextColor(this.params.mTitleTextColor);
        // The typeface is replaced only when one is given; otherwise the layout's typeface stays.
        if (this.params.mTitleTypeface != null) {
            textView.setTypeface(this.params.mTitleTypeface);
        }

        // The listener is set on the whole frame, so a tap anywhere on the bubble counts as a
        // click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches with null as the first argument and false as the last. The draw player
                // opens first, then the click is reported, then the activation.
                DPDrawPlayActivity.launch(null, AdConfig.getInstance().getDrawAdCodeId(),
                        AdConfig.getInstance().getDrawNativeAdCodeId(),
                        DPBubbleView.this.params.mScene,
                        DPBubbleView.this.params.mListener, DPBubbleView.this.params.mAdListener, false);
                CardEventReporter.reportClick("video_bubble",
                        DPBubbleView.this.params.mComponentPosition,
                        DPBubbleView.this.params.mScene, null, null);
                // The activation is reported with params.mScene, not with the scene field the
                // tracker was built from.
                reporter.reportActivate(params.mScene);
            }
        });
    }
}

/*
 * Builds a rotating text-link strip. The constructor inflates the layout and gives the
 * ViewFlipper2 its in and out animations. bind fills the flipper with one styled row per FeedItem.
 * Each row stays up for the animation duration plus the show duration. Auto flipping starts when
 * the view attaches to a window, or immediately in bind if it is already attached. A click opens
 * the draw player on the item currently displayed, then reports the click and an activation. bind
 * may run again on the same view, because it clears the old rows before adding new ones.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.ViewFlipper2;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

import java.util.List;

/**
 * 连续文本链接视图
 */
public class DPTextChainView extends FrameLayout {

    /**
     * The flipper is looked up once in inflateLayout; bind, the click handler and
     * onAttachedToWindow all use it.
     */
    private ViewFlipper2 flipper;
    /**
     * The click handler uses this list to map the flipper's displayed child index back to a
     * FeedItem.
     */
    private List<FeedItem> items;
    // 设置相关
    private DPWidgetTextChainParams params;
    // 统计相关
    private String scene;
    private ActivateTracker reporter;

    public DPTextChainView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        inflateLayout();
    }

    public static DPTextChainView create(DPWidgetTextChainParams params, List<FeedItem> items,
            String scene) {
        // The items are wrapped here, and bind wraps them again before storing them.
        List<FeedItem> it = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        DPTextChainView view = new DPTextChainView(InnerManager.getContext());
        view.bind(it, params, scene);
        return view;
    }

    private void inflateLayout() {
        ZeusTransformUtils.inflate(InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_text_chain_view, "layout", "ttdp_text_chain_view"),
                this, "com.byted.dpsdksp");
        // This lookup must come after the inflate call above, because the flipper is a child of
        // the inflated layout.
        flipper = (ViewFlipper2) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(
                R.id.ttdp_view_flipper, "id", "ttdp_view_flipper")), ViewFlipper2.class,
                "com.byted.dpsdksp");
        // Both animations are loaded here because bind reads them back through getInAnimation and
        // getOutAnimation to set their durations.
        flipper.setInAnimation(AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.anim.ttdp_text_chain_in, "anim", "ttdp_text_chain_in")));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"),
                ZeusTransformUtils.mapRes(R.anim.ttdp_text_chain_out, "anim", "ttdp_text_chain_out")));
    }

    /**
     * items must be non-null. An empty list leaves the flipper with no rows. TextChainComponent
     * calls this again whenever new items arrive.
     */
    public void bind(List<FeedItem> items, DPWidgetTextChainParams params, String scene) {
        this.items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        this.params = params;
        this.scene = scene;
        reporter = new ActivateTracker(null, scene, "textlink",
                null);
        // Old rows are cleared first so that a repeated bind does not stack duplicates. This also
        // keeps child index i matched to items.get(i).
        flipper.removeAllViews();
        flipper.getInAnimation().setDuration(this.params.mAnimationDuration);
        flipper.getOutAnimation().setDuration(this.params.mAnimationDuration);
        // The flip interval covers one transition plus the show time. For example, 500 + 3000
        // gives a flip every 3500 ms, and the cast truncates any fraction.
        flipper.setFlipInterval(
                (int) (this.params.mAnimationDuration + this.params.mShowDuration));
        // Rows are added in list order, which keeps them aligned with items for the click lookup.
        for (Object object : this.items) {
            FeedItem data = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
            // Each row comes from a fresh inflation of ttdp_text_chain_item with no parent;
            // addView at the end of the loop attaches it.
            View itemView = ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(this,
                    "com.byted.dpsdksp")),
                    ZeusTransformUtils.mapRes(R.layout.ttdp_text_chain_item, "layout",
                            "ttdp_text_chain_item"),
                    null, "com.byted.dpsdksp");
            // item 设置
            LinearLayout container = (LinearLayout) ZeusTransformUtils.preCheckCast(itemView.findViewById(
                    ZeusTransformUtils.mapRes(R.id.ttdp_container, "id", "ttdp_container")),
                    LinearLayout.class, "com.byted.dpsdksp");
            // The background color is set on every row, since each row is its own view.
            container.setBackgroundColor(this.params.mBackgroundColor);
            ImageView iconView = (ImageView) ZeusTransformUtils.preCheckCast(itemView.findViewById(
                    ZeusTransformUtils.mapRes(R.id.ttdp_icon, "id", "ttdp_icon")),
                    ImageView.class, "com.byted.dpsdksp");
            if (this.params.mIconDrawable != null) {
                // Without a drawable in the params, the icon keeps the one the item layout gives
                // it.
                iconView.setBackgroundDrawable(this.params.mIconDrawable);
            }
            LinearLayout.LayoutParams iconLps = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(iconView
                    .getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
            iconLps.width = ScreenUtils.dp2px(this.params.mIconWidth);
            iconLps.height = ScreenUtils.dp2px(this.params.mIconHeight);
            iconView.setLayoutParams(iconLps);
            // When mShowIcon is false, the row's icon is GONE.
            iconView.setVisibility(this.params.mShowIcon ? VISIBLE : GONE);
            TextView titleView = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(
                    ZeusTransformUtils.mapRes(R.id.ttdp_text_chain_item_text, "id",
                            "ttdp_text_chain_item_text")), TextView.class, "com.byted.dpsdksp");
            titleView.setText(data.getTitle());
            titleView.setTextSize(this.params.mTitleTextSize);
            titleView.setTextColor(this.params.mTitleTextColor);
            if (this.params.mTitleTypeface != null) {
                titleView.setTypeface(this.params.mTitleTypeface);
            }
            TextView watchView = (TextView) ZeusTransformUtils.preCheckCast(itemView.findViewById(
                    ZeusTransformUtils.mapRes(R.id.ttdp_text_chain_item_count, "id",
                            "ttdp_text_chain_item_count")), TextView.class, "com.byted.dpsdksp");
            // The count text is formatCount's result for the watch count, called with 2 as its
            // second argument, followed by the literal suffix.
            watchView.setText(ClipboardUtils.formatCount(data.getWatchCount(), 2) + "观看");
            watchView.setTextSize(this.params.mWatchTextSize);
            watchView.setTextColor(this.params.mWatchTextColor);
            if (this.params.mWatchTypeface != null) {
                watchView.setTypeface(this.params.mWatchTypeface);
            }
            // When mShowWatch is false, the count view is GONE.
            watchView.setVisibility(this.params.mShowWatch ? VISIBLE : GONE);
            // add 到 flipper
            flipper.addView(itemView);
        }
        // 点击事件跳转
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The displayed child's index picks the item; this relies on the rows being added
                // in the same order as items.
                FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(
                        DPTextChainView.this.items.get(flipper.getDisplayedChild()),
                        FeedItem.class, "com.byted.dpsdksp");
                // Unlike the bubble, this opens the player on the specific item that was tapped.
                // The click and activation are reported after the launch.
                DPDrawPlayActivity.start(item, AdConfig.getInstance().getDrawAdCodeId(),
                        AdConfig.getInstance().getDrawNativeAdCodeId(),
                        DPTextChainView.this.params.mScene,
                        DPTextChainView.this.params.mListener,
                        DPTextChainView.this.params.mAdListener);
                CardEventReporter.reportClick("video_text_chain",
                        DPTextChainView.this.params.mComponentPosition,
                        DPTextChainView.this.params.mScene, item, null);
                reporter.reportActivate(params.mScene);
            }
        });
        // 轮播
        if (ViewCompat.isAttachedToWindow(this)) {
            flipper.startAutoFlip();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flipping restarts on every attach to a window.
        flipper.startAutoFlip();
    }
}

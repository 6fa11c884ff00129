/*
 * Builds a banner card view for one feed item. The static factory inflates the banner layout into
 * a new FrameLayout, and bind stores the item, the banner parameters and the source. bindViews
 * then applies the corner radii, cover image, title and like count from those parameters. When no
 * item is given, a placeholder is shown instead, and a tap on it still opens the draw player with
 * no item. A tap in either state opens the draw player, sends a click report and calls
 * notifyClick, and attaching to a window reports a show to the host listener.
 */
package com.bytedance.sdk.dp.proguard.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.DPCornerFrameLayout;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

class BannerView extends FrameLayout {

    /**
     * Item shown in the banner. Null selects the placeholder branch in bindViews and suppresses
     * both host listener callbacks.
     */
    private FeedItem feed;
    private DPWidgetBannerParams params;
    /**
     * Activation tracker of type "banner" for the bound source. Every bind call creates it anew,
     * and notifyClick reads it.
     */
    private ActivateTracker reporter;
    private String source;

    /**
     * Inflation happens at construction, so the child views exist before bind looks them up by id.
     */
    public BannerView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        inflateLayout();
    }

    private void inflateLayout() {
        ZeusTransformUtils.inflate(InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_banner_view, "layout", "ttdp_banner_view"), this,
                "com.byted.dpsdksp");
    }

    /**
     * Creates the view on the SDK's inner context rather than a caller context, and binds it
     * before returning.
     */
    public static BannerView create(DPWidgetBannerParams params, FeedItem feed, String source) {
        BannerView view = new BannerView(InnerManager.getContext());
        view.bind(feed, params, source);
        return view;
    }

    /**
     * Fields are assigned before bindViews runs because it and the click listeners it installs
     * read them. A second bind reuses the same inflated children and replaces the root click
     * listener.
     */
    public void bind(FeedItem feed, DPWidgetBannerParams params, String source) {
        this.feed = feed;
        this.params = params;
        this.source = source;
        this.reporter = new ActivateTracker(null, source, "banner", null);
        bindViews();
    }

    private void bindViews() {
        DPCornerFrameLayout bannerLayout = (DPCornerFrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_layout,
                "id", "ttdp_banner_layout")), DPCornerFrameLayout.class, "com.byted.dpsdksp");
        FrameLayout emptyView = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_empty_view,
                "id", "ttdp_banner_empty_view")), FrameLayout.class, "com.byted.dpsdksp");
        RelativeLayout contentContainer = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_content_container,
                "id", "ttdp_banner_content_container")), RelativeLayout.class, "com.byted.dpsdksp");
        // Each corner radius is converted from dp to pixels. If the radius array is missing or a
        // call fails, the error is caught and printed, the layout keeps its existing corners, and
        // binding continues.
        try {
            float[] radiusArray = new float[params.mRadius.length];
            for (int i = 0; i < radiusArray.length; i++) {
                radiusArray[i] = ScreenUtils.dp2px(params.mRadius[i]);
            }
            bannerLayout.setRadius(radiusArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placeholder branch: hides the content container and returns early, so the cover, title
        // and like-count views are never bound.
        if (feed == null) {
            emptyView.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DPDrawPlayActivity.start(null, AdConfig.getInstance().getDrawAdCodeId(), AdConfig.getInstance().getDrawNativeAdCodeId(),
                            params.mScene, params.mListener, params.mAdListener);
                    // With feed null, notifyClick only fires the activation tracker, because its
                    // host listener call needs an item.
                    notifyClick();
                    CardEventReporter.reportClick("video_banner", params.mComponentPosition, params.mScene, null, null);
                }
            });
            return;
        }
        emptyView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        ImageView coverView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_cover,
                "id", "ttdp_banner_cover")), ImageView.class, "com.byted.dpsdksp");
        // The cover URL comes from the cover image when there is one, otherwise from the first
        // entry of the image list. If both are absent, the loader receives null.
        String coverUrl = null;
        if (feed.getCoverImage() != null) {
            coverUrl = feed.getCoverImage().getUrl();
        }
        if (coverUrl == null && feed.getImageList() != null && !feed.getImageList().isEmpty()) {
            coverUrl = ((ImageInfo) ZeusTransformUtils.preCheckCast(feed.getImageList().get(0), ImageInfo.class, "com.byted.dpsdksp")).getUrl();
        }
        ImageLoader.with(InnerManager.getContext())
                .load(coverUrl)
                .tag("draw_video")
                .config(Bitmap.Config.RGB_565)
                .fit()
                .centerCrop()
                .into(coverView);
        LinearLayout titleLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_title_layout,
                "id", "ttdp_banner_title_layout")), LinearLayout.class, "com.byted.dpsdksp");
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) ZeusTransformUtils.preCheckCast(titleLayout.getLayoutParams(), RelativeLayout.LayoutParams.class, "com.byted.dpsdksp");
        // The gradient runs from black at alpha 0xb3 (179 of 255, about 70 percent) to fully
        // transparent, darkening the edge where the title sits.
        int[] colors = new int[]{0xb3000000, 0x00000000};
        // 2: title placed at the bottom of the banner
        if (params.mTitleGravity == 2) {
            // The opposite alignment rule is cleared first, because a view aligned to both parent
            // top and bottom would stretch over the whole banner.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // BOTTOM_TOP puts the first, dark colour at the bottom, so the shade fades upward away
            // from the title.
            GradientDrawable titleBgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            titleBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            titleLayout.setBackgroundDrawable(titleBgDrawable);
        } else {
            // Any gravity value other than 2 puts the title at the top, with the gradient dark at
            // the top and fading downward.
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            GradientDrawable titleBgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            titleBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            titleLayout.setBackgroundDrawable(titleBgDrawable);
        }
        TextView titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_title,
                "id", "ttdp_banner_title")), TextView.class, "com.byted.dpsdksp");
        LinearLayout.LayoutParams titleTextLayoutParams = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(titleView.getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
        // Only the left margin comes from the parameters here; the like count on the same row
        // carries the right margin.
        titleTextLayoutParams.setMargins(ScreenUtils.dp2px(params.mTitleLeftMargin), 0, 0, 0);
        titleView.setLayoutParams(titleTextLayoutParams);
        titleView.setText(feed.getTitle());
        titleView.setTextSize(params.mTitleTextSize);
        titleView.setTextColor(params.mTitleTextColor);
        if (params.mTitleTypeface != null) {
            titleView.setTypeface(params.mTitleTypeface);
        }
        TextView upView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_banner_up_text,
                "id", "ttdp_banner_up_text")), TextView.class, "com.byted.dpsdksp");
        LinearLayout.LayoutParams upViewLayoutParams = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(upView.getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
        // A fixed 16 dp gap separates the like count from the title, and the configured right
        // margin follows it.
        upViewLayoutParams.setMargins(ScreenUtils.dp2px(16.0F), 0, ScreenUtils.dp2px(params.mTitleRightMargin), 0);
        upView.setLayoutParams(upViewLayoutParams);
        // The like count goes through the shared count formatter with argument 2, followed by a
        // fixed text suffix.
        upView.setText(ClipboardUtils.formatCount(feed.getLikeCount(), 2) + "人点赞");
        upView.setTextSize(params.mUpTextSize);
        upView.setTextColor(params.mUpTextColor);
        if (params.mUpTypeface != null) {
            upView.setTypeface(params.mUpTypeface);
        }
        upView.setVisibility(params.mShowUp ? VISIBLE : GONE);
        // Root listener for the content state. It sends the click report before notifyClick,
        // whereas the placeholder listener calls notifyClick first.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DPDrawPlayActivity.start(feed, AdConfig.getInstance().getDrawAdCodeId(), AdConfig.getInstance().getDrawNativeAdCodeId(),
                        params.mScene, params.mListener, params.mAdListener);
                CardEventReporter.reportClick("video_banner", params.mComponentPosition, params.mScene, feed, null);
                notifyClick();
            }
        });
    }

    /**
     * Shared by both click listeners. It sends the activation event for the scene, then passes the
     * item's group id to the host listener's click callback, but only when params, listener and
     * item are all present.
     */
    private void notifyClick() {
        if (reporter != null) {
            reporter.reportActivate(params.mScene);
        }
        if (params != null && params.mListener != null && feed != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", feed.getGroupId());
            params.mListener.onDPClick(map);
        }
    }

    /**
     * Reports a show with the item's group id on every attach, so detaching and attaching again
     * reports it again. Nothing is sent for the placeholder.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LG.d("onAttachedToWindow");
        if (params != null && params.mListener != null && feed != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", feed.getGroupId());
            params.mListener.onDPClientShow(map);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LG.d("onDetachedFromWindow");
    }
}

/*
 * Builds the floating inner-push card for one feed item. create inflates the layout, bind stores
 * the item and parameters, and bindViews styles the background, cover, title and watch count, then
 * leaves the view hidden. show makes it visible and schedules a hide after the configured
 * duration. A tap opens the draw player, reports the click, fires the activation tracker and hides
 * the card at once. The item must be non-null, because bindViews reads it without a check.
 */
package com.bytedance.sdk.dp.proguard.innerpush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.DPRoundImageView;
import com.bytedance.sdk.dp.proguard.config.AdConfig;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.ScreenUtils;

class InnerPushView extends FrameLayout {

    /**
     * Activation tracker of type "inapp_push", rebuilt on every bind.
     */
    private ActivateTracker reporter;

    private FeedItem feed;
    private DPWidgetInnerPushParams params;
    private String source;

    /**
     * Inflation happens here so that bind can find the child views by id.
     */
    public InnerPushView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
        inflateLayout();
    }

    private void inflateLayout() {
        ZeusTransformUtils.inflate(InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_push_view, "layout", "ttdp_push_view"), this,
                "com.byted.dpsdksp");
    }

    public static InnerPushView create(DPWidgetInnerPushParams params, FeedItem feed, String source) {
        InnerPushView view = new InnerPushView(InnerManager.getContext());
        view.bind(feed, params, source);
        return view;
    }

    /**
     * Fields are set before bindViews because both it and the click listener read them.
     */
    public void bind(FeedItem feed, DPWidgetInnerPushParams params, String source) {
        this.feed = feed;
        this.params = params;
        this.source = source;
        this.reporter = new ActivateTracker(null, source, "inapp_push", null);
        bindViews();
    }

    private void bindViews() {
        RelativeLayout pushLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_push_layout,
                "id", "ttdp_push_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        // The layout background must be a GradientDrawable, and its radii are converted from dp
        // entry by entry. The colour is set after the radii, so a failure there, such as a null
        // radius array or another background type, also skips the colour, and the exception is
        // dropped.
        try {
            GradientDrawable bgDrawable = (GradientDrawable) ZeusTransformUtils.preCheckCast(pushLayout.getBackground(), GradientDrawable.class, "com.byted.dpsdksp");
            float[] radiusArray = new float[params.mBackgroundRadius.length];
            for (int i = 0; i < radiusArray.length; i++) {
                radiusArray[i] = ScreenUtils.dp2px(params.mBackgroundRadius[i]);
            }
            bgDrawable.setCornerRadii(radiusArray);
            bgDrawable.setColor(params.mBackgroundColor);
        } catch (Exception e) {
        }
        DPRoundImageView coverView = (DPRoundImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_push_cover,
                "id", "ttdp_push_cover")), DPRoundImageView.class, "com.byted.dpsdksp");
        // The cover follows the same order: the cover image URL, else the first image in the list,
        // else null.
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
        // Uses the first value of each corner pair in an eight-entry array, in top-left,
        // top-right, bottom-right, bottom-left order, cast to int without dp conversion. With a
        // four-entry array, the top corners are set, index 4 throws, and the bottom corners stay
        // unchanged.
        try {
            coverView.setCornerTopLeftRadius((int) params.mImageRadius[0]);
            coverView.setCornerTopRightRadius((int) params.mImageRadius[2]);
            coverView.setCornerBottomRightRadius((int) params.mImageRadius[4]);
            coverView.setCornerBottomLeftRadius((int) params.mImageRadius[6]);
        } catch (Exception e2) {
        }
        TextView titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_push_title,
                "id", "ttdp_push_title")), TextView.class, "com.byted.dpsdksp");
        LinearLayout.LayoutParams titleTextLayoutParams = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(titleView.getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
        titleView.setLayoutParams(titleTextLayoutParams);
        titleView.setText(feed.getTitle());
        titleView.setTextSize(params.mTitleTextSize);
        titleView.setTextColor(params.mTitleTextColor);
        if (params.mTitleTypeface != null) {
            titleView.setTypeface(params.mTitleTypeface);
        }
        TextView watchView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_push_watch_text,
                "id", "ttdp_push_watch_text")), TextView.class, "com.byted.dpsdksp");
        // The watch count goes through the shared count formatter with argument 2, followed by a
        // fixed text suffix.
        watchView.setText(ClipboardUtils.formatCount(feed.getWatchCount(), 2) + "人看过");
        watchView.setTextSize(params.mWatchTextSize);
        watchView.setTextColor(params.mWatchTextColor);
        if (params.mWatchTypeface != null) {
            watchView.setTypeface(params.mWatchTypeface);
        }
        watchView.setVisibility(params.mShowWatch ? VISIBLE : GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DPDrawPlayActivity.start(feed, AdConfig.getInstance().getDrawAdCodeId(), AdConfig.getInstance().getDrawNativeAdCodeId(),
                        params.mScene, params.mListener, params.mAdListener);
                CardEventReporter.reportClick("video_inner_push", params.mComponentPosition, params.mScene, feed, null);
                reportClick();
                // Any running animation is cleared before hiding, so the card disappears at once
                // after the tap.
                InnerPushView.this.clearAnimation();
                InnerPushView.this.setVisibility(GONE);
            }
        });
        // The card starts hidden, and only show makes it visible.
        setVisibility(GONE);
    }

    /**
     * The delay is mShowDuration in milliseconds. Each call posts its own hide and none are
     * cancelled, so calling show again before the first delay ends still hides the card at the
     * first deadline.
     */
    public void show() {
        setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InnerPushView.this.clearAnimation();
                InnerPushView.this.setVisibility(GONE);
            }
        }, params.mShowDuration);
    }

    /**
     * Sends only the activation event; the listener sends the click report before calling this.
     */
    private void reportClick() {
        if (reporter != null) {
            reporter.reportActivate(params.mScene);
        }
    }
}

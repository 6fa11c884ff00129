/*
 * Renders one feed item as a card, picking the news-style or the video layout from mode, and
 * handles its clicks and shows. create and every later bind store mode, item, params and channel,
 * then call refresh, which re-inflates the layout and creates the click tracker once. A null item
 * shows only an empty view, whose click still opens the play page. Otherwise the cover, title and
 * other fields are filled in, and a whole-card click opens the play page, reports the click, fires
 * the activate tracker and calls the listener's onDPClick. Attaching to a window calls the
 * listener's onDPClientShow.
 */
package com.bytedance.sdk.dp.proguard.singlecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.DPRoundImageView;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.image.ImageRequest;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.ImageInfo;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Single video card view. Mode 1 renders the news-style card, and every other mode renders the
 * video card. Every mode opens the single card's play page; mode 0 uses the pop event names, and
 * any other mode's click tracker still uses the pop scene.
 */
class SingleCardView extends FrameLayout {

    /**
     * Also chooses the event name in reportClick and the tracker scene in ensureClickReporter; see
     * those for the values.
     */
    private int mode = 0;// 0: pop card, 1: news-style inflow card
    private FeedItem item;
    private String channel;
    private DPWidgetVideoSingleCardParams params;
    /**
     * Created on the first refresh only, so its channel and scene stay fixed to the first bind
     * even if a later bind changes mode or channel.
     */
    private ActivateTracker clickReporter;

    public SingleCardView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    private void refresh() {
        // Runs on every bind: render rebuilds the children each time, while ensureClickReporter
        // does work only the first time.
        render();
        ensureClickReporter();
    }

    public static SingleCardView create(DPWidgetVideoSingleCardParams params, FeedItem item, int mode, String channel) {
        // The view is built on InnerManager's context, not a caller's, and is bound before it is
        // returned so it is never handed out without content.
        SingleCardView view = new SingleCardView(InnerManager.getContext());
        view.bind(mode, item, params, channel);
        return view;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LG.d("onAttachedToWindow");
        // Runs on each attach, so a card detached and attached again reports another client show;
        // nothing is reported without params, a listener or an item.
        if (params != null && params.mListener != null && item != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", item.getGroupId());
            params.mListener.onDPClientShow(map);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LG.d("onDetachedFromWindow");

    }

    private void render() {
        if (mode == 1) {
            renderNewsCard();
        } else {
            renderVideoCard();
        }
    }

    private void ensureClickReporter() {
        if (clickReporter == null) {
            // Trace: mode 0 and mode 2 give pop_single_card, and mode 1 gives inflow_single_card.
            String scene = "pop_single_card";
            if (mode != 0) {
                scene = mode == 1 ? "inflow_single_card" : "pop_single_card";
            }
            clickReporter = new ActivateTracker(null, channel, scene, null);
        }
    }

    private void renderNewsCard() {
        // Inflating with this as root adds the layout's views to this card, so the old children
        // must go first; otherwise each bind would stack another copy and findViewById would keep
        // returning the first copy's views.
        removeAllViews();
        ZeusTransformUtils.inflate(
                InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_video_single_card_news_view, "layout", "ttdp_video_single_card_news_view"),
                this, "com.byted.dpsdksp"
        );

        // Both layouts hold an empty view and a content container under the same ids, but here the
        // container is cast to LinearLayout and in the video layout to FrameLayout, so each cast
        // must match its own layout.
        final FrameLayout emptyView = (FrameLayout) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_empty_view, "id", "ttdp_video_single_card_empty_view")),
                FrameLayout.class, "com.byted.dpsdksp"
        );
        LinearLayout contentContainer = (LinearLayout) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_content_container, "id", "ttdp_video_single_card_content_container")),
                LinearLayout.class, "com.byted.dpsdksp"
        );
        // With no item only the empty view shows; its click opens the play page with a null item
        // and reports a click, but fires no tracker or listener callback.
        if (item == null) {
            emptyView.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
            return;
        }

        emptyView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        DPRoundImageView iv = (DPRoundImageView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_news_cover, "id", "ttdp_video_single_card_news_cover")),
                DPRoundImageView.class, "com.byted.dpsdksp"
        );
        ImageView ivPlay = (ImageView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_news_play, "id", "ttdp_video_single_card_news_play")),
                ImageView.class, "com.byted.dpsdksp"
        );
        TextView tvTitle = (TextView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_news_title, "id", "ttdp_video_single_card_news_title")),
                TextView.class, "com.byted.dpsdksp"
        );
        TextView tvDuration = (TextView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_news_duration, "id", "ttdp_video_single_card_news_duration")),
                TextView.class, "com.byted.dpsdksp"
        );
        TextView tvOther = (TextView) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_news_other, "id", "ttdp_video_single_card_news_other")),
                TextView.class, "com.byted.dpsdksp"
        );


        if (item == null) {
            return;
        }
        String imgUrl = null;
        if (item.getCoverImage() != null) {
            imgUrl = item.getCoverImage().getUrl();
        }
        // Fall back to the first image when there is no cover
        if (imgUrl == null && item.getImageList() != null && !item.getImageList().isEmpty()) {
            imgUrl = ((ImageInfo) ZeusTransformUtils.preCheckCast(item.getImageList().get(0), ImageInfo.class, "com.byted.dpsdksp")).getUrl();
        }
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory of the cover
        // bitmap.
        ImageRequest imageRequest = ImageLoader.with(InnerManager.getContext()).load(imgUrl).tag("draw_video").config(Bitmap.Config.RGB_565).fit();
        // The request's scaling and the view's scale type are set together so they agree; the
        // settings flag picks centerInside, otherwise centerCrop.
        if (!DPSettings.getInstance().isCoverCenterInside()) {
            imageRequest.centerCrop();
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageRequest.centerInside();
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageRequest.into(iv);
        iv.setCornerRadius(DPSettings.getInstance().getCoverCornerRadius());

        // The hide flags only hide views and never show them again; this holds because each render
        // inflates a fresh layout with default visibility.
        if (params != null && params.mIsHidePlay) {
            ivPlay.setVisibility(GONE);
        }

        if (params != null && params.mIsHideTitle) {
            tvTitle.setVisibility(GONE);
        }
        tvTitle.setText(item.getTitle());

        String durationStr = ClipboardUtils.formatDuration(item.getVideoDuration());
        tvDuration.setText(durationStr);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Builds the bottom line: with author A and 12 comments it reads 小视频 A 12评论 followed by a
        // space, and without an author name it reads 小视频 12评论 followed by a space.
        StringBuilder builder = new StringBuilder();
        builder.append("小视频");
        builder.append(" ");
        if (item.getAuthor() != null && !TextUtils.isEmpty(item.getAuthor().getName())) {
            builder.append(item.getAuthor().getName());
            builder.append(" ");
        }
        builder.append(item.getCommentCount()).append("评论").append(" ");

        if (params != null && params.mIsHideBottomInfo) {
            tvOther.setVisibility(GONE);
        }
        tvOther.setText(builder.toString());

        // The handler reads the item and params fields at click time, so after a later bind it
        // acts on the newest ones; openDetail already reports the click, so only the tracker and
        // listener calls follow it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
                if (clickReporter != null) {
                    clickReporter.reportActivate(params.mScene);
                }
                if (params != null && params.mListener != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", item.getGroupId());
                    params.mListener.onDPClick(map);
                }
            }
        });
    }

    private void renderVideoCard() {
        removeAllViews();
        ZeusTransformUtils.inflate(
                InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_video_single_card_view, "layout", "ttdp_video_single_card_view"),
                this, "com.byted.dpsdksp"
        );
        final FrameLayout emptyView = (FrameLayout) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_empty_view, "id", "ttdp_video_single_card_empty_view")),
                FrameLayout.class, "com.byted.dpsdksp"
        );
        FrameLayout contentContainer = (FrameLayout) ZeusTransformUtils.preCheckCast(
                findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_content_container, "id", "ttdp_video_single_card_content_container")),
                FrameLayout.class, "com.byted.dpsdksp"
        );

        if (item == null) {
            emptyView.setVisibility(VISIBLE);
            contentContainer.setVisibility(GONE);
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
            return;
        }
        emptyView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        ImageView ivCover = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_iv, "id", "ttdp_video_single_card_iv")), ImageView.class, "com.byted.dpsdksp");
        TextView tvTitle = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_tv, "id", "ttdp_video_single_card_tv")), TextView.class, "com.byted.dpsdksp");
        RelativeLayout tvBackground = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_tv_bg, "id", "ttdp_video_single_card_tv_bg")), RelativeLayout.class, "com.byted.dpsdksp");
        ImageView ivPlay = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_video_single_card_play, "id", "ttdp_video_single_card_play")), ImageView.class, "com.byted.dpsdksp");

        if (item == null) {
            return;
        }
        String imgUrl = null;
        if (item.getCoverImage() != null) {
            imgUrl = item.getCoverImage().getUrl();
        }
        // Fall back to the first image when there is no cover
        if (imgUrl == null && item.getImageList() != null && !item.getImageList().isEmpty()) {
            imgUrl = ((ImageInfo) ZeusTransformUtils.preCheckCast(item.getImageList().get(0), ImageInfo.class, "com.byted.dpsdksp")).getUrl();
        }
        // Unlike the news card, the cover here always uses centerCrop and ignores the
        // center-inside setting and the corner radius.
        ImageLoader.with(InnerManager.getContext()).load(imgUrl).tag("draw_video").config(Bitmap.Config.RGB_565).fit().centerCrop().into(ivCover);

        if (params != null && params.mIsHidePlay) {
            ivPlay.setVisibility(GONE);
        }

        // Hiding the title also hides its background layout, so that layout is not left showing
        // without text.
        if (params != null && params.mIsHideTitle) {
            tvTitle.setVisibility(GONE);
            tvBackground.setVisibility(GONE);
        }
        tvTitle.setText(item.getTitle());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
                if (clickReporter != null) {
                    clickReporter.reportActivate(params.mScene);
                }
                if (params != null && params.mListener != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", item.getGroupId());
                    params.mListener.onDPClick(map);
                }
            }
        });
    }

    /**
     * Every mode opens the play page for a single card's video (the play page has no page of its
     * own for a pop card), with the ad ids, listeners, padding and luck-view flag from params.
     */
    private void openDetail() {
        if (mode == 0) {
            DPDrawPlayActivity.startForSingleCard(item, params.mVideoCardInnerAdCodeId, params.mVideoCardInnerNativeAdCodeId, params.mScene, params.mListener,
                    params.mAdListener, params.mReportTopPadding, params.mDisableLuckView);
        } else {
            DPDrawPlayActivity.startForSingleCard(item, params.mVideoCardInnerAdCodeId, params.mVideoCardInnerNativeAdCodeId, params.mScene, params.mListener,
                    params.mAdListener, params.mReportTopPadding, params.mDisableLuckView);
        }


        // Reported after the play page is started, for clicks on both the empty view and the full
        // card.
        reportClick();
    }

    private void reportClick() {
        // Mode 0 reports under video_pop and any other mode under video_single_card, matching
        // SingleCardItem.reportShow; item is null when the click came from the empty view.
        CardEventReporter.reportClick(
                mode == 0 ? "video_pop" : "video_single_card",
                params.mComponentPosition, params.mScene, item, null
        );
    }

    /**
     * Called by create and by SingleCardItem when its item is swapped or inserted; all four fields
     * are replaced before refresh so render sees one consistent set.
     */
    public void bind(int mode, FeedItem item, DPWidgetVideoSingleCardParams params, String channel) {
        this.mode = mode;
        this.item = item;
        this.params = params;
        this.channel = channel;

        refresh();
    }
}

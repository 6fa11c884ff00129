/*
 * Runs one ad page in a vertical draw feed. It loads an AdModel through AdManager, binds its
 * texts, icons and cards into the item's views, and then plays it in one of two ways: its custom
 * video URL in the holder's own DPPlayerView, or, when isSdkPlayable says no, the ad's own view
 * embedded in adFrame. bindDrawItem must run first to cache view references, and rebindDrawItem
 * then resets per-item state and calls loadAd, which reaches renderAd once an ad exists. Callbacks
 * from either player update shared flags (isPaused, isBlocked, isVideoReady, loopCount, progress)
 * and fan out to AdStatsManager, the host IDPAdListener and the DrawItemCallback play-state
 * listener. Lifecycle hooks start, stop or suspend playback, and release() tears everything down
 * and invalidates pending loads.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.host.core.view.DPCircleImage;
import com.bytedance.sdk.dp.host.core.view.DPDrawAdCommLayout;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.host.vod.PlayerListener;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdItem;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdRequest;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.draw.DrawAdapter.DrawItemCallback;
import com.bytedance.sdk.dp.proguard.event.VisibilityEvent;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.feedad.FeedAdData;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseDrawHolder calls bindViews, bindAndShow, onShow, onStop, onResume, onPause, setUserVisible
 * and release on this holder. Most state below is reset per item by bindDrawItem or rebindDrawItem
 * rather than by the constructor.
 */
public class DrawAdHolder2 extends BaseDrawHolder {

    /**
     * Ad slot configuration. It is passed to AdManager.loadAd, used through getCodeId as the key
     * for the host listener, and included in every stats report.
     */
    AdConfig adInfo;

    /**
     * Feed entry shown on this page. Its group id goes into the ad request, and it travels with
     * overlay stats and with onItemShow.
     */
    FeedItem feedItem;

    /**
     * Used only when isSdkPlayable accepts the loaded ad. Otherwise the ad's own view inside
     * adFrame does the playing.
     */
    DPPlayerView playerView;
    DPDrawAdCommLayout commLayout;
    FrameLayout overLayout;
    /**
     * The loaded ad. It is null until the loadAd callback fills it and null again after release().
     * loadAd reuses a non-null value instead of requesting again.
     */
    AdModel mixAd;
    private ViewGroup smallCard;
    private ViewGroup bigCard;
    private TextView overTitle;
    private TextView overDesc;
    private FrameLayout adFrame;
    private Button overButton;
    private ImageView overIcon;
    private RelativeLayout smallCardButtonLayout;
    private LinearLayout smallCardSourceLayout;
    private ImageView coverImage;
    private Button smallCardButton;
    private Button bigCardButton;
    /**
     * Card built only for adStyle 166. renderAd releases the previous one before building a new
     * one.
     */
    private DrawAdCard styleHolder;
    private DrawItemCallback drawItemListener;
    private DPWidgetDrawParams drawParams;
    /**
     * Passed with the bottom offset to DrawFragment.getPreloadCount when computing card margins.
     */
    private int drawIndex;
    private View itemView;
    /**
     * removeEmptyView stores this view and its parent so that restoreEmptyView can reattach the
     * same view later.
     */
    private View emptyView;
    private View adView;
    private ViewGroup emptyParent;
    /**
     * Image mode read from a FeedAdData ad. The value 166 selects the card path, and any other
     * value uses the small and big cards. An ad that is not FeedAdData leaves the previous value
     * in place.
     */
    private int adStyle;
    private int position;
    /**
     * Set by onShow and onResume, cleared by onStop and onPause. bindVideoAd auto-starts only when
     * this is true and the callback's current position equals this holder's position.
     */
    private boolean isShown = false;
    /**
     * Checked in the load callback together with releaseCount. bindDrawItem and rebindDrawItem
     * clear it.
     */
    private boolean isReleased = false;
    /**
     * Counts release() calls. A load started before the latest release() is dropped.
     */
    private int releaseCount = 0;
    /**
     * Set by suspendPlayback and consumed once by resumeFromSuspend, so a resume without a prior
     * suspend never restarts playback.
     */
    private volatile boolean wasSuspended;
    /**
     * Set by onPrepared and onRenderStart. It gates adFrame taps and whether release() sends a
     * break report.
     */
    volatile boolean isVideoReady;
    /**
     * True while the end overlay holds playback (overlay modes 0 and 2) or after the SDK-view
     * video completes. Taps then replay instead of toggling, and pause reports are suppressed.
     */
    boolean isBlocked;
    /**
     * Marks that a pause was reported without a matching continue. It prevents a second pause
     * report and decides whether a resume is reported as a continue or as a fresh start.
     */
    boolean isPaused;
    /**
     * Set only by startPlayback. If a first frame renders after this was cleared, onRenderStart
     * stops the player rather than letting a hidden page play.
     */
    private boolean isPlaying;
    /**
     * Set by pausePlayback and cleared by onRenderStart. While set, onInfo does not report a
     * continue.
     */
    private boolean isResuming;
    /**
     * Set when rendering starts and cleared by pausePlayback. onError uses it to choose between a
     * play-error and a load-error report.
     */
    private boolean hasResumed;
    private boolean isPlayFinished;
    /**
     * Incremented by SDK-view completions and loop starts; onVideoComplete compares it with 2.
     */
    int loopCount;
    /**
     * Highest progress seen, used in custom-video pause, continue, error and break reports.
     * onCompletion sets it to the full duration.
     */
    private long maxProgress;
    /**
     * Latest progress reported by the player, sent to the host with pause events.
     */
    private long currentProgress;
    private DPCircleImage avatarView;
    private boolean isLiveSign;
    /**
     * Set when the user closes the big card, so updateProgress does not reopen it during the same
     * play. A replay and rebindDrawItem clear it.
     */
    boolean smallCardOpened;
    private Animation fadeAnimation;
    private Animation scaleAnimation;
    /**
     * These three one-shot guards make each progress reveal happen once per playthrough.
     * resetFlags clears all of them.
     */
    private boolean hasSmallButtonShown;
    private boolean hasBlueButtonShown;
    private boolean hasBigCardShown;
    /**
     * Set when the overlay timer auto-scrolls to the next item. setUserVisible passes it to
     * reportOverlayLeave and then clears it.
     */
    private boolean isOverlayClosed = false;
    /**
     * Ensures that an overlay leave is reported at most once per show. onShow, bindDrawItem and
     * rebindDrawItem clear it.
     */
    private boolean isShowReported = false;
    /**
     * Drives the overlay's automatic actions. showOverlay starts it, suspend and resume pause and
     * resume it, pausePlayback stops it and release() releases it.
     */
    private final DrawAdTimer adTimer = new DrawAdTimer();
    /**
     * onAutoReplay clicks the overlay so that an automatic replay goes through the same
     * stats-and-restart handler as a user tap.
     */
    private final DrawAdTimer.OverlayListener overlayListener = new DrawAdTimer.OverlayListener() {
        @Override
        public void onAutoReplay() {
            if (DrawAdHolder2.this.overLayout != null) {
                DrawAdHolder2.this.overLayout.performClick();
            }
        }

        @Override
        public void onAutoNext() {
            if (DrawAdHolder2.this.drawItemListener != null) {
                // Set before scrolling so that the next overlay leave report marks the overlay as
                // closed by the automatic advance.
                DrawAdHolder2.this.isOverlayClosed = true;
                DrawAdHolder2.this.drawItemListener.scrollToNext(true);
            }
        }
    };
    /**
     * Callbacks from the holder's own DPPlayerView. bindVideoPlayer registers them and release()
     * detaches them.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {
            DrawAdHolder2.this.isVideoReady = true;
        }

        @Override
        public void onRenderStart() {
            if (DrawAdHolder2.this.drawItemListener != null) {
                DrawAdHolder2.this.drawItemListener.onAdRenderStart();
            }
            // Playback was stopped or suspended before the first frame arrived, so the frame is
            // discarded and the player stopped. The state flags below are left untouched.
            if (!DrawAdHolder2.this.isPlaying) {
                DrawAdHolder2.this.playerView.stop();
                return;
            }
            // A start is reported to the ad, the feed callback and the host only when the ad
            // carries a custom video. The flag resets that follow run either way.
            if (DrawAdHolder2.this.mixAd != null && DrawAdHolder2.this.mixAd.getCustomVideo() != null) {
                DrawAdHolder2.this.mixAd.getCustomVideo().reportStart();
                if (DrawAdHolder2.this.drawItemListener != null) {
                    DrawAdHolder2.this.drawItemListener.onItemShow((Object) DrawAdHolder2.this.feedItem);
                }
                DrawAdHolder2.this.reportPlayStart(DrawAdHolder2.this.mixAd.getVideoDuration());
            }
            // These resets mark a fresh active playback: later pause or continue codes in onInfo
            // apply normally, taps toggle instead of replaying, and hasResumed makes later errors
            // count as play errors.
            DrawAdHolder2.this.isPaused = false;
            DrawAdHolder2.this.isResuming = false;
            DrawAdHolder2.this.isBlocked = false;
            DrawAdHolder2.this.isVideoReady = true;
            DrawAdHolder2.this.hasResumed = true;
            if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayStart();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onError(int code, String message, Throwable error) {
            // When a cover URL exists, it replaces the failed video. It is loaded center-cropped
            // at half the screen width and height, converted to dp.
            if (DrawAdHolder2.this.mixAd != null && !TextUtils.isEmpty(DrawAdHolder2.this.mixAd.getCoverUrl())) {
                DrawAdHolder2.this.coverImage.setVisibility(View.VISIBLE);
                ImageLoader.with(InnerManager.getContext()).load(DrawAdHolder2.this.mixAd.getCoverUrl()).centerCrop().
                        resize(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext()
                        ) / 2.0f),
                        ScreenUtils.px2dp(ScreenUtils.getScreenHeight(InnerManager.getContext()) /
                                2.0f)).
                        into(DrawAdHolder2.this.coverImage);
            }
            if (DrawAdHolder2.this.mixAd != null && DrawAdHolder2.this.mixAd.getCustomVideo() != null) {
                // A failure after rendering began reports a play error with the furthest progress.
                // Before that, it reports a load error. Both pass the same code twice.
                if (DrawAdHolder2.this.hasResumed) {
                    DrawAdHolder2.this.mixAd.getCustomVideo().reportPlayError(DrawAdHolder2.this.maxProgress, code, code);
                } else {
                    DrawAdHolder2.this.mixAd.getCustomVideo().reportLoadError(code, code);
                }
            }
            if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayError();
            }
        }

        @Override
        public void onCompletion() {
            DrawAdHolder2.this.isPaused = false;
            // showOverlay runs first so that isBlocked and the overlay timer are set before the
            // cards are hidden.
            DrawAdHolder2.this.showOverlay();
            if (DPSettings.getInstance().isAdOverlayEnabled()) {
                // Cards are hidden only when the overlay feature is on. With it off, the cards
                // stay visible after the video ends.
                DrawAdHolder2.this.hideBigCardViews();
            }
            if (DrawAdHolder2.this.mixAd != null) {
                // The furthest progress is set to the full duration, so any later break or error
                // report treats the whole video as watched.
                DrawAdHolder2.this.maxProgress = DrawAdHolder2.this.mixAd.getVideoDuration();
                if (DrawAdHolder2.this.mixAd.getCustomVideo() != null) {
                    DrawAdHolder2.this.mixAd.getCustomVideo().reportFinish();
                    DrawAdHolder2.this.reportPlayComplete(DrawAdHolder2.this.mixAd.getVideoDuration());
                }
            }
            if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayComplete();
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            // Two info codes are handled. -42 reports a pause unless the overlay blocks. -41
            // reports a continue only if a pause is outstanding and pausePlayback has not left
            // isResuming set. Other codes are ignored.
            if (what == -42 && !DrawAdHolder2.this.isBlocked) {
                if (DrawAdHolder2.this.mixAd != null && DrawAdHolder2.this.mixAd.getCustomVideo() != null) {
                    DrawAdHolder2.this.mixAd.getCustomVideo().reportPause(DrawAdHolder2.this.maxProgress);
                    DrawAdHolder2.this.reportPlayPause(DrawAdHolder2.this.currentProgress,
                            DrawAdHolder2.this.mixAd.getVideoDuration());
                }
                DrawAdHolder2.this.isPaused = true;
                if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                    DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayPause();
                }
            } else if (what == -41 && DrawAdHolder2.this.isPaused && !DrawAdHolder2.this.isResuming) {
                if (DrawAdHolder2.this.mixAd != null && DrawAdHolder2.this.mixAd.getCustomVideo() != null) {
                    DrawAdHolder2.this.mixAd.getCustomVideo().reportContinue(DrawAdHolder2.this.maxProgress);
                    DrawAdHolder2.this.reportPlayContinue();
                    // isPaused is cleared only inside the custom-video branch. Without a custom
                    // video, the flag stays set and a later -41 reaches the continue branch again.
                    DrawAdHolder2.this.isPaused = false;
                }
                if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                    DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayContinue();
                }
            }
        }

        @Override
        public void onProgress(long progress) {
            // Card reveals run on every progress tick. This relies on mixAd, because the duration
            // decides which reveal thresholds apply.
            if (DrawAdHolder2.this.mixAd != null) {
                DrawAdHolder2.this.updateProgress(progress, DrawAdHolder2.this.mixAd.getVideoDuration());
            }
            // maxProgress only grows. For example, a seek from 8000 back to 3000 leaves
            // maxProgress at 8000 while currentProgress becomes 3000.
            if (DrawAdHolder2.this.maxProgress < progress) {
                DrawAdHolder2.this.maxProgress = progress;
            }
            DrawAdHolder2.this.currentProgress = progress;
        }
    };
    /**
     * Registered by setupVideoAd on the SDK-view path. A VisibilityEvent for this holder's
     * position hides or shows adFrame. Any exception, including a failed cast, is swallowed.
     */
    private EventListener videoEventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            try {
                if (ZeusTransformUtils.instanceOf(event, VisibilityEvent.class)) {
                    VisibilityEvent visibilityEvent = (VisibilityEvent) ZeusTransformUtils.preCheckCast(event,
                            VisibilityEvent.class, "com.byted.dpsdksp");
                    if (DrawAdHolder2.this.position == visibilityEvent.getPosition()) {
                        DrawAdHolder2.this.adFrame.setVisibility(visibilityEvent.isHidden() ? View.INVISIBLE :
                                View.VISIBLE);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    };
    ImageView playIcon;

    /**
     * Entry from BaseDrawHolder. It casts the untyped item to FeedItem and delegates to
     * bindDrawItem.
     */
    @Override
    public void bindViews(Object item, int position, View view) {
        bindDrawItem((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class,
                "com.byted.dpsdksp"), position, view);
    }

    /**
     * Entry from BaseDrawHolder for showing an item. It casts the item and delegates to
     * rebindDrawItem, which loads and renders the ad.
     */
    @Override
    public void bindAndShow(boolean resetPlayer, Object item, int position, View view) {
        rebindDrawItem(resetPlayer, (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class,
                "com.byted.dpsdksp"), position, view);
    }

    /**
     * The callback is wrapped through ZeusTransformUtils before it is stored. All later calls go
     * to the wrapper.
     */
    DrawAdHolder2(int drawIndex, AdConfig adInfo, DrawItemCallback drawItemListener,
                  DPWidgetDrawParams drawParams) {
        super();
        DrawItemCallback wrappedDrawItemListener = (DrawItemCallback) ZeusTransformUtils.
                wrapperContextForParams(drawItemListener, DrawItemCallback.class,
                        "com.byted.dpsdksp");
        this.drawIndex = drawIndex;
        this.adInfo = adInfo;
        this.drawItemListener = wrappedDrawItemListener;
        this.drawParams = drawParams;
    }

    @Override
    public Object getLayoutRes() {
        // The layout id is resolved by resource type and name through mapRes, then boxed, because
        // the base method returns Object.
        return Integer.valueOf(ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video_ad_native, "layout",
                "ttdp_item_draw_video_ad_native"));
    }

    /**
     * Resets per-item playback state and caches view references from the inflated item. It does
     * not load an ad; rebindDrawItem does. Unlike rebindDrawItem, it leaves smallCardOpened and
     * the reveal flags alone.
     */
    public void bindDrawItem(FeedItem feedItem, int position, View view) {
        this.itemView = view;
        this.feedItem = feedItem;
        this.position = position;
        this.isReleased = false;
        this.loopCount = 0;
        this.maxProgress = 0L;
        this.isPlaying = false;
        this.isVideoReady = false;
        this.isOverlayClosed = false;
        this.isShowReported = false;
        // Every view lookup maps the id by name and casts the result. The cached fields are used
        // without null checks afterwards, so the layout must contain all of these ids.
        this.playIcon = (ImageView) ZeusTransformUtils.preCheckCast(view.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_play, "id",
                        "ttdp_draw_item_video_ad_play")), ImageView.class,
                "com.byted.dpsdksp");
        this.coverImage = (ImageView) ZeusTransformUtils.preCheckCast(
                view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_cover, "id",
                        "ttdp_draw_item_video_ad_cover")), ImageView.class,
                "com.byted.dpsdksp");
        this.playerView =
                (DPPlayerView) ZeusTransformUtils.preCheckCast(view.findViewById(
                        ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_player, "id",
                                "ttdp_draw_item_ad_player")),
                        DPPlayerView.class, "com.byted.dpsdksp");
        this.adFrame = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_frame, "id",
                        "ttdp_draw_item_ad_frame")), FrameLayout.class,
                "com.byted.dpsdksp");
        this.commLayout = (DPDrawAdCommLayout) ZeusTransformUtils.preCheckCast(
                view.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_comm_layout, "id",
                        "ttdp_draw_item_ad_comm_layout")),
                DPDrawAdCommLayout.class, "com.byted.dpsdksp");
        this.smallCard = (ViewGroup) ZeusTransformUtils.preCheckCast(view.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_small_card_layout, "id",
                        "ttdp_draw_item_video_ad_small_card_layout")),
                ViewGroup.class, "com.byted.dpsdksp");
        this.bigCard = (ViewGroup) ZeusTransformUtils.preCheckCast(view.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_big_card_layout, "id",
                        "ttdp_draw_item_video_ad_big_card_layout")),
                ViewGroup.class, "com.byted.dpsdksp");
        this.overLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(view.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_over_layout, "id",
                        "ttdp_draw_item_video_ad_over_layout")),
                FrameLayout.class, "com.byted.dpsdksp");
    }

    /**
     * Used for every show of an item. It resets the same state as bindDrawItem plus the card
     * flags, recomputes margins, wires commLayout clicks and calls loadAd. A holder whose ad is
     * already loaded re-renders it without a new request.
     */
    public void rebindDrawItem(boolean resetPlayer, FeedItem feedItem, int position, View view) {
        if (resetPlayer) {
            // Called before the state resets, so the player is already cleared when loadAd reaches
            // bindVideoAd.
            this.playerView.resetPlayer();
        }
        this.feedItem = feedItem;
        this.position = position;
        this.isReleased = false;
        this.loopCount = 0;
        this.maxProgress = 0L;
        this.isPlaying = false;
        this.isVideoReady = false;
        this.smallCardOpened = false;
        this.isOverlayClosed = false;
        this.isShowReported = false;
        resetFlags();
        adjustLayoutMargins();
        this.commLayout.setClickDrawListener(this.drawItemListener);
        loadAd(position);
    }

    /**
     * Forwards the host activity to the loaded ad. Before the ad arrives, or after release(), the
     * call does nothing.
     */
    @Override
    public void attachToActivity(Activity activity, AdModel.ActivityParams params) {
        Activity wrappedActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity,
                Activity.class, "com.byted.dpsdksp");
        AdModel.ActivityParams activityParams = (AdModel.ActivityParams) ZeusTransformUtils.
                wrapperContextForParams(params,
                        AdModel.ActivityParams.class, "com.byted.dpsdksp");
        AdModel adModel = this.mixAd;
        if (adModel != null) {
            adModel.bindActivity(wrappedActivity, activityParams);
        }
    }

    private void adjustLayoutMargins() {
        // The returned value is treated as a dp offset. For example, a result of 50 on a 3x screen
        // becomes 150px.
        int count = DrawFragment.getPreloadCount(this.drawIndex, this.drawParams.mBottomOffset);
        this.commLayout.setBottomOffset(count);
        int offsetPx = ScreenUtils.dp2px(count);
        // Negative offsets are clamped to 0 and the result is capped at half the screen height.
        // For example, offsetPx 1200 on a 2000px-tall screen gives min 1000.
        int min = Math.min(offsetPx < 0 ? 0 : offsetPx, ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2);
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) ZeusTransformUtils.
                        preCheckCast(this.smallCard.getLayoutParams(),
                        ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        // The small card sits 36dp above the offset and the big card 12dp above it. With min 0 on
        // a 3x screen, that is 108px and 36px.
        marginLayoutParams.bottomMargin = ScreenUtils.dp2px(36.0f) + min;
        this.smallCard.setLayoutParams(marginLayoutParams);
        ViewGroup.MarginLayoutParams bigCardParams =
                (ViewGroup.MarginLayoutParams) ZeusTransformUtils.
                        preCheckCast(this.bigCard.getLayoutParams(),
                        ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        bigCardParams.bottomMargin = min + ScreenUtils.dp2px(12.0f);
        this.bigCard.setLayoutParams(bigCardParams);
    }

    /**
     * With no ad cached, it requests one using the feed item's group id and renders from the
     * callback. Only the first AdModel in the result is used. An empty list or a failed load
     * leaves the page without an ad, and nothing retries.
     */
    private void loadAd(final int position) {
        if (this.mixAd == null) {
            // Captured before the request so the callback can detect a release() that happened
            // while the load was in flight.
            final int releaseSnapshot = this.releaseCount;
            AdRequest request = AdRequest.create().setGroupId(this.feedItem.getGroupId());
            AdManager.getInstance().loadAd(this.adInfo, request, new AdItem.LoadListener() {
                @Override
                public void onAdLoaded(List<AdModel> list) {
                    List wrappedAds =
                            (List) ZeusTransformUtils.wrapperContextForParams(list, List.class,
                                    "com.byted.dpsdksp");
                    // Results are dropped when the holder is released now or was released and
                    // rebound since the request, because the counter no longer matches.
                    if (!DrawAdHolder2.this.isReleased && releaseSnapshot == DrawAdHolder2.this.releaseCount) {
                        if (wrappedAds != null && !wrappedAds.isEmpty()) {
                            DrawAdHolder2.this.mixAd =
                                    (AdModel) ZeusTransformUtils.wrapperContextForParams(
                                            (AdModel) ZeusTransformUtils.preCheckCast(wrappedAds.get(0),
                                            AdModel.class, "com.byted.dpsdksp"), AdModel.class,
                                            "com.byted.dpsdksp");
                            // adStyle and isLiveSign are read only from FeedAdData ads. Other ad
                            // types keep whatever values the previous ad left.
                            if (ZeusTransformUtils.instanceOf(DrawAdHolder2.this.mixAd,
                                    FeedAdData.class)) {
                                DrawAdHolder2.this.adStyle =
                                        ((FeedAdData) ZeusTransformUtils.
                                                preCheckCast(
                                                DrawAdHolder2.this.mixAd, FeedAdData.class,
                                                "com.byted.dpsdksp")).getImageMode();
                                Map<String, Object> extra = DrawAdHolder2.this.mixAd.getExtraMap();
                                // The open_ad_live_sign extra is present only for some ads. When
                                // true, renderAd forces card style 1 and disables the card.
                                if (extra != null && extra.get("open_ad_live_sign") != null) {
                                    DrawAdHolder2.this.isLiveSign =
                                            ((Boolean) ZeusTransformUtils.
                                                    preCheckCast(extra.get("open_ad_live_sign"),
                                            Boolean.class, "com.byted.dpsdksp")).booleanValue();
                                }
                            }
                            DrawAdHolder2.this.renderAd(position);
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(int code, String message) {
                }
            });
            return;
        }
        renderAd(position);
    }

    /**
     * Loads the ad icon into the comm layout's avatar at 30dp square with a default placeholder,
     * then repeats the icon for the music avatar.
     */
    private void bindAvatar(AdModel adModel) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        this.avatarView = this.commLayout.getAvatarView();
        if (this.avatarView != null) {
            ImageLoader.with(InnerManager.getContext()).load(data.getIconUrl()).
                    placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_head, "drawable",
                            "ttdp_head")).centerCrop().
                    resize(ScreenUtils.dp2px(30.0f), ScreenUtils.dp2px(30.0f)).into(this.avatarView);
        }
        bindMusicAvatar(data);
    }

    /**
     * Renders a loaded ad. It releases any previous card, binds avatar, overlay and video, and
     * then picks the card layout by adStyle. It assumes mixAd is non-null.
     */
    private void renderAd(int position) {
        DrawAdCard drawAdCard = this.styleHolder;
        if (drawAdCard != null) {
            drawAdCard.release();
        }
        bindAvatar(this.mixAd);
        bindOverlay(this.mixAd, position);
        bindVideoAd(false, this.mixAd, position);
        // For style 166, the card style and delay come from settings, except that a live-sign ad
        // forces style 1 and disables the card. The early return leaves the small and big card
        // fields unbound, which is why the card helpers check for null.
        if (this.adStyle == 166) {
            int cardStyle = this.isLiveSign ? 1 : DPSettings.getInstance().getAdCardStyle();
            int cardDelay = DPSettings.getInstance().getAdCardDelay();
            this.styleHolder = new DrawAdCardBuilder(cardStyle, this.itemView, this.mixAd).build();
            this.styleHolder.setDelay(cardDelay);
            this.styleHolder.setEnabled(!this.isLiveSign);
            this.styleHolder.show();
            bindClickableViews(this.mixAd, this.styleHolder.getClickViews(), this.styleHolder.getCreativeViews());
            this.commLayout.switchToCardStyle();
            return;
        }
        bindSmallCard(this.mixAd);
        bindSmallCardSource(this.mixAd);
        bindBigCard(this.mixAd);
        // Whole cards count as click views, while buttons and overlay parts count as creative
        // views. The ad SDK reports them through separate callbacks.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(this.smallCard);
        clickViews.add(this.bigCard);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(this.smallCardButton);
        creativeViews.add(this.bigCardButton);
        creativeViews.add(this.overButton);
        creativeViews.add(this.overIcon);
        creativeViews.add(this.overTitle);
        creativeViews.add(this.overDesc);
        bindClickableViews(this.mixAd, clickViews, creativeViews);
    }

    /**
     * Chooses between the own-player path and the SDK-view path. All four checks must pass: an ad,
     * a custom video, a non-empty video URL and the setting that allows the own player. Lifecycle
     * methods call it on every use, so a settings change applies from the next call.
     */
    private boolean isSdkPlayable(AdModel mixAdModel) {
        AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(mixAdModel,
                AdModel.class, "com.byted.dpsdksp");
        if (adModel == null) {
            LG.d("DrawHolderAdNativeMix", "mix ad not support tt sdk player, ad is null");
            return false;
        } else if (adModel.getCustomVideo() == null) {
            LG.d("DrawHolderAdNativeMix", "mix ad not support tt sdk player, custom video is " +
                    "null");
            return false;
        } else if (TextUtils.isEmpty(adModel.getCustomVideo().getVideoUrl())) {
            LG.d("DrawHolderAdNativeMix", "mix ad not support tt sdk player, custom video url "
                    + "is null");
            return false;
        } else if (!DPSettings.getInstance().isMixAdUseDpPlayer()) {
            LG.d("DrawHolderAdNativeMix", "mix ad not support tt sdk player, setting is ad sdk " +
                    "player");
            return false;
        } else {
            LG.d("DrawHolderAdNativeMix", "mix ad support tt sdk player");
            return true;
        }
    }

    /**
     * resetPlayer is true only when the overlay replays the video. Then the player is reset and
     * looping is turned off before the URL is bound again.
     */
    private void bindVideoAd(boolean resetPlayer, AdModel mixAdModel, int index) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(mixAdModel,
                AdModel.class, "com.byted.dpsdksp");
        if (data != null) {
            if (this.isSdkPlayable(data)) {
                this.playerView.setVisibility(View.VISIBLE);
                if (resetPlayer) {
                    this.playerView.resetPlayer();
                    this.playerView.setLooping(false);
                }
                bindVideoPlayer(data);
                // Playback starts immediately only if this page is the current one and visible.
                // Otherwise onShow starts it later.
                if (this.drawItemListener.getCurrentPosition() == index && this.isShown) {
                    this.startPlayback();
                }
            } else {
                setupVideoAd(data, index);
            }
        }
    }

    /**
     * SDK-view path. It registers for visibility events, installs the video and loop callbacks,
     * and moves the ad's own view into adFrame in place of any earlier children. onShow calls it
     * again after a blocked completion.
     */
    private void setupVideoAd(AdModel data, int index) {
        AdModel mixAdModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(data,
                AdModel.class, "com.byted.dpsdksp");
        if (mixAdModel != null) {
            EventBus.getInstance().register(videoEventListener);
            setAdListener(mixAdModel, index);
            this.adView = mixAdModel.getAdView();
            if (this.adView != null) {
                this.adFrame.removeAllViews();
                this.adFrame.addView(this.adView);
            }
        }
    }

    /**
     * Tap handling for the own player. Taps before the video is ready are ignored. A blocked,
     * stopped video is replayed by clicking the overlay. In every other case the tap toggles
     * playback. Afterwards, the play icon and music animation follow the resulting state.
     */
    private void bindVideoPlayer(AdModel adModel) {
        AdModel mixAdModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        if (mixAdModel != null) {
            this.adFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DrawAdHolder2.this.isVideoReady) {
                        // If the overlay is missing, the tap falls through to the icon update
                        // without toggling, so the icon reflects the stopped player.
                        if (DrawAdHolder2.this.isBlocked && !DrawAdHolder2.this.playerView.isPlaying()) {
                            if (DrawAdHolder2.this.overLayout != null) {
                                DrawAdHolder2.this.overLayout.performClick();
                                return;
                            }
                        } else {
                            DrawAdHolder2.this.playerView.togglePlay();
                        }
                        DrawAdHolder2.this.playIcon.clearAnimation();
                        // After a toggle to playing, the icon is hidden and the music animation
                        // restarts. After a toggle to paused, the icon scales in and the music
                        // animation stops.
                        if (DrawAdHolder2.this.playerView.isPlaying()) {
                            DrawAdHolder2.this.playIcon.setVisibility(View.GONE);
                            DrawAdHolder2.this.refreshState();
                            return;
                        }
                        DrawAdHolder2.this.playIcon.setVisibility(View.VISIBLE);
                        DrawAdHolder2.this.playIcon.startAnimation(getScaleAnimation());
                        DrawAdHolder2.this.commLayout.stopMusicAnim();
                        DrawAdHolder2.this.bindMusicAvatar(mixAdModel);
                    }
                }
            });
            // The listener is attached before the URL is set, so preparation callbacks for the new
            // URL reach playerListener.
            this.playerView.setVideoListener(this.playerListener);
            this.playerView.setLooping(false);
            this.playerView.setUrl(mixAdModel.getCustomVideo().getVideoUrl(), "");
        }
    }

    /**
     * Restarts the music animation and reloads the music avatar when an ad exists. Called whenever
     * playback resumes or starts.
     */
    final void refreshState() {
        this.commLayout.startMusicAnim();
        if (this.mixAd != null) {
            bindMusicAvatar(this.mixAd);
        }
    }

    /**
     * The avatar is loaded only when the layout provides a music image view. The ad is not
     * null-checked here, so callers must pass a loaded ad.
     */
    final void bindMusicAvatar(AdModel adModel) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class,
                "com.byted.dpsdksp");
        if (this.commLayout.getMusicImgView() != null) {
            ImageLoader.with(InnerManager.getContext())
                    .load(data.getIconUrl())
                    .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_music_avatar_default, "drawable",
                            "ttdp_music_avatar_default"))
                    .centerCrop()
                    .resize(ScreenUtils.dp2px(30.0f), ScreenUtils.dp2px(30.0f))
                    .into(this.commLayout.getMusicImgView());
        }
    }

    /**
     * isPlaying and isBlocked are set before start(), so that the first rendered frame is kept
     * rather than stopped in onRenderStart. The overlay and play icon are hidden first, and the
     * initial card layout is shown again.
     */
    public void startPlayback() {
        this.isPlaying = true;
        this.isBlocked = false;
        this.playIcon.clearAnimation();
        this.playIcon.setVisibility(View.GONE);
        this.overLayout.setVisibility(View.GONE);
        refreshState();
        if (this.mixAd != null) {
            showBigCard(this.mixAd);
        }
        this.playerView.setLooping(false);
        this.playerView.start();
    }

    /**
     * Full stop used when the page leaves the screen. It stops the player and the overlay timer,
     * clears animations, hides the overlay and, on the own-player path, resets the reveals and
     * reports a pause only if none is outstanding and the overlay is not blocking.
     */
    public void pausePlayback() {
        this.isPlaying = false;
        this.isResuming = true;
        this.hasResumed = false;
        this.playerView.stop();
        this.adTimer.stop();
        this.playIcon.clearAnimation();
        // The card animations are cleared only when the small and big cards were bound, which
        // never happens on the style-166 path.
        if (!(smallCardButtonLayout == null || this.bigCard == null)) {
            this.smallCardButton.clearAnimation();
            this.smallCardButtonLayout.clearAnimation();
            this.bigCard.clearAnimation();
        }
        this.overLayout.setVisibility(View.GONE);
        if (isSdkPlayable(this.mixAd)) {
            resetFlags();
            hideBigCardViews();
            if (!(this.mixAd == null || this.mixAd.getCustomVideo() == null || this.isPaused || this.isBlocked)) {
                this.mixAd.getCustomVideo().reportPause(this.maxProgress);
                reportPlayPause(this.currentProgress, this.mixAd.getVideoDuration());
            }
        }
        // A blocked page keeps isPaused false, so the next start after a blocked end is not
        // reported as a continue.
        if (!this.isBlocked) {
            this.isPaused = true;
        }
    }

    /**
     * Lighter than pausePlayback: the player is paused rather than stopped and the overlay timer
     * is frozen. wasSuspended records the suspension so resumeFromSuspend can undo it.
     */
    public void suspendPlayback() {
        this.adTimer.pause();
        this.isPlaying = false;
        this.wasSuspended = true;
        if (this.playerView != null && this.playerView.isPlaying()) {
            this.playerView.pause();
            this.playIcon.clearAnimation();
        }
    }

    public void resumeFromSuspend() {
        if (this.wasSuspended && this.playerView != null) {
            this.wasSuspended = false;
            // Playback restarts only on the own-player path, when the overlay timer is not
            // counting and nothing blocks. For example, with overlay mode 1 counting down,
            // playback stays put and only the timer resumes.
            if (!this.adTimer.isCounting() && isSdkPlayable(this.mixAd) && !this.isBlocked) {
                startPlayback();
            }
        }
        // The timer resumes on the own-player path whether or not a suspend happened.
        if (isSdkPlayable(this.mixAd)) {
            this.adTimer.resume();
        }
    }

    /**
     * Binds the small card's button text, title, description and 30dp icon. It also caches the
     * button and its layout for progress reveals.
     */
    private void bindSmallCard(AdModel adModel) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        this.smallCardButton = (Button) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id",
                        "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        this.smallCardButtonLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn_layout, "id",
                        "ttdp_draw_item_video_ad_btn_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        this.smallCardSourceLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source_layout, "id",
                        "ttdp_draw_item_video_ad_source_layout")), LinearLayout.class, "com.byted.dpsdksp");
        ImageView iconView = (ImageView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id",
                        "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        this.smallCardButton.setText(data.getButtonText());
        ((TextView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id",
                        "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp")).setText(data.getTitle());
        ((TextView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id",
                        "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp")).setText(data.getDescription());
        ImageLoader.with(ZeusTransformUtils.getContext(iconView, "com.byted.dpsdksp")).load(data.getIconUrl()).centerCrop()
                .resize(ScreenUtils.dp2px(30.0f), ScreenUtils.dp2px(30.0f)).into(iconView);
    }

    /**
     * Fills the source line with "@" plus the ad title, the description and the ad logo bitmap,
     * then makes the small card itself visible.
     */
    private void bindSmallCardSource(AdModel adModel) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        ((TextView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source, "id",
                        "ttdp_draw_item_video_ad_source")), TextView.class, "com.byted.dpsdksp")).setText("@" + data.getTitle());
        TextView descView = (TextView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc_tv, "id",
                        "ttdp_draw_item_video_ad_desc_tv")), TextView.class, "com.byted.dpsdksp");
        ImageView logoView = (ImageView) ZeusTransformUtils.preCheckCast(this.smallCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_logo, "id",
                        "ttdp_draw_item_video_ad_logo")), ImageView.class, "com.byted.dpsdksp");
        descView.setText(data.getDescription());
        logoView.setImageBitmap(data.getAdLogo());
        this.smallCard.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the big card's texts, icon and close button. The close button's touch area is expanded
     * by 10dp.
     */
    private void bindBigCard(AdModel adModel) {
        AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        this.bigCardButton = (Button) ZeusTransformUtils.preCheckCast(this.bigCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id",
                        "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        ((TextView) ZeusTransformUtils.preCheckCast(this.bigCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id",
                        "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp")).setText(data.getTitle());
        ((TextView) ZeusTransformUtils.preCheckCast(this.bigCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id",
                        "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp")).setText(data.getDescription());
        ImageView iconView = (ImageView) ZeusTransformUtils.preCheckCast(this.bigCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id",
                        "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        ImageView closeView = (ImageView) ZeusTransformUtils.preCheckCast(this.bigCard.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_close, "id",
                        "ttdp_draw_item_video_ad_close")), ImageView.class, "com.byted.dpsdksp");
        ImageLoader.with(ZeusTransformUtils.getContext(iconView, "com.byted.dpsdksp")).load(data.getIconUrl()).centerCrop()
                .resize(ScreenUtils.dp2px(30.0f), ScreenUtils.dp2px(30.0f)).into(iconView);
        ScreenUtils.expandTouchArea(closeView, ScreenUtils.dp2px(10.0f));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the big card switches back to the small card's button and source and
                // shows the marquee. smallCardOpened keeps the big card from reappearing during
                // this play.
                DrawAdHolder2.this.smallCardOpened = true;
                DrawAdHolder2.this.smallCardButtonLayout.setVisibility(View.VISIBLE);
                DrawAdHolder2.this.smallCardSourceLayout.setVisibility(View.VISIBLE);
                DrawAdHolder2.this.bigCard.setVisibility(View.GONE);
                DrawAdHolder2.this.commLayout.setMarqueeVisible(true);
            }
        });
        this.bigCardButton.setText(data.getButtonText());
    }

    /**
     * Binds the end overlay's title, description, button and icon, and caches them as creative
     * views for renderAd.
     */
    private void bindOverlay(AdModel adModel, final int index) {
        final AdModel data = (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                AdModel.class, "com.byted.dpsdksp");
        ((TextView) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id",
                        "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp")).setText(data.getTitle());
        ((TextView) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id",
                        "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp")).setText(data.getDescription());
        this.overButton = (Button) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id",
                        "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        this.overIcon = (ImageView) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id",
                        "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        this.overTitle = (TextView) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id",
                        "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        this.overDesc = (TextView) ZeusTransformUtils.preCheckCast(this.overLayout.findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id",
                        "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp");
        ImageLoader.with(ZeusTransformUtils.getContext(this.overIcon, "com.byted.dpsdksp")).load(data.getIconUrl()).centerCrop()
                .resize(ScreenUtils.dp2px(30.0f), ScreenUtils.dp2px(30.0f)).into(this.overIcon);
        // Clicking the end overlay replays the ad video
        this.overLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The replay is recorded before any state changes.
                AdStatsManager.getInstance().reportOverlayReplay(DrawAdHolder2.this.adInfo, DrawAdHolder2.this.feedItem);
                DrawAdHolder2.this.smallCardOpened = false;
                DrawAdHolder2.this.overLayout.setVisibility(View.GONE);
                DrawAdHolder2.this.hideBigCardViews();
                // Order matters: the reveal flags are reset before showBigCard restores the
                // initial layout, and bindVideoAd with resetPlayer true then restarts the video if
                // this page is current and visible.
                DrawAdHolder2.this.resetFlags();
                DrawAdHolder2.this.showBigCard(data);
                DrawAdHolder2.this.bindVideoAd(true, data, index);
            }
        });
        this.overButton.setText(data.getButtonText());
    }

    /**
     * Called when the own player completes. An enabled overlay with a duration above 0 is shown
     * and reported. A disabled overlay gets duration 0 and stays hidden, but the mode still
     * applies. For example, mode 2 with the overlay disabled blocks playback and starts the timer
     * with duration 0.
     */
    private void showOverlay() {
        if (this.overLayout == null) {
            return;
        }
        boolean enabled = DPSettings.getInstance().isAdOverlayEnabled();
        int mode = DPSettings.getInstance().getAdOverlayMode();
        int duration;
        if (enabled) {
            duration = DPSettings.getInstance().getAdOverlayDuration();
        } else {
            duration = 0;
        }
        boolean show = enabled && duration > 0;
        this.overLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            AdStatsManager.getInstance().reportOverlayShow(this.adInfo, this.feedItem);
        }
        // Mode 0 blocks without a timer, mode 1 starts the timer but does not block, and mode 2
        // does both. Any other mode leaves isBlocked and the timer unchanged.
        if (mode == 0) {
            this.isBlocked = true;
        } else if (mode == 1) {
            this.isBlocked = false;
            this.adTimer.start(this.overlayListener, mode, duration);
        } else if (mode == 2) {
            this.isBlocked = true;
            this.adTimer.start(this.overlayListener, mode, duration);
        }
    }

    /**
     * Registers adFrame and the given views with the ad for show and click tracking, after showing
     * the initial card layout. The avatar joins the creative views only when a setting allows it.
     * Each callback reports to AdStatsManager and then forwards to the host listener, if any.
     */
    private void bindClickableViews(AdModel adModel, List<View> clickViews,
                                    List<View> creativeViews) {
        final AdModel mixAdModel =
                (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class,
                        "com.byted.dpsdksp");
        List<View> clickableViews = (List) ZeusTransformUtils.
                wrapperContextForParams(clickViews, List.class, "com.byted.dpsdksp");
        List<View> creativeViewList = (List) ZeusTransformUtils.
                wrapperContextForParams(creativeViews,
                        List.class, "com.byted.dpsdksp");
        if (mixAdModel != null) {
            showBigCard(mixAdModel);
            if (this.avatarView != null && DPSettings.getInstance().isAdAvatarClickable()) {
                creativeViewList.add(this.avatarView);
            }
            mixAdModel.registerViewForInteraction(this.adFrame, clickableViews, creativeViewList, new AdModel.InteractionListener() {
                @Override
                public void onAdShow(AdModel adModel) {
                    AdModel wrappedAdModel =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                                    AdModel.class, "com.byted.dpsdksp");
                    AdStatsManager.getInstance().reportAdShow(DrawAdHolder2.this.adInfo);
                    IDPAdListener listener = DrawAdHolder2.this.getAdListener();
                    if (listener != null) {
                        listener.onDPAdShow(DrawAdHolder2.this.buildAdParams());
                    }
                }

                @Override
                public void onAdClicked(View view, AdModel adModel) {
                    AdModel wrappedAdModel =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                                    AdModel.class, "com.byted.dpsdksp");
                    AdStatsManager.getInstance().reportAdClick(DrawAdHolder2.this.adInfo);
                    // A click while the overlay is visible also gets an overlay-specific click
                    // report.
                    if (DrawAdHolder2.this.overLayout != null && DrawAdHolder2.this.overLayout.isShown()) {
                        AdStatsManager.getInstance().reportOverlayAdClick(DrawAdHolder2.this.adInfo,
                                DrawAdHolder2.this.feedItem);
                    }
                    IDPAdListener listener = DrawAdHolder2.this.getAdListener();
                    if (listener != null) {
                        listener.onDPAdClicked(DrawAdHolder2.this.buildAdParams());
                    }
                }

                @Override
                public void onCreativeClick(View view, AdModel adModel) {
                    AdModel wrappedAdModel =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel,
                                    AdModel.class, "com.byted.dpsdksp");
                    AdStatsManager.getInstance().reportAdClick(DrawAdHolder2.this.adInfo);
                    if (DrawAdHolder2.this.overLayout != null && DrawAdHolder2.this.overLayout.isShown()) {
                        AdStatsManager.getInstance().reportOverlayAdClick(DrawAdHolder2.this.adInfo,
                                DrawAdHolder2.this.feedItem);
                    }
                    IDPAdListener listener = DrawAdHolder2.this.getAdListener();
                    if (listener != null) {
                        listener.onDPAdClicked(DrawAdHolder2.this.buildAdParams());
                    }
                }
            });
        }
    }

    /**
     * SDK-view callbacks. They mirror playerListener, but reports are tied to this holder's
     * position: start, continue and complete are reported only while the feed's current position
     * matches index.
     */
    private void setAdListener(final AdModel adModel, final int index) {
        final AdModel data =
                (AdModel) ZeusTransformUtils.wrapperContextForParams(adModel, AdModel.class,
                        "com.byted.dpsdksp");
        if (data != null) {
            data.setVideoListener(new AdModel.VideoListener() {
                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                        DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayError();
                    }
                }

                @Override
                public void onVideoStart(AdModel startedAd) {
                    AdModel started =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(startedAd,
                                    AdModel.class, "com.byted.dpsdksp");
                    DrawAdHolder2.this.isPlayFinished = true;
                    // A zero duration skips the small and big card reveals, which need 12000 or
                    // more. On the card path, the card receives 0 and 0.
                    DrawAdHolder2.this.updateProgress(0L, 0L);
                    DrawAdHolder2.this.refreshState();
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getCurrentPosition() == index) {
                        DrawAdHolder2.this.reportPlayStart(started.getVideoDuration());
                    }
                    if (DrawAdHolder2.this.drawItemListener != null) {
                        DrawAdHolder2.this.drawItemListener.onItemShow((Object) DrawAdHolder2.this.feedItem);
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                        DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayStart();
                    }
                }

                @Override
                public void onVideoPause(AdModel pausedAd, long current, long duration) {
                    AdModel paused =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(pausedAd,
                                    AdModel.class, "com.byted.dpsdksp");
                    DrawAdHolder2.this.isPaused = true;
                    if (DrawAdHolder2.this.commLayout != null) {
                        DrawAdHolder2.this.commLayout.stopMusicAnim();
                        DrawAdHolder2.this.bindMusicAvatar(paused);
                    }
                    // While blocked, a pause is not reported and isPaused is reverted, so the next
                    // continue is reported as a fresh start.
                    if (!DrawAdHolder2.this.isBlocked) {
                        DrawAdHolder2.this.reportPlayPause(current, duration);
                    } else {
                        DrawAdHolder2.this.isPaused = false;
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                        DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayPause();
                    }
                }

                @Override
                public void onVideoContinue(AdModel resumedAd) {
                    AdModel resumed =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(resumedAd,
                                    AdModel.class, "com.byted.dpsdksp");
                    DrawAdHolder2.this.refreshState();
                    if (DrawAdHolder2.this.mixAd != null) {
                        DrawAdHolder2.this.showBigCard(DrawAdHolder2.this.mixAd);
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getCurrentPosition() == index) {
                        // A resume after a reported pause is sent as a continue. Otherwise it is
                        // treated as a new start with the ad's duration.
                        if (DrawAdHolder2.this.isPaused) {
                            DrawAdHolder2.this.reportPlayContinue();
                            DrawAdHolder2.this.isPaused = false;
                        } else {
                            DrawAdHolder2.this.reportPlayStart(resumed.getVideoDuration());
                        }
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                        DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayContinue();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    DrawAdHolder2.this.updateProgress(current, duration);
                }

                @Override
                public void onVideoComplete(AdModel completedAd, long duration) {
                    AdModel completed =
                            (AdModel) ZeusTransformUtils.wrapperContextForParams(completedAd,
                                    AdModel.class, "com.byted.dpsdksp");
                    // Completion blocks playback until onShow rebuilds the view. loopCount is also
                    // raised by onLoopStart. Once it reaches 2 at a completion, the cards and comm
                    // layout are hidden and the count restarts at 0. For example, from 0, one
                    // completion gives 1 with nothing hidden, and a completion from 1 gives 2 and
                    // hides.
                    DrawAdHolder2.this.isBlocked = true;
                    DrawAdHolder2.this.loopCount++;
                    if (DrawAdHolder2.this.loopCount >= 2) {
                        DrawAdHolder2.this.loopCount = 0;
                        DrawAdHolder2.this.hideBigCardViews();
                        DrawAdHolder2.this.commLayout.setVisibility(View.GONE);
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getCurrentPosition() == index) {
                        DrawAdHolder2.this.reportPlayComplete(duration);
                    }
                    if (DrawAdHolder2.this.drawItemListener != null && DrawAdHolder2.this.drawItemListener.getPlayStateListener() != null) {
                        DrawAdHolder2.this.drawItemListener.getPlayStateListener().onPlayComplete();
                    }
                }

                @Override
                public void onVideoLoad(AdModel loadedAd) {
                }
            });
            data.setLoopListener(new AdModel.LoopListener() {
                @Override
                public void onLoopStart() {
                    // Each loop re-arms the progress reveals and restores the initial card layout.
                    DrawAdHolder2.this.loopCount++;
                    DrawAdHolder2.this.hideBigCardViews();
                    DrawAdHolder2.this.resetFlags();
                    if (DrawAdHolder2.this.mixAd != null) {
                        DrawAdHolder2.this.showBigCard(DrawAdHolder2.this.mixAd);
                    }
                    // If the own-player check now fails, the new loop clears the pause and block
                    // flags and is reported as a fresh start with this ad's duration.
                    if (!DrawAdHolder2.this.isSdkPlayable(DrawAdHolder2.this.mixAd)) {
                        DrawAdHolder2.this.isPaused = false;
                        DrawAdHolder2.this.isBlocked = false;
                        DrawAdHolder2.this.reportPlayStart(data.getVideoDuration());
                    }
                }

                @Override
                public void onLoopEnd() {
                }
            });
        }
    }

    // Reveals the small card button, blue button and big card as the video progresses
    private void updateProgress(long progress, long duration) {
        // The style-166 card takes every tick itself, and styleHolder is assumed to exist on that
        // path. Other styles react only to videos of duration 12000 or more. Shorter ones get
        // their blue button directly from showBigCard.
        if (this.adStyle == 166) {
            this.styleHolder.updateProgress(progress, duration);
        } else if (duration >= 12000) {
            // For example, with duration 15000: progress 5500 fades in the small button, 8000
            // turns it blue, and 12500 opens the big card and hides the small card and marquee.
            // Ticks falling between the ranges change nothing, and a closed big card stays closed.
            if (progress >= 5000 && progress < 7000) {
                if (!this.hasSmallButtonShown) {
                    this.hasSmallButtonShown = true;
                    this.smallCardButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.
                                    drawable.ttdp_draw_item_video_ad_btn_bg,
                            "drawable", "ttdp_draw_item_video_ad_btn_bg"));
                    this.smallCardButtonLayout.startAnimation(getFadeAnimation());
                    this.smallCardButtonLayout.setVisibility(View.VISIBLE);
                }
            } else if (progress >= 7000 && progress < 12000) {
                if (!this.hasBlueButtonShown) {
                    this.hasBlueButtonShown = true;
                    this.smallCardButton.startAnimation(getFadeAnimation());
                    this.smallCardButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_draw_item_video_ad_btn_bg_blue, "drawable", "ttdp_draw_item_video_ad_btn_bg_blue"));
                }
            } else if (progress >= 12000 && !this.smallCardOpened) {
                if (!this.hasBigCardShown) {
                    this.hasBigCardShown = true;
                    this.bigCard.startAnimation(getFadeAnimation());
                    this.bigCard.setVisibility(View.VISIBLE);
                    this.smallCardButtonLayout.setVisibility(View.GONE);
                    this.smallCardSourceLayout.setVisibility(View.GONE);
                    this.commLayout.setMarqueeVisible(false);
                }
            }
        }
    }

    /**
     * Built once and shared by every faded view. Alpha goes from 0 to 1 over 500 with an
     * accelerating curve, and starting it on a second view restarts the same instance.
     */
    private Animation getFadeAnimation() {
        if (this.fadeAnimation == null) {
            this.fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            this.fadeAnimation.setDuration(500L);
            this.fadeAnimation.setInterpolator(new AccelerateInterpolator());
        }
        return this.fadeAnimation;
    }

    /**
     * Built once. It shrinks from 1.5x to 1x around the view's center (the 1 arguments are
     * Animation.RELATIVE_TO_SELF) over 150, and fillAfter keeps the final scale.
     */
    final Animation getScaleAnimation() {
        if (this.scaleAnimation == null) {
            this.scaleAnimation =
                    new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1, 0.5f, 1,
                            0.5f);
            this.scaleAnimation.setFillAfter(true);
            this.scaleAnimation.setDuration(150L);
            this.scaleAnimation.setInterpolator(new AccelerateInterpolator());
        }
        return this.scaleAnimation;
    }

    /**
     * The view is removed before it is added back, so a repeat call cannot attach it twice. It
     * returns as the parent's last child, and any exception is ignored.
     */
    public void restoreEmptyView() {
        try {
            if (!(this.emptyParent == null || this.emptyView == null)) {
                this.emptyParent.removeView(this.emptyView);
                this.emptyParent.addView(this.emptyView);
            }
        } catch (Throwable ignored) {
        }
    }

    // Detaches the ad view's EmptyView until restoreEmptyView puts it back
    public void removeEmptyView() {
        if (this.mixAd != null) {
            try {
                // Only the ad's own view is searched, so on the own-player path, where adView
                // stays null, nothing is found.
                this.emptyView = findEmptyView(this.adView);
                if (this.emptyView != null) {
                    ViewParent parent = this.emptyView.getParent();
                    if (ZeusTransformUtils.instanceOf(parent, ViewGroup.class)) {
                        this.emptyParent = (ViewGroup) ZeusTransformUtils.preCheckCast(parent,
                                ViewGroup.class, "com.byted.dpsdksp");
                    }
                    if (!(this.emptyParent == null || this.emptyView == null)) {
                        this.emptyParent.removeView(this.emptyView);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Depth-first, pre-order search for the first descendant whose class simple name is
     * "EmptyView". A view that is not a ViewGroup, including null, yields null.
     */
    private View findEmptyView(View view) {
        if (ZeusTransformUtils.instanceOf(view, ViewGroup.class)) {
            ViewGroup viewGroup = (ViewGroup) ZeusTransformUtils.
                    preCheckCast(view, ViewGroup.class
                    , "com.byted.dpsdksp");
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if ("EmptyView".equals(childAt.getClass().getSimpleName())) {
                    return childAt;
                }
                View found = findEmptyView(childAt);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The null checks cover the style-166 path, where these views are never bound.
     */
    final void hideBigCardViews() {
        if (this.bigCard != null) {
            this.bigCard.setVisibility(View.GONE);
        }
        if (this.smallCardButtonLayout != null) {
            this.smallCardButtonLayout.setVisibility(View.GONE);
        }
        if (this.smallCardSourceLayout != null) {
            this.smallCardSourceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the initial layout: the comm layout and marquee are visible. For non-166 ads
     * shorter than 12000, the blue button and source show at once. Longer ads show only the source
     * and let updateProgress reveal the rest.
     */
    final void showBigCard(AdModel l) {
        final AdModel adModel =
                (AdModel) ZeusTransformUtils.wrapperContextForParams(l, AdModel.class,
                        "com.byted.dpsdksp");
        this.commLayout.setVisibility(View.VISIBLE);
        this.commLayout.setMarqueeVisible(true);
        // smallCardSourceLayout is null until bindSmallCard runs, which skips the card setup for
        // style-166 ads and for calls made before rendering.
        if (this.smallCardSourceLayout != null) {
            if (this.adStyle != 166) {
                if (adModel.getVideoDuration() < 12000) {
                    this.smallCardButtonLayout.setVisibility(View.VISIBLE);
                    this.smallCardSourceLayout.setVisibility(View.VISIBLE);
                    this.smallCardButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.
                                    drawable.ttdp_draw_item_video_ad_btn_bg_blue,
                            "drawable", "ttdp_draw_item_video_ad_btn_bg_blue"));
                } else {
                    this.smallCardSourceLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clears the three one-shot reveal guards so that the next playthrough repeats the 5000, 7000
     * and 12000 steps.
     */
    final void resetFlags() {
        this.hasBigCardShown = false;
        this.hasBlueButtonShown = false;
        this.hasSmallButtonShown = false;
    }

    /**
     * Own-player ads start playing. For SDK-view ads, a blocked state left by a completion is
     * cleared by rebuilding the ad view and listeners, and the empty view detached in onStop is
     * put back.
     */
    @Override
    public void onShow() {
        super.onShow();
        this.isShown = true;
        this.isShowReported = false;
        if (isSdkPlayable(this.mixAd)) {
            startPlayback();
        } else {
            if (this.isBlocked) {
                refreshState();
                if (this.mixAd != null) {
                    showBigCard(this.mixAd);
                }
                setupVideoAd(this.mixAd, this.position);
                this.isBlocked = false;
            }
            restoreEmptyView();
        }
    }

    /**
     * Own-player ads get a full stop with pause reporting. SDK-view ads only detach their empty
     * view until onShow.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.isShown = false;
        if (isSdkPlayable(this.mixAd)) {
            pausePlayback();
        } else {
            removeEmptyView();
        }
    }

    /**
     * Resumes only what suspendPlayback paused. The visibility flag is set first, so later
     * bindVideoAd calls may auto-start.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.isShown = true;
        resumeFromSuspend();
    }

    /**
     * Suspends rather than stops, so resumeFromSuspend can continue the same playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.isShown = false;
        suspendPlayback();
    }

    @Override
    public void setUserVisible(boolean visible) {
        super.setUserVisible(visible);
        // Reports leaving a visible overlay once per show. A visible-true call reports a user
        // leave. A visible-false call reports a leave carrying isOverlayClosed, then clears it.
        if (!this.isShowReported && this.overLayout != null && this.overLayout.isShown()) {
            if (visible) {
                AdStatsManager.getInstance().reportOverlayLeaveByUser(this.adInfo, this.feedItem);
            } else {
                AdStatsManager.getInstance().reportOverlayLeave(this.adInfo, this.feedItem, this.isOverlayClosed);
                this.isOverlayClosed = false;
            }
            this.isShowReported = true;
        }
    }

    /**
     * Every report helper follows the same order: the internal stats first, then the host
     * listener, if one is registered, with ad parameters plus duration and, for pauses, progress.
     */
    private void reportPlayStart(long duration) {
        AdStatsManager.getInstance().reportPlayStart(this.adInfo);
        IDPAdListener listener = getAdListener();
        if (listener != null) {
            Map<String, Object> params = buildAdParams();
            AdEventReporter.putDuration(duration, params);
            listener.onDPAdPlayStart(params);
        }
    }

    private void reportPlayPause(long current, long duration) {
        AdStatsManager.getInstance().reportPlayPause(this.adInfo);
        IDPAdListener listener = getAdListener();
        if (listener != null) {
            Map<String, Object> params = buildAdParams();
            AdEventReporter.putDuration(duration, params);
            AdEventReporter.putProgress(current, params);
            listener.onDPAdPlayPause(params);
        }
    }

    private void reportPlayContinue() {
        AdStatsManager.getInstance().reportPlayContinue(this.adInfo);
        IDPAdListener listener = getAdListener();
        if (listener != null) {
            listener.onDPAdPlayContinue(buildAdParams());
        }
    }

    private void reportPlayComplete(long duration) {
        AdStatsManager.getInstance().reportPlayComplete(this.adInfo);
        IDPAdListener listener = getAdListener();
        if (listener != null) {
            Map<String, Object> params = buildAdParams();
            AdEventReporter.putDuration(duration, params);
            listener.onDPAdPlayComplete(params);
        }
    }

    /**
     * Returns an empty map when the slot config or the ad is missing. The ad's extra map is added
     * last, so its keys overwrite same-named fields filled by AdEventReporter.
     */
    private Map<String, Object> buildAdParams() {
        Map<String, Object> params = new HashMap<>();
        if (!(this.adInfo == null || this.mixAd == null)) {
            AdEventReporter.fillAdParams(params, this.adInfo, this.mixAd, this.feedItem);
            Map<String, Object> extra = this.mixAd.getExtraMap();
            if (extra != null) {
                params.putAll(extra);
            }
        }
        return params;
    }

    /**
     * The host listener is looked up by the slot's code id. It returns null when AdManager has no
     * listener map, no config is set or no listener is registered for the id.
     */
    private IDPAdListener getAdListener() {
        if (AdManager.getInstance().listeners == null || this.adInfo == null) {
            return null;
        }
        return (IDPAdListener) ZeusTransformUtils.preCheckCast(
                AdManager.getInstance().listeners.get(this.adInfo.getCodeId()),
                IDPAdListener.class, "com.byted.dpsdksp");
    }

    @Override
    public void release() {
        // The released flag and the counter change first, so a load callback that arrives during
        // or after teardown is dropped.
        this.isReleased = true;
        this.releaseCount++;
        this.isPaused = false;
        this.loopCount = 0;
        if (this.adFrame != null) {
            this.adFrame.removeAllViews();
        }
        this.adTimer.release();
        EventBus.getInstance().unregister(this.videoEventListener);
        if (this.coverImage != null) {
            this.coverImage.setVisibility(View.GONE);
        }
        if (this.overLayout != null) {
            this.overLayout.setVisibility(View.GONE);
        }
        hideBigCardViews();
        // A break is reported with the furthest progress only for a ready, unblocked own-player
        // video. This must happen before mixAd is destroyed and cleared below.
        if (this.isVideoReady && !this.isBlocked && isSdkPlayable(this.mixAd) && !(this.mixAd == null || this.mixAd.getCustomVideo() == null)) {
            this.mixAd.getCustomVideo().reportBreak(this.maxProgress);
        }
        if (this.playerView != null) {
            // The listener is detached before release, so late player callbacks cannot touch this
            // holder's state.
            this.playerView.setVideoListener(null);
            this.playerView.release();
        }
        if (this.mixAd != null) {
            this.mixAd.destroy();
            this.mixAd = null;
        }
        if (this.commLayout != null) {
            this.commLayout.stopMusicAnim();
        }
    }
}

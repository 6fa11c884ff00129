/*
 * Binds one native video ad into a vertically paged draw feed and keeps its playback, on-screen
 * cards and reporting in step. bindView caches the item's views, then rebindView resets per-item
 * state and calls bindAd. bindAd takes an AdModel from AdManager, fills the small card, big card
 * and replay overlay, and then either plays the ad's video URL in the holder's DPPlayerView (when
 * supportsTtPlayer is true) or embeds the ad's own view. Callbacks from either path
 * (playerListener, or the AdModel.VideoListener set in setAdListener) share the flags interrupted,
 * overlayDisabled, playing and playCount, reveal cards by playback progress, and forward start,
 * pause, continue and complete to AdStatsManager and to the IDPAdListener registered for the ad's
 * code id. Page selection and host resume or pause start, pause and resume playback, and
 * onRecycled tears it all down; bindView must run before rebindView, which dereferences the cached
 * views.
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
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdStatsManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.VisibilityEvent;
import com.bytedance.sdk.dp.proguard.helper.AdEventReporter;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawHolderAdNative extends BaseDrawHolder {
    /**
     * Value handed to DrawFragment.getPreloadCount in adjustBottomMargin; itemIndex, not this,
     * holds the position given at bind time and is matched against visibility events.
     */
    private int position;
    private DrawAdapter.DrawItemCallback drawListener;
    private AdConfig adData;
    /**
     * Count of plays, raised by AdPlaybackListener on every replay and by onPlayFinish on every
     * finish. It is zeroed on bind, rebind and recycle, and when onPlayFinish sees it reach 2 it
     * hides the cards and resets it.
     */
    int playCount;
    private ImageView coverView;
    private DrawPlaceholderB drawItem;
    /**
     * Ad being shown; bindAd reuses it when non-null, so rebinding keeps the same ad until
     * onRecycled destroys it and sets it to null.
     */
    AdModel currentAd;
    private FrameLayout videoFrame;
    /**
     * Countdown run on the replay overlay after a video ends; started by showReplayOverlay, paused
     * and resumed with the host, cancelled by pauseAd and released on recycle.
     */
    private final DrawAdTimer playController = new DrawAdTimer();
    /**
     * True after a pause has been reported and before the matching continue. It keeps pauseAd from
     * reporting a second pause and decides whether a resume is reported as a continue or as a new
     * start.
     */
    boolean interrupted;
    /**
     * Latest reported position, sent as the progress of a pause event.
     */
    private long currentProgress;
    /**
     * Furthest position reached, passed as the played length to the video controller's pause,
     * continue, error and break reports; onCompletion sets it to the full duration.
     */
    private long maxProgress;
    private DPWidgetDrawParams drawParams;
    /**
     * Set by pauseAd and cleared when rendering starts; while set, a -41 player info event does
     * not report a continue.
     */
    private boolean userPaused;
    /**
     * Whether this holder wants its own player to run; showEndCard sets it and both pause paths
     * clear it. onRenderStart pauses the player when it is false, so a video that finishes
     * preparing after the page was left stays paused.
     */
    private boolean playing;
    private int itemIndex;
    private boolean adPlayed;
    /**
     * When true, pauses are not reported and a tap on a stopped video is forwarded to the replay
     * overlay. showReplayOverlay sets it for modes 0 and 2, onPlayFinish sets it after each finish
     * of the ad view, and showEndCard and onPageSelected clear it.
     */
    boolean overlayDisabled;
    /**
     * Set once the player is prepared or starts rendering and cleared on each bind;
     * VideoClickListener ignores taps until it is true, and onRecycled reports a break only if it
     * is true.
     */
    volatile boolean playerReady;
    /**
     * True once rendering has started and false again after pauseAd; onPlayerError uses it to
     * report a mid-play error with the furthest position instead of a start error.
     */
    private boolean seekOnResume;
    /**
     * One-shot flags for the three progress stages in showCardsByProgress, so each stage runs its
     * animation once; resetFlags clears them for a replay or rebind.
     */
    private boolean halfShown;
    /**
     * Set when the user closes the big card so the 12000 stage does not open it again; cleared on
     * rebind and by ReplayClickListener.
     */
    boolean cardExpanded;
    private boolean firstShown;
    private boolean completeShown;
    /**
     * Created lazily by getFadeInAnimation and getScaleAnimation and reused for every view they
     * animate.
     */
    private Animation fadeAnim;
    private Animation scaleAnim;
    /**
     * Set by pausePlayback on host pause and consumed by resumePlayback, which restarts playback
     * only when it finds this set.
     */
    private volatile boolean pausedByUser;
    /**
     * Runs when the replay countdown ends: auto replay clicks the overlay, which triggers
     * ReplayClickListener, and auto next asks the feed to scroll to the following item.
     */
    private final DrawAdTimer.OverlayListener controllerListener = new DrawAdTimer.OverlayListener() {
        @Override
        public void onAutoReplay() {
            if (overLayout != null) {
                overLayout.performClick();
            }
        }

        @Override
        public void onAutoNext() {
            if (drawListener != null) {
                drawListener.scrollToNext(true);
            }
        }
    };
    /**
     * Callbacks of the holder's own DPPlayerView, attached in setupVideoPlayer and cleared in
     * onRecycled.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {
            playerReady = true;
        }

        @Override
        public void onRenderStart() {
            if (drawListener != null) {
                drawListener.onAdRenderStart();
            }

            // Rendering may begin after the page was left or paused; when playing is false the
            // player is paused at once and nothing is reported.
            if (!playing) {
                playerView.pause();
                return;
            }
            // Start is reported to the ad's video controller, stats and listener only when the ad
            // has a controller; the state flags below are reset regardless.
            if (currentAd != null && currentAd.getVideoController() != null) {
                currentAd.getVideoController().reportVideoStart();
                if (drawListener != null) {
                    drawListener.onItemShow(drawItem);
                }
                notifyPlayStart(currentAd.getVideoDuration());
            }
            interrupted = false;
            userPaused = false;
            overlayDisabled = false;
            playerReady = true;
            // Marks that rendering has begun, so onPlayerError reports later failures as playback
            // errors instead of start errors.
            seekOnResume = true;
            if (drawListener != null && drawListener.getPlayStateListener() != null) {
                drawListener.getPlayStateListener().onPlayStart();
            }
        }

        @Override
        public void onPlayerError(int code, String msg, Throwable throwable) {
            // On failure the cover image replaces the video, circle-cropped and sized to half the
            // screen width and height converted to dp; without a cover URL the frame stays as it
            // is.
            if (currentAd != null && !TextUtils.isEmpty(currentAd.getCoverUrl())) {
                coverView.setVisibility(View.VISIBLE);
                ImageLoader.with(InnerManager.getContext())
                        .load(currentAd.getCoverUrl())
                        .circleCrop()
                        .override(ScreenUtils.pxToDpFloat(ScreenUtils.getScreenWidth(InnerManager.getContext()) / 2f),
                                ScreenUtils.pxToDpFloat(ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2f))
                        .into(coverView);
            }
            if (currentAd != null && currentAd.getVideoController() != null) {
                // An error after rendering began is reported with maxProgress; one before it is
                // reported as a start error.
                if (seekOnResume) {
                    currentAd.getVideoController().reportVideoError(maxProgress, code, code);
                } else {
                    currentAd.getVideoController().reportVideoStartError(code, code);
                }
            }

            if (drawListener != null && drawListener.getPlayStateListener() != null) {
                drawListener.getPlayStateListener().onPlayError();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onCompletion() {
            // Shows the replay overlay and its countdown according to settings; when the overlay
            // is enabled the cards are hidden so they do not sit on top of it.
            interrupted = false;
            showReplayOverlay();
            if (DPSettings.getInstance().isOverlayEnabled()) {
                hideCards();
            }

            if (currentAd != null) {
                // maxProgress jumps to the full duration so it covers the whole video even when
                // the last progress callback fell short of the end.
                maxProgress = currentAd.getVideoDuration();
                if (currentAd.getVideoController() != null) {
                    currentAd.getVideoController().reportVideoFinish();
                    notifyPlayComplete(currentAd.getVideoDuration());
                }
            }

            if (drawListener != null && drawListener.getPlayStateListener() != null) {
                drawListener.getPlayStateListener().onPlayComplete();
            }
        }

        // A pause is reported only while the overlay is not disabled. A continue needs a pause
        // seen first (interrupted) that pauseAd did not cause (userPaused), so each pause pairs
        // with at most one continue.
        @Override
        public void onPlayerInfo(int type, int extra) {
            // -42 reports a pause of playback, -41 its continuation
            if (type == -42 && !overlayDisabled) {
                if (currentAd != null && currentAd.getVideoController() != null) {
                    currentAd.getVideoController().reportVideoPause(maxProgress);
                    notifyPlayPause(currentProgress, currentAd.getVideoDuration());
                }

                // Set even without a video controller, while interrupted is cleared only when a
                // continue is actually reported through the controller.
                interrupted = true;
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayPause();
                }
            } else if (type == -41 && interrupted && !userPaused) {
                if (currentAd != null && currentAd.getVideoController() != null) {
                    currentAd.getVideoController().reportVideoContinue(maxProgress);
                    notifyPlayContinue();
                    interrupted = false;
                }
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayContinue();
                }
            }
        }

        @Override
        public void onPlayerProgress(long pos) {
            if (currentAd != null) {
                // Progress drives the staged card reveal, then maxProgress keeps the furthest
                // point; for example, positions 8000 and then a seek back to 3000 leave
                // maxProgress at 8000 and currentProgress at 3000.
                showCardsByProgress(pos, currentAd.getVideoDuration());
            }
            if (maxProgress < pos) {
                maxProgress = pos;
            }
            currentProgress = pos;
        }
    };
    private View adVideoView;
    ImageView playIcon;
    FrameLayout overLayout;
    DPPlayerView playerView;
    private ViewGroup smallCard;
    private ViewGroup bigCard;
    private TextView overTitle;
    private TextView overDesc;
    private ImageView overIcon;
    private Button ctaButton;
    private Button downloadButton;
    private Button overCtaButton;
    private RelativeLayout cardButtonLayout;
    private LinearLayout sourceLayout;
    DPDrawAdCommLayout commLayout;
    private DPCircleImage avatarView;
    /**
     * Listens on the EventBus (registered in bindVideoAd, unregistered in onRecycled) for
     * VisibilityEvents. An event matching itemIndex hides the video frame as INVISIBLE, keeping
     * its layout space, or shows it again; any Throwable is swallowed.
     */
    private EventListener visibilityListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            try {

                if (ZeusTransformUtils.instanceOf(event, VisibilityEvent.class)) {

                    VisibilityEvent visibilityEvent = (VisibilityEvent) ZeusTransformUtils.preCheckCast(event, VisibilityEvent.class, "com.byted.dpsdksp");
                    if (itemIndex == visibilityEvent.getPosition()) {
                        videoFrame.setVisibility(visibilityEvent.isHidden() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            } catch (Throwable e) {
            }
        }
    };
    /**
     * EmptyView found inside the ad's view, together with its parent, kept by detachEmptyView so
     * restoreView can put it back.
     */
    private View emptyView;
    private ViewGroup parentView;
    /**
     * True while the page is selected and the host is resumed; bindPlayer starts playback right
     * away only when it is true and this is the current position.
     */
    private boolean visibleToUser = false;

    /**
     * drawParams supplies the bottom offset used by adjustBottomMargin; config is the ad slot used
     * for AdManager, stats and listener lookup.
     */
    DrawHolderAdNative(int position, AdConfig config, DrawAdapter.DrawItemCallback drawListener, DPWidgetDrawParams params) {

        DrawAdapter.DrawItemCallback drawItemCallback = (DrawAdapter.DrawItemCallback) ZeusTransformUtils.wrapperContextForParams(drawListener, DrawAdapter.DrawItemCallback.class, "com.byted.dpsdksp");
        this.position = position;
        this.adData = config;
        this.drawListener = drawItemCallback;
        this.drawParams= params;
    }

    @Override
    public Object getLayoutId() {

        return ZeusTransformUtils.mapRes(R.layout.ttdp_item_draw_video_ad_native, "layout", "ttdp_item_draw_video_ad_native");
    }

    /**
     * The placeholder must be a DrawPlaceholderB; only views are cached here, and the ad itself is
     * bound by rebindItem.
     */
    @Override
    public void bindItem(Object drawPlaceholderS, int position, View container) {

        DrawPlaceholderB drawPlaceholderB = (DrawPlaceholderB) ZeusTransformUtils.preCheckCast(drawPlaceholderS, DrawPlaceholderB.class, "com.byted.dpsdksp");
        bindView(drawPlaceholderB, position, container);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With needReset the player is reset before the new item's state is bound.
     */
    @Override
    public void rebindItem(boolean needReset, Object drawPlaceholderS, int position, View container) {

        DrawPlaceholderB drawPlaceholderB = (DrawPlaceholderB) ZeusTransformUtils.preCheckCast(drawPlaceholderS, DrawPlaceholderB.class, "com.byted.dpsdksp");
        rebindView(needReset, drawPlaceholderB, position, container);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        super.onVisibilityChanged(visible);
    }

    @Override
    public void onViewAttached() {

        super.onViewAttached();
    }

    @Override
    public void onViewDetached() {

        super.onViewDetached();
    }

    /**
     * Resets per-item counters and caches the item's views; every later method dereferences these
     * cached views, so this must precede rebindView.
     */
    public void bindView(DrawPlaceholderB drawPlaceholder, int position, View container) {

        drawItem = drawPlaceholder;
        itemIndex = position;
        playCount = 0;
        maxProgress = 0;
        playing = false;
        playerReady = false;
        playIcon = (ImageView) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_play, "id", "ttdp_draw_item_video_ad_play")), ImageView.class, "com.byted.dpsdksp");
        coverView = (ImageView) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_cover, "id", "ttdp_draw_item_video_ad_cover")), ImageView.class, "com.byted.dpsdksp");
        playerView = (DPPlayerView) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_player, "id", "ttdp_draw_item_ad_player")), DPPlayerView.class, "com.byted.dpsdksp");
        videoFrame = (FrameLayout) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_frame, "id", "ttdp_draw_item_ad_frame")), FrameLayout.class, "com.byted.dpsdksp");
        commLayout = (DPDrawAdCommLayout) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_ad_comm_layout, "id", "ttdp_draw_item_ad_comm_layout")), DPDrawAdCommLayout.class, "com.byted.dpsdksp");
        smallCard = (ViewGroup) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_small_card_layout, "id", "ttdp_draw_item_video_ad_small_card_layout")), ViewGroup.class, "com.byted.dpsdksp");
        bigCard = (ViewGroup) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_big_card_layout, "id", "ttdp_draw_item_video_ad_big_card_layout")), ViewGroup.class, "com.byted.dpsdksp");
        overLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_over_layout, "id", "ttdp_draw_item_video_ad_over_layout")), FrameLayout.class, "com.byted.dpsdksp");
    }

    public void rebindView(boolean needReset, DrawPlaceholderB drawPlaceholder, int position, View container) {

        if (needReset) {
            playerView.reset();
        }
        drawItem = drawPlaceholder;
        itemIndex = position;
        playCount = 0;
        maxProgress = 0;
        playing = false;
        playerReady = false;
        // Clearing cardExpanded and the stage flags lets the progress stages and the big card show
        // again for the new item.
        cardExpanded = false;
        resetFlags();
        adjustBottomMargin();
        commLayout.setClickDrawListener(drawListener);
        bindAd(position);
    }

    /**
     * Has effect only after bindAd has set currentAd; before that the activity is dropped.
     */
    @Override
    public void setActivity(Activity activity, AdModel.ActivityParams params) {
        Activity activity1 = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "com.byted.dpsdksp");
        AdModel.ActivityParams activityParams = (AdModel.ActivityParams) ZeusTransformUtils.wrapperContextForParams(params, AdModel.ActivityParams.class, "com.byted.dpsdksp");
        if (currentAd != null) {
            currentAd.bindActivity(activity1, activityParams);
        }
    }

    /**
     * The raw value from DrawFragment.getPreloadCount goes to commLayout, and converted with dp2px
     * and clamped between 0 and half the screen height it lifts both cards. For example, a value
     * of 20 puts the small card at dp2px(36) + dp2px(20) and the big card at dp2px(12) + dp2px(20)
     * from the bottom, while a negative value leaves margins of 36 dp and 12 dp.
     */
    private void adjustBottomMargin() {

        int preload = DrawFragment.getPreloadCount(position, drawParams.mBottomOffset);
        commLayout.setBottomOffset(preload);

        int margin = ScreenUtils.dp2px(preload);
        int commBottom = margin >= 0 ? margin : 0;
        commBottom = Math.min(commBottom, ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(smallCard.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        params.bottomMargin = ScreenUtils.dp2px(36.0F) + commBottom;
        smallCard.setLayoutParams(params);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) ZeusTransformUtils.preCheckCast(bigCard.getLayoutParams(), ViewGroup.MarginLayoutParams.class, "com.byted.dpsdksp");
        params1.bottomMargin = commBottom + ScreenUtils.dp2px(12.0F);
        bigCard.setLayoutParams(params1);
    }

    /**
     * avatarView is kept for registerClickViews, which may make it clickable, so this runs before
     * that in bindAd; the same avatar URL also fills the music image.
     */
    private void loadAvatar(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        avatarView = commLayout.getAvatarView();
        if (avatarView != null) {
            ImageLoader.with(InnerManager.getContext())
                    .load(ad.getAvatarUrl())
                    .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_head, "drawable", "ttdp_head"))
                    .circleCrop()
                    .override(ScreenUtils.dp2px(30.0F), ScreenUtils.dp2px(30.0F))
                    .into(avatarView);
        }
        loadMusicAvatar(ad);
    }

    /**
     * Keeps an ad already held; otherwise takes one from AdManager for adData. If none is
     * available the method returns and the views keep whatever they showed before.
     */
    private void bindAd(int position) {

        AdModel ad = currentAd;
        if (ad == null) {
            ad = AdManager.getInstance().getAd(adData);
        }

        if (ad == null) {
            return;
        }
        // Order matters. bindCommonViews caches ctaButton, cardButtonLayout and sourceLayout,
        // which showCard needs, and bindBigCard and bindOverCard cache the buttons and overlay
        // views. registerClickViews comes last because it registers all of them. bindPlayer may
        // already call showEndCard, which uses the cached small-card views.
        currentAd = ad;
        loadAvatar(ad);
        bindCommonViews(ad);
        bindSmallCard(ad);
        bindBigCard(ad);
        bindOverCard(ad, position);
        bindPlayer(false, ad, position);
        registerClickViews(ad, position);
    }

    /**
     * The holder's own player is used only when the ad, its video controller, a non-empty video
     * URL and the SDK player setting are all present; checks run in that order and the first
     * failure is logged. The result is not cached and decides between the player path and the
     * ad-view path throughout the class.
     */
    boolean supportsTtPlayer(AdModel in) {

        AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (adModel == null) {
            LG.d("DrawHolderAdNative", "ad not support tt sdk player, ad is null");
            return false;
        }

        if (adModel.getVideoController() == null) {
            LG.d("DrawHolderAdNative", "ad not support tt sdk player, custom video is null");
            return false;
        }

        if (TextUtils.isEmpty(adModel.getVideoController().getUrl())) {
            LG.d("DrawHolderAdNative", "ad not support tt sdk player, custom video url is null");
            return false;
        }

        if (!DPSettings.getInstance().isSdkPlayerEnabled()) {
            LG.d("DrawHolderAdNative", "ad not support tt sdk player, setting is ad sdk player");
            return false;
        }

        LG.d("DrawHolderAdNative", "ad support tt sdk player");
        return true;
    }

    /**
     * On the own-player path it loads the URL and starts only on the current, visible page;
     * otherwise the ad's own view is embedded. restart comes from ReplayClickListener.
     */
    void bindPlayer(boolean restart, AdModel in, int position) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (ad == null) {
            return;
        }

        if (supportsTtPlayer(ad)) {
            playerView.setVisibility(View.VISIBLE);
            // A replay stops the current playback and turns looping off before the URL is set
            // again.
            if (restart) {
                playerView.stop();
                playerView.setLooping(false);
            }
            setupVideoPlayer(ad);
            if (drawListener.getCurrentPosition() == position && visibleToUser) {
                showEndCard();
            }
        } else {
            bindVideoAd(ad, position);
        }
    }

    /**
     * On the ad-view path it registers the visibility listener, attaches the play callbacks and
     * replay listener, and swaps the ad's view into videoFrame; if getAdView returns null the
     * frame keeps its previous children.
     */
    private void bindVideoAd(AdModel in, int position) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (ad == null) {
            return;
        }
        EventBus.getInstance().register(visibilityListener);
        setAdListener(ad, position);
        adVideoView = ad.getAdView();

        if (adVideoView != null) {
            videoFrame.removeAllViews();
            videoFrame.addView(adVideoView);
        }
    }

    /**
     * Taps on the video frame go to VideoClickListener, and playerListener is attached before the
     * URL is set.
     */
    private void setupVideoPlayer(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (ad == null) {
            return;
        }
        videoFrame.setOnClickListener(new VideoClickListener(this, ad));
        playerView.setVideoListener(playerListener);
        playerView.setLooping(false);
        playerView.setVideoUrl(ad.getVideoController().getUrl(), "");
    }

    /**
     * Called when playback starts or resumes; the pause paths call stopMusicAnim and reload the
     * image instead.
     */
    final void refreshAd() {

        commLayout.startMusicAnim();
        if (currentAd != null) {
            loadMusicAvatar(currentAd);
        }
    }

    /**
     * in must be non-null whenever the music image view exists, since its avatar URL is read.
     */
    final void loadMusicAvatar(AdModel in) {
        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (commLayout.getMusicImgView() != null) {
            ImageLoader.with(InnerManager.getContext())
                    .load(ad.getAvatarUrl())
                    .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_music_avatar_default, "drawable", "ttdp_music_avatar_default"))
                    .circleCrop()
                    .override(ScreenUtils.dp2px(30.0F), ScreenUtils.dp2px(30.0F))
                    .into(commLayout.getMusicImgView());
        }
    }

    /**
     * Starts the holder's own player. playing must be true before start, since onRenderStart
     * pauses the player otherwise; the play icon and overlay are hidden and the initial cards
     * shown.
     */
    public void showEndCard() {

        playing = true;
        overlayDisabled = false;

        playIcon.clearAnimation();
        playIcon.setVisibility(View.GONE);
        overLayout.setVisibility(View.GONE);

        refreshAd();
        if (currentAd != null) {
            showCard(currentAd);
        }

        playerView.setLooping(false);
        playerView.start();
    }

    /**
     * Called when the page is left on the own-player path; it stops the countdown and card
     * animations and hides the overlay.
     */
    public void pauseAd() {

        playing = false;
        userPaused = true;
        seekOnResume = false;
        playerView.pause();

        playController.cancel();
        playIcon.clearAnimation();
        ctaButton.clearAnimation();
        cardButtonLayout.clearAnimation();
        bigCard.clearAnimation();
        overLayout.setVisibility(View.GONE);

        // On the own-player path the stages are reset and cards hidden, and a pause is reported
        // only if none was reported yet (interrupted false) and the overlay is not disabled.
        if (supportsTtPlayer(currentAd)) {
            resetFlags();
            hideCards();
            if (currentAd != null && currentAd.getVideoController() != null && !interrupted && !overlayDisabled) {
                currentAd.getVideoController().reportVideoPause(maxProgress);
                notifyPlayPause(currentProgress, currentAd.getVideoDuration());
            }
        }

        // interrupted marks the pause as reported, so a repeated pauseAd does not report again;
        // userPaused, set above, keeps a -41 event from reporting a continue.
        if (!overlayDisabled) {
            interrupted = true;
        }
    }

    /**
     * On host pause it pauses the countdown and suspends the player if it is playing; pausedByUser
     * records the pause for resumePlayback.
     */
    public void pausePlayback() {

        playController.pause();
        playing = false;
        pausedByUser = true;
        if (playerView != null && playerView.isPlaying()) {
            playerView.suspend();
            playIcon.clearAnimation();
        }
    }

    /**
     * After a host pause, playback restarts only when the countdown is not running, the own player
     * is used and overlayDisabled is false. For example, pausing during the replay countdown
     * leaves the video stopped and just resumes the countdown, whose end then replays or scrolls
     * on.
     */
    public void resumePlayback() {

        if (pausedByUser && playerView != null) {
            pausedByUser = false;
            if (!playController.isCounting() && supportsTtPlayer(currentAd) && !overlayDisabled) {
                showEndCard();
            }
        }
        // Resumed for the own player even when nothing was paused.
        if (supportsTtPlayer(currentAd)) {
            playController.resume();
        }
    }

    /**
     * Fills the small card's texts and 30 dp icon, and caches its button, button layout and source
     * layout, which showCard, hideCards, showCardsByProgress and pauseAd use later.
     */
    private void bindCommonViews(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        ctaButton = (Button) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id", "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        cardButtonLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn_layout, "id", "ttdp_draw_item_video_ad_btn_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        sourceLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source_layout, "id", "ttdp_draw_item_video_ad_source_layout")), LinearLayout.class, "com.byted.dpsdksp");
        ImageView appIcon = (ImageView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id", "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        ctaButton.setText(ad.getButtonText());
        TextView title = (TextView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id", "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        title.setText(ad.getTitle());
        TextView desc = (TextView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id", "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp");
        desc.setText(ad.getDescription());
        ImageLoader.with(ZeusTransformUtils.getContext(appIcon, "com.byted.dpsdksp"))
                .load(ad.getAvatarUrl())
                .circleCrop()
                .override(ScreenUtils.dp2px(30.0F), ScreenUtils.dp2px(30.0F))
                .into(appIcon);
    }

    /**
     * The source line shows the ad title prefixed with "@", next to the description and the ad's
     * source logo; the small card is made visible here.
     */
    private void bindSmallCard(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        TextView source = (TextView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_source, "id", "ttdp_draw_item_video_ad_source")), TextView.class, "com.byted.dpsdksp");
        source.setText("@" + ad.getTitle());
        TextView desc = (TextView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc_tv, "id", "ttdp_draw_item_video_ad_desc_tv")), TextView.class, "com.byted.dpsdksp");
        ImageView logo = (ImageView) ZeusTransformUtils.preCheckCast(smallCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_logo, "id", "ttdp_draw_item_video_ad_logo")), ImageView.class, "com.byted.dpsdksp");
        desc.setText(ad.getDescription());
        logo.setImageBitmap(ad.getSourceLogo());
        smallCard.setVisibility(View.VISIBLE);
    }

    /**
     * The big card uses the same ids as the small card, so lookups are scoped to bigCard;
     * downloadButton is cached for registerClickViews.
     */
    private void bindBigCard(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        downloadButton = (Button) ZeusTransformUtils.preCheckCast(bigCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id", "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        TextView title = (TextView) ZeusTransformUtils.preCheckCast(bigCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id", "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        title.setText(ad.getTitle());
        TextView desc = (TextView) ZeusTransformUtils.preCheckCast(bigCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id", "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp");
        desc.setText(ad.getDescription());
        ImageView appIcon = (ImageView) ZeusTransformUtils.preCheckCast(bigCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id", "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        ImageView closeBtn = (ImageView) ZeusTransformUtils.preCheckCast(bigCard.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_close, "id", "ttdp_draw_item_video_ad_close")), ImageView.class, "com.byted.dpsdksp");
        ImageLoader.with(ZeusTransformUtils.getContext(appIcon, "com.byted.dpsdksp"))
                .load(ad.getAvatarUrl())
                .circleCrop()
                .override(ScreenUtils.dp2px(30.0F), ScreenUtils.dp2px(30.0F))
                .into(appIcon);
        ScreenUtils.setViewRadius(closeBtn, ScreenUtils.dp2px(10.0F));
        // Closing the big card sets cardExpanded so the 12000 stage will not reopen it, and brings
        // back the small card's button, source line and marquee.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardExpanded = true;
                cardButtonLayout.setVisibility(View.VISIBLE);
                sourceLayout.setVisibility(View.VISIBLE);
                bigCard.setVisibility(View.GONE);
                commLayout.setMarqueeVisible(true);
            }
        });
        downloadButton.setText(ad.getButtonText());
    }

    private void bindOverCard(AdModel in, int position) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        TextView over_title = (TextView) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id", "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        over_title.setText(ad.getTitle());
        TextView over_Desc = (TextView) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id", "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp");
        over_Desc.setText(ad.getDescription());
        overCtaButton = (Button) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_btn, "id", "ttdp_draw_item_video_ad_btn")), Button.class, "com.byted.dpsdksp");
        overIcon = (ImageView) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_icon, "id", "ttdp_draw_item_video_ad_icon")), ImageView.class, "com.byted.dpsdksp");
        // overTitle and overDesc repeat the lookups above, so they hold the same views as
        // over_title and over_Desc; they are cached for registerClickViews.
        overTitle = (TextView) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_title, "id", "ttdp_draw_item_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        overDesc = (TextView) ZeusTransformUtils.preCheckCast(overLayout.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_video_ad_desc, "id", "ttdp_draw_item_video_ad_desc")), TextView.class, "com.byted.dpsdksp");
        ImageLoader.with(ZeusTransformUtils.getContext(overIcon, "com.byted.dpsdksp"))
                .load(ad.getAvatarUrl())
                .circleCrop()
                .override(ScreenUtils.dp2px(30.0F), ScreenUtils.dp2px(30.0F))
                .into(overIcon);
        // Clicking the overlay, whether by the user or by the countdown's auto replay, restarts
        // the ad through ReplayClickListener.
        overLayout.setOnClickListener(new ReplayClickListener(this, ad, position));
        overCtaButton.setText(ad.getButtonText());
    }

    private void showReplayOverlay() {
        if (overLayout == null) {
            return;
        }
        boolean overlayEnabled = DPSettings.getInstance().isOverlayEnabled();
        int overlayMode = DPSettings.getInstance().getOverlayMode();
        int countdown;
        if (overlayEnabled) {
            countdown = DPSettings.getInstance().getOverlayCountdown();
        } else {
            countdown = 0;
        }
        // For example, an enabled overlay with countdown 3 is shown, while an enabled overlay with
        // countdown 0, or a disabled one, stays gone.
        overLayout.setVisibility(overlayEnabled && countdown > 0 ? View.VISIBLE : View.GONE);
        // mode 0 has no countdown; modes 1 and 2 run it on playController
        if (overlayMode == 0) {
            // Modes 0 and 2 set overlayDisabled, so later pauses are not reported and a tap on the
            // stopped video goes to the overlay; mode 1 leaves it false. Any other mode changes
            // neither the flag nor the countdown.
            overlayDisabled = true;
        } else if (overlayMode == 1) {
            overlayDisabled = false;
            playController.start(controllerListener, overlayMode, countdown);
        } else if (overlayMode == 2) {
            overlayDisabled = true;
            playController.start(controllerListener, overlayMode, countdown);
        }
    }

    /**
     * Shows the first card state, then registers videoFrame as the container, both cards as
     * creative views, and the buttons and overlay parts (plus the avatar when the setting allows)
     * as interactive views; the callbacks report clicks and shows to AdStatsManager and the ad
     * listener.
     */
    private void registerClickViews(AdModel in, int position) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (ad == null) {
            return;
        }
        showCard(ad);

        List<View> cardView = new ArrayList<>();
        cardView.add(smallCard);
        cardView.add(bigCard);

        List<View> interactView = new ArrayList<>();
        interactView.add(ctaButton);
        interactView.add(downloadButton);
        interactView.add(overCtaButton);
        interactView.add(overIcon);
        interactView.add(overTitle);
        interactView.add(overDesc);
        if (avatarView != null && DPSettings.getInstance().isAvatarClickable()) {
            interactView.add(avatarView);
        }
        // Both click kinds are reported the same way; buildAdMap reads adData and currentAd at
        // callback time.
        ad.registerViews(videoFrame, cardView, interactView, new AdModel.InteractionListener() {
            @Override
            public void onClick(View container, AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                AdStatsManager.getInstance().reportAdClick(adData);
                IDPAdListener adListener = getAdListener();
                if (adListener != null) {
                    adListener.onDPAdClicked(buildAdMap());
                }
            }

            @Override
            public void onActionClick(View container, AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                AdStatsManager.getInstance().reportAdClick(adData);
                IDPAdListener adListener = getAdListener();
                if (adListener != null) {
                    adListener.onDPAdClicked(buildAdMap());
                }
            }

            @Override
            public void onShow(AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                AdStatsManager.getInstance().reportAdShow(adData);
                IDPAdListener adListener = getAdListener();
                if (adListener != null) {
                    adListener.onDPAdShow(buildAdMap());
                }
            }
        });
    }

    /**
     * Callbacks for the ad-view path; the replay listener is attached last and shares playCount
     * and the flags with the holder.
     */
    private void setAdListener(AdModel in, int position) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        if (ad == null) {
            return;
        }
        ad.setVideoListener(new AdModel.VideoListener() {
            @Override
            public void onStart(AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
            }

            // Marks the ad played, restarts the music, and reports a play start (only for the
            // current page) and the item show; the end of playback is reported by onPlayFinish.
            @Override
            public void onComplete(AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                adPlayed = true;
                refreshAd();
                if (drawListener != null && drawListener.getCurrentPosition() == position) {
                    notifyPlayStart(adModel.getVideoDuration());
                }
                if (drawListener != null) {
                    drawListener.onItemShow(drawItem);
                }
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayStart();
                }
            }

            @Override
            public void onError(int code, int extra) {

                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayError();
                }
            }

            // The music stops on pause. After a finish (overlayDisabled) the pause is not reported
            // and interrupted is cleared, so the next onResume reports a new start instead of a
            // continue.
            @Override
            public void onVideoPause(AdModel ad, long progress, long maxPlayedTime) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                interrupted = true;
                if (commLayout != null) {
                    commLayout.stopMusicAnim();
                    loadMusicAvatar(adModel);
                }
                if (!overlayDisabled) {
                    notifyPlayPause(progress, maxPlayedTime);
                } else {
                    interrupted = false;
                }
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayPause();
                }
            }

            // On the current page, a resume after a reported pause counts as a continue; any other
            // resume, such as a replay after a finish, is reported as a start.
            @Override
            public void onResume(AdModel ad) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                refreshAd();
                if (currentAd != null) {
                    showCard(currentAd);
                }
                if (drawListener != null && drawListener.getCurrentPosition() == position) {
                    if (interrupted) {
                        notifyPlayContinue();
                        interrupted = false;
                    } else {
                        notifyPlayStart(adModel.getVideoDuration());
                    }
                }
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayContinue();
                }
            }

            @Override
            public void onProgress(long current, long duration) {

                showCardsByProgress(current, duration);
            }

            // Each finish sets overlayDisabled, so the pause that follows is not reported.
            // playCount is also raised by replays: bind 0, first finish 1, replay 2, second finish
            // 3, which reaches the limit, hides the cards and the comm layout, and resets the
            // count to 0.
            @Override
            public void onPlayFinish(AdModel ad, long totalDuration) {

                AdModel adModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(ad, AdModel.class, "com.byted.dpsdksp");
                overlayDisabled = true;
                if (++playCount >= 2) {
                    playCount = 0;
                    hideCards();
                    commLayout.setVisibility(View.GONE);
                }
                if (drawListener != null) {
                    if (drawListener.getCurrentPosition() == position) {
                        notifyPlayComplete(totalDuration);
                    }
                }
                if (drawListener != null && drawListener.getPlayStateListener() != null) {
                    drawListener.getPlayStateListener().onPlayComplete();
                }
            }
        });
        ad.setReplayListener(new AdPlaybackListener(this, ad));
    }

    /**
     * Staged reveal happens only for videos of at least 12000; shorter ones are fully shown by
     * showCard. For a 15000 video, at 5000 to 6999 the button layout fades in and at 7000 to 11999
     * the button turns blue. From 12000 the big card replaces the small button and source unless
     * the user closed it. The flags make each stage run once.
     */
    private void showCardsByProgress(long current, long total) {

        if (total >= 12000) {
            if (current >= 5000 && current < 7000) {
                if (firstShown) {
                    return;
                }
                firstShown = true;
                ctaButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_draw_item_video_ad_btn_bg, "drawable", "ttdp_draw_item_video_ad_btn_bg"));
                cardButtonLayout.startAnimation(getFadeInAnimation());
                cardButtonLayout.setVisibility(View.VISIBLE);
            } else if (current >= 7000 && current < 12000) {
                if (halfShown) {
                    return;
                }
                halfShown = true;
                ctaButton.startAnimation(getFadeInAnimation());
                ctaButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_draw_item_video_ad_btn_bg_blue, "drawable", "ttdp_draw_item_video_ad_btn_bg_blue"));
            } else if (current >= 12000 && !cardExpanded) {
                if (completeShown) {
                    return;
                }
                completeShown = true;
                bigCard.startAnimation(getFadeInAnimation());
                bigCard.setVisibility(View.VISIBLE);
                cardButtonLayout.setVisibility(View.GONE);
                sourceLayout.setVisibility(View.GONE);
                commLayout.setMarqueeVisible(false);
            }
        }
    }

    /**
     * A single 500 ms alpha animation from transparent to opaque, created on first use and shared
     * by every fading view.
     */
    private Animation getFadeInAnimation() {
        if (fadeAnim == null) {
            fadeAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeAnim.setDuration(500);
            fadeAnim.setInterpolator(new AccelerateInterpolator());
        }
        return fadeAnim;
    }

    /**
     * Scales from 1.5 times to normal size around the view's center over 150 ms and keeps the end
     * state; VideoClickListener plays it on the play icon when the video is paused.
     */
    final Animation getScaleAnimation() {
        if (scaleAnim == null) {
            scaleAnim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setFillAfter(true);
            scaleAnim.setDuration(150);
            scaleAnim.setInterpolator(new AccelerateInterpolator());
        }
        return scaleAnim;
    }

    // Puts back the view taken out by detachEmptyView
    public void restoreView() {
        // Removing first means a second call does not add a view that still has a parent, which
        // addView rejects. The view goes back at the end of the parent's children, and any error
        // is swallowed.
        try {
            if (parentView != null && emptyView != null) {
                parentView.removeView(emptyView);
                parentView.addView(emptyView);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called on page leave for the ad-view path: the EmptyView inside the ad's view is removed
     * from its parent, and both are remembered for restoreView. Nothing happens without an ad or
     * when no EmptyView exists, and errors are swallowed.
     */
    public void detachEmptyView() {
        if (currentAd == null) {
            return;
        }
        try {
            emptyView = findEmptyView(adVideoView);
            if (emptyView == null) {
                return;
            }
            ViewParent parent = emptyView.getParent();
            if (ZeusTransformUtils.instanceOf(parent, ViewGroup.class)) {
                parentView = (ViewGroup) ZeusTransformUtils.preCheckCast(parent, ViewGroup.class, "com.byted.dpsdksp");
            }

            if (parentView != null && emptyView != null) {
                parentView.removeView(emptyView);
            }
        } catch (Throwable ex) {
        }

    }

    // Depth-first search for a child whose class is named EmptyView
    private View findEmptyView(View view) {
        if (ZeusTransformUtils.instanceOf(view, ViewGroup.class)) {

            ViewGroup layout = (ViewGroup) ZeusTransformUtils.preCheckCast(view, ViewGroup.class, "com.byted.dpsdksp");
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                // Matched by simple class name only, so a class of that name from any package
                // matches; each child is tested before its subtree is searched, and a view that is
                // not a ViewGroup yields null.
                if ("EmptyView".equals(child.getClass().getSimpleName())) {
                    return child;
                }
                View found = findEmptyView(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Null checks let this run before the cards were bound, as onRecycled and the replay listener
     * may do; the small card itself and commLayout are left as they are.
     */
    final void hideCards() {

        if (bigCard != null) {
            bigCard.setVisibility(View.GONE);
        }
        if (cardButtonLayout != null) {
            cardButtonLayout.setVisibility(View.GONE);
        }
        if (sourceLayout != null) {
            sourceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Videos shorter than 12000 show the button layout, source line and blue button at once,
     * because showCardsByProgress never stages them; longer ones show only the source line and
     * wait for progress. For example, a 10000 video shows everything now, while a 15000 one
     * reveals the button at 5000.
     */
    final void showCard(AdModel in) {

        AdModel ad = (AdModel) ZeusTransformUtils.wrapperContextForParams(in, AdModel.class, "com.byted.dpsdksp");
        commLayout.setVisibility(View.VISIBLE);
        commLayout.setMarqueeVisible(true);
        if (ad.getVideoDuration() < 12000) {
            cardButtonLayout.setVisibility(View.VISIBLE);
            sourceLayout.setVisibility(View.VISIBLE);
            ctaButton.setBackgroundResource(ZeusTransformUtils.mapRes(R.drawable.ttdp_draw_item_video_ad_btn_bg_blue, "drawable", "ttdp_draw_item_video_ad_btn_bg_blue"));
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the flags lets each stage of showCardsByProgress run again.
     */
    final void resetFlags() {

        completeShown = false;
        halfShown = false;
        firstShown = false;
    }

    /**
     * With the own player it starts playback. On the ad-view path after a finish
     * (overlayDisabled), the cards and ad view are bound again and the flag is cleared; the
     * EmptyView removed on leaving the page is put back either way.
     */
    @Override
    public void onPageSelected() {
        super.onPageSelected();

        visibleToUser = true;
        if (supportsTtPlayer(currentAd)) {
            showEndCard();
        } else {
            if (overlayDisabled) {
                refreshAd();
                if (currentAd != null) {
                    showCard(currentAd);
                }
                bindVideoAd(currentAd, itemIndex);
                overlayDisabled = false;
            }

            restoreView();
        }
    }


    @Override
    public void onHostResume() {

        super.onHostResume();
        visibleToUser = true;
        resumePlayback();
    }

    @Override
    public void onHostPause() {

        super.onHostPause();
        visibleToUser = false;
        pausePlayback();
    }

    /**
     * Leaving the page removes the EmptyView on the ad-view path, or pauses and reports on the
     * own-player path.
     */
    @Override
    public void onPageUnselected() {

        super.onPageUnselected();
        visibleToUser = false;
        if (!supportsTtPlayer(currentAd)) {
            detachEmptyView();
        } else {
            pauseAd();
        }
    }

    /**
     * Stats are reported on every call; the listener, if one is registered for the code id, gets a
     * fresh ad map with startTime stored as the duration.
     */
    void notifyPlayStart(long startTime) {

        AdStatsManager.getInstance().reportPlayStart(adData);
        IDPAdListener adListener = getAdListener();
        if (adListener != null) {
            Map<String, Object> adMap = buildAdMap();
            AdEventReporter.putDuration(startTime, adMap);
            adListener.onDPAdPlayStart(adMap);
        }
    }

    /**
     * The listener's map carries maxPlayedTime as the duration and progress as the position;
     * pauseAd and the -42 event pass currentProgress and the ad duration, while the ad-view path
     * passes its own values.
     */
    private void notifyPlayPause(long progress, long maxPlayedTime) {

        AdStatsManager.getInstance().reportPlayPause(adData);
        IDPAdListener adListener = getAdListener();
        if (adListener != null) {
            Map<String, Object> adMap = buildAdMap();
            AdEventReporter.putDuration(maxPlayedTime, adMap);

            AdEventReporter.putProgress(progress, adMap);
            adListener.onDPAdPlayPause(adMap);
        }
    }

    /**
     * The continue map carries only the ad parameters, with no duration or progress.
     */
    private void notifyPlayContinue() {

        AdStatsManager.getInstance().reportPlayContinue(adData);
        IDPAdListener adListener = getAdListener();
        if (adListener != null) {
            Map<String, Object> adMap = buildAdMap();
            adListener.onDPAdPlayContinue(adMap);
        }
    }

    private void notifyPlayComplete(long totalDuration) {

        AdStatsManager.getInstance().reportPlayComplete(adData);
        IDPAdListener adListener = getAdListener();
        if (adListener != null) {
            Map<String, Object> adMap = buildAdMap();
            AdEventReporter.putDuration(totalDuration, adMap);
            adListener.onDPAdPlayComplete(adMap);
        }
    }

    /**
     * Returns an empty map when adData or currentAd is missing; otherwise it holds the ad
     * parameters from AdEventReporter, with the ad's extra map added afterwards so its entries
     * override same-named keys.
     */
    private Map<String, Object> buildAdMap() {

        Map<String, Object> adMap = new HashMap<>();
        if (adData != null && currentAd != null) {
            AdEventReporter.fillAdParams(adMap, adData, currentAd, null);
            Map<String, Object> extraParams = currentAd.getExtraMap();
            if (extraParams != null) {
                adMap.putAll(extraParams);
            }
        }
        return adMap;
    }

    /**
     * Looks up the listener registered under the ad's code id; returns null when the map or adData
     * is missing or nothing is registered.
     */
    private IDPAdListener getAdListener() {
        if (AdManager.getInstance().listeners != null && adData != null) {
            return (IDPAdListener) ZeusTransformUtils.preCheckCast(AdManager.getInstance().listeners.get(adData.getCodeId()), IDPAdListener.class, "com.byted.dpsdksp");
        }
        return null;
    }

    /**
     * The break report checks supportsTtPlayer and uses the video controller, so it runs before
     * currentAd is destroyed and set to null; it is sent only if the player got ready and the
     * overlay is not disabled.
     */
    @Override
    public void onRecycled() {

        interrupted = false;
        playCount = 0;
        if (videoFrame != null) {
            videoFrame.removeAllViews();
        }
        playController.release();
        // Pairs with the register call in bindVideoAd.
        EventBus.getInstance().unregister(visibilityListener);
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        if (overLayout != null) {
            overLayout.setVisibility(View.GONE);
        }

        hideCards();
        if (playerReady && !overlayDisabled && supportsTtPlayer(currentAd)) {
            if (currentAd != null && currentAd.getVideoController() != null) {
                currentAd.getVideoController().reportVideoBreak(maxProgress);
            }
        }
        // Clearing the listener before release detaches playerListener from this player.
        if (playerView != null) {
            playerView.setVideoListener(null);
            playerView.release();
        }

        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
        if (commLayout != null) {
            commLayout.stopMusicAnim();
        }
    }
}

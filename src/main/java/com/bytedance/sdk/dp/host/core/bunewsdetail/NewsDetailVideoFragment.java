/*
 * Runs the detail page for a video news item: a player with gesture, title, bottom, progress and
 * error layers, a comment web page driven through a JS bridge, two ad slots, a related list and a
 * bottom bar of comment, like, favor and share controls. initData builds the stats tracker,
 * registers for ad-loaded events, starts three ad requests and reads the button flags that
 * initView then uses to build the page. Playback callbacks move playedPosition, videoCompleted and
 * fullScreen, which decide when the first ad shows and what each report carries. onFragmentDestroy
 * sends the final progress, stay and exit reports, then releases the player, web view and ads.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.core.LuckInfo;
import com.bytedance.sdk.dp.host.act.NetworkListener;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.act.NetworkMonitor;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.DPCircleImage;
import com.bytedance.sdk.dp.host.core.view.DPDetailVideoLayout;
import com.bytedance.sdk.dp.host.core.view.DebounceClickListener;
import com.bytedance.sdk.dp.host.core.view.digg.DiggTouchListener;
import com.bytedance.sdk.dp.host.core.view.digg.MultiDiggAttacher;
import com.bytedance.sdk.dp.host.core.view.digg.MultiDiggView;
import com.bytedance.sdk.dp.host.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.host.core.web.WebViewRecycler;
import com.bytedance.sdk.dp.host.core.web.WebViewSettings;
import com.bytedance.sdk.dp.host.vod.DPPlayerView;
import com.bytedance.sdk.dp.host.vod.PlayerLayerListener;
import com.bytedance.sdk.dp.host.vod.VideoListener;
import com.bytedance.sdk.dp.host.vod.layer.BottomLayer;
import com.bytedance.sdk.dp.host.vod.layer.BottomProgressLayer;
import com.bytedance.sdk.dp.host.vod.layer.ErrorLayer;
import com.bytedance.sdk.dp.host.vod.layer.FullScreenTitleLayer;
import com.bytedance.sdk.dp.host.vod.layer.GestureLayer;
import com.bytedance.sdk.dp.proguard.ad.AdLayoutHelper;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.api.CommentApi;
import com.bytedance.sdk.dp.proguard.api.ShortUrlApi;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.draw.UserInfoHelper;
import com.bytedance.sdk.dp.proguard.reply.ReplyBaseFragment;
import com.bytedance.sdk.dp.proguard.reply.ReplyFragment;
import com.bytedance.sdk.dp.proguard.comment.DeleteCommentDialog;
import com.bytedance.sdk.dp.proguard.comment.CommentInputDialog;
import com.bytedance.sdk.dp.proguard.comment.ConfirmCallback;
import com.bytedance.sdk.dp.proguard.helper.ActionCacheHelper;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.detail.NewsDetailApi;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.nativedata.NewsNativeData;
import com.bytedance.sdk.dp.proguard.jsbridge.JsBridge;
import com.bytedance.sdk.dp.proguard.jsbridge.BridgeResponse;
import com.bytedance.sdk.dp.proguard.jsbridge.JsMessage;
import com.bytedance.sdk.dp.proguard.jsbridge.BridgeRegistry;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.DetailInfo;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.player.PlayerEvent;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.response.CommentAddResponse;
import com.bytedance.sdk.dp.proguard.response.CommentDeleteResponse;
import com.bytedance.sdk.dp.proguard.response.ShortUrlRsp;
import com.bytedance.sdk.dp.proguard.response.VideoDetailResponse;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.proguard.share.ShareDialog;
import com.bytedance.sdk.dp.proguard.share.ShareDialogFactory;
import com.bytedance.sdk.dp.proguard.event.FavorEvent;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.HashUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ClipboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view side of the detail contract: the presenter from buildPresenter calls back into
 * onRelatedLoaded. Callers are expected to pass a DetailParams whose mNewsItem is set, because
 * isStickNews and the report maps read it directly.
 */
public class NewsDetailVideoFragment extends BaseFragment implements DetailTextContract.IView {

    private static final String TAG = "DPNewsDetailVideoFrag";

    /**
     * The detail parameters shared with the presenter, the related-list listener and every report
     * map; final, so all of those holders see the same object.
     */
    final DetailParams data;
    /**
     * Host callback, wrapped in the constructor; used for the more button and to turn the host's
     * slide gesture off while full screen or a reply page is showing, and back on afterwards.
     */
    private DPNewsDetailActivity.DetailCallback hostListener;
    private DPScrollerLayout scrollerLayout;
    private DPDetailVideoLayout videoLayout;
    private DPPlayerView playerView;
    private TextView titleView;
    private ImageView closeView;
    private ImageView moreView;
    private DPWebView commentWebView;
    private DPNewsStatusView statusView;
    private DPCircleImage avatarView;
    private TextView authorNameView;
    private TextView publishTimeView;
    private FrameLayout adContainer1;
    private FrameLayout adContainer2;
    private ImageView adBackView;
    private ImageView adLogoView;
    private TextView adTitleView;
    private TextView adCloseButton;
    private TextView adButtonTextView;
    private FrameLayout adLayout;
    private DPNewsRelatedView relatedView;
    private TextView lookMoreView;

    /**
     * Ad request for the first slot, created with width 0 in initAds and queried by showFirstAd;
     * stays null when data has no widget params.
     */
    AdConfig firstAdManager;
    /**
     * Requests for the second slot and for ads inside the related list; both use the converted
     * screen width minus 8, and the related one is also handed to the presenter and to the related
     * view's listener.
     */
    private AdConfig secondAdManager;
    private AdConfig relatedAdManager;

    /**
     * Ad models cached after the first successful AdManager.getAd, so later show calls reuse the
     * same model instead of fetching again; onFragmentDestroy destroys and clears both.
     */
    private AdModel firstAdView;
    private AdModel secondAdView;

    /**
     * fullScreen follows the player's layer events and redirects close and back presses to the
     * player; the two loaded flags make each ad slot bind only once and let eventListener
     * unregister when both are done.
     */
    private boolean fullScreen = false;
    private boolean firstAdLoaded = false;
    private boolean secondAdLoaded = false;

    private NewsEventTracker statsHelper;

    /**
     * watchedTime sums the milliseconds between each resume and the next pause or destroy;
     * resumeTime holds the current span's start and is 0 while paused. Example: resume at 10 000,
     * pause at 13 500 adds 3 500.
     */
    private long watchedTime = 0;
    private long resumeTime = 0;
    private JsBridge jsBridge;
    /**
     * Set when the comment URL itself fails to load; while true, page-finish and progress
     * callbacks leave the error status visible. The retry button clears it before reloading.
     */
    private boolean commentLoadFailed = false;
    /**
     * Records at pause whether the player was running, so resume restarts playback only in that
     * case.
     */
    private boolean resumedPlaying = false;
    /**
     * Set when the player reports status -42 outside a close, and gates the continue report on
     * status -41; only onStart clears it.
     */
    private boolean pausedByAd = false;
    /**
     * Set by the close button and by an accepted back press so the -42 status that follows sends
     * no pause report; initData and onFragmentDetach reset it.
     */
    private boolean closing = false;
    /**
     * Counts detail re-requests made from videoListener.onError; the limit there is one per
     * initData.
     */
    private int retryCount = 0;
    /**
     * Outcome of the latest requestDetailInfo call: cleared on success, set on error.
     */
    boolean detailRequestFailed;
    /**
     * Set when a related item jumps away, so onFragmentDestroy skips the onDPNewsDetailExitOnce
     * report.
     */
    private boolean finishRequested = false;

    private FrameLayout commentScrollLayout;
    private LinearLayout bottomLayout;
    /**
     * Reply page currently opened from the comment web view, or null; canBackPress closes it
     * instead of leaving the page.
     */
    private ReplyFragment commentFragment;

    private View bottomDivider;
    private ActionButton likeButton;
    private ActionButton favorButton;
    private ActionButton shareButton;
    private FrameLayout commentContainer;
    private ShareDialog shareDialog;
    private MultiDiggView diggView;
    /**
     * Icon sizes in pixels, read from dimension resources when each button is set up and reused by
     * every later rebind of that button.
     */
    private int likeWidth;
    private int likeHeight;
    private int favorWidth;
    private int favorHeight;
    private int shareWidth;
    private int shareHeight;

    /**
     * Copied from PersonalSetting at the end of initData; setupBottomButtons and the like and
     * favor report guards read them.
     */
    private boolean likeEnabled;
    private boolean favorEnabled;
    private boolean shareEnabled;

    /**
     * Furthest playback position seen, in milliseconds. It only grows while below
     * Integer.MAX_VALUE, and onComplete sets it to that value so the progress report computes 100
     * percent.
     */
    private long playedPosition = 0;

    /**
     * A single error layer shared by the player, which gets it in initPlayer, and by
     * requestDetailInfo, which pushes detail errors into it.
     */
    private final ErrorLayer errorLayer = new NewsDetailErrorLayer(this, ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));

    /**
     * Hands the presenter from buildPresenter to the base fragment; it carries whatever
     * relatedAdManager holds at that moment.
     */
    @Override
    public BaseContract.Presenter createPresenter() {
        return buildPresenter();
    }

    // 点赞
    private DiggTouchListener likeListener = new DiggTouchListener() {
        // Toggles the like state. The item counts as liked if either its own flag or the local
        // ActionCacheHelper store says so, and both are updated together. Example: unliked item,
        // empty store: isLiked is false, so the button shows the liked icon, item and store are
        // marked liked, and LikeReporter is sent with like = true.
        @Override
        public void onDiggClick(View view) {
            if (data.mNewsItem == null) {
                return;
            }
            boolean isLiked = false;
            long groupId = data.mNewsItem.getGroupId();
            if (data.mNewsItem.isLiked() || ActionCacheHelper.getInstance().isLiked(groupId)) {
                isLiked = true;
            }

            if (isLiked) {
                bindActionButton(likeButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable", "ttdp_news_unlike"), ZeusTransformUtils.mapRes(R.string.ttdp_news_like_text, "string", "ttdp_news_like_text"), likeWidth, likeHeight);
                data.mNewsItem.setLiked(false);
                ActionCacheHelper.getInstance().removeLike(groupId);
            } else {
                bindActionButton(likeButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_like, "drawable", "ttdp_news_like"), ZeusTransformUtils.mapRes(R.string.ttdp_news_has_like_text, "string", "ttdp_news_has_like_text"), likeWidth, likeHeight);
                data.mNewsItem.setLiked(true);
                ActionCacheHelper.getInstance().addLike(groupId);
            }
            new LikeReporter(data.mNewsItem).setGroupId(groupId).setLike(!isLiked).send();

            //点赞数据统计
            if (statsHelper != null && statsHelper.reportLike()) {
                // The host listener hears about it only when the tracker allows a like report and
                // likes are enabled; is_like carries the state after the toggle.
                if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null && likeEnabled) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", data.mNewsItem.getGroupId());
                    map.put("title", data.mNewsItem.getTitle());
                    map.put("content_type", data.mNewsItem.getContentType());
                    map.put("video_duration", data.mNewsItem.getVideoDuration());
                    map.put("video_size", data.mNewsItem.getVideoSize());
                    map.put("category", data.mNewsItem.getCategory());
                    if (data.mNewsItem.getAuthor() != null) {
                        map.put("author_name", data.mNewsItem.getAuthor().getName());
                    }
                    map.put("is_stick", data.mNewsItem.isStick());
                    map.put("cover_list", data.mNewsItem.getCoverList());
                    map.put("is_like", data.mNewsItem.isLiked());
                    data.mWidgetParams.mListener.onDPNewsLike(map, new NewsNativeData(data.mNewsItem, data.mCategory, data.mWidgetParams));
                }
            }
        }

        @Override
        public boolean onDiggTouch(View view, MotionEvent motionEvent) {
            if (diggView != null) {
                boolean isLiked = false;
                // The touch handler reads the feed flag and the local action store, like the click
                // handler, to pick the digg animation state.
                if (data.mNewsItem != null && (data.mNewsItem.isLiked() || ActionCacheHelper.getInstance().isLiked(data.mNewsItem.getGroupId()))) {
                    isLiked = true;
                }
                // The digg view decides from the current liked state whether to consume the touch;
                // without a digg view the touch is not consumed.
                return diggView.onAnchorTouch(view, isLiked, motionEvent);
            }
            return false;
        }
    };

    /**
     * Only stores the parameters, wrapping the host callback with the transform helper first; no
     * views or requests are touched until initData and initView.
     */
    public NewsDetailVideoFragment(DetailParams data, DPNewsDetailActivity.DetailCallback listener) {
        DPNewsDetailActivity.DetailCallback wrappedListener = (DPNewsDetailActivity.DetailCallback) ZeusTransformUtils.wrapperContextForParams(listener, DPNewsDetailActivity.DetailCallback.class, "com.byted.dpsdksp");
        this.data = data;
        hostListener = wrappedListener;
    }

    @Override
    public Object getLayout() {
        // Returns the mapped layout resource id, boxed, for the base fragment to inflate.
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_detail_video, "layout", "ttdp_frag_detail_video");
    }

    /**
     * Resets per-page counters, builds the tracker and sends the go-detail report, then registers
     * eventListener before initAds starts preloading, so AdLoadedEvent for these requests can
     * reach it. The button flags are read last, and setupBottomButtons in initView depends on
     * them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        retryCount = 0;
        closing = false;
        try {
            // Any throw while building the tracker is only logged; statsHelper stays null and
            // every report guarded by statsHelper != null is skipped.
            statsHelper = new NewsEventTracker(data.mCategory, data.mNewsItem, data.mIsRelated, data.mFromGid, data.getLogExtra(), data.getScene(), getReportGroupId(), data.getExtra());
        } catch (Throwable e) {
            LG.d(TAG, "detail log error: category or feed");
        }
        // The go-detail map goes to the widget listener and, unless the widget disables the luck
        // view, to LuckInfo.sNewsListener; a null data or null widget params counts as not
        // disabled.
        if (statsHelper != null && statsHelper.reportGoDetail()) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper.getEnterFrom());

            map.put("is_stick", data.mNewsItem.isStick());
            map.put("is_stick_protect", data.mNewsItem.isStickProtect());

            map.put("title", data.mNewsItem.getTitle());
            map.put("content_type", data.mNewsItem.getContentType());
            map.put("video_duration", data.mNewsItem.getVideoDuration());
            map.put("video_size", data.mNewsItem.getVideoSize());
            map.put("category", data.mNewsItem.getCategory());
            if (data.mNewsItem.getAuthor() != null) {
                map.put("author_name", data.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", data.mNewsItem.isStick());
            map.put("cover_list", data.mNewsItem.getCoverList());
            if (data.mNewsItem.getVideo() != null) {
                map.put("video_width", data.mNewsItem.getVideo().getWidth());
                map.put("video_height", data.mNewsItem.getVideo().getHeight());
            }
            map.put("publish_time", data.mNewsItem.getPublishTime());
            AuthorInfo authorInfo = data.mNewsItem.getAuthor();
            if (authorInfo != null) {
                map.put("author_category", authorInfo.getCategory());
                if (authorInfo != null && !TextUtils.isEmpty(authorInfo.getUserId())) {
                    // author_id is the hex form of HashUtils.digest over the user id bytes in the
                    // platform default charset, cut to its first 16 characters. Example: a
                    // 32-character hex string keeps characters 0 to 15; an empty or shorter result
                    // is stored as is.
                    String authorId = HashUtils.toHexString(HashUtils.digest(authorInfo.getUserId().getBytes()));
                    if (TextUtils.isEmpty(authorId) || authorId.length() <= 16) {
                        map.put("author_id", authorId);
                    } else {
                        map.put("author_id", authorId.substring(0, 16));
                    }
                }
            }

            if (data != null) {
                if (data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                    data.mWidgetParams.mListener.onDPNewsDetailEnter(map);
                }
            }
            if (LuckInfo.sNewsListener != null) {
                if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPNewsDetailEnter(map);
                }
            }
        }
        EventBus.getInstance().register(eventListener);
        initAds();

        likeEnabled = PersonalSetting.getInstance().isLikeEnabled();
        favorEnabled = PersonalSetting.getInstance().isFavorEnabled();
        shareEnabled = PersonalSetting.getInstance().isShareEnabled();
    }

    /**
     * Prefers the feed item's group id when the item reports itself valid, else falls back to
     * data.mGroupId; used as the tracker's group id and as the related list's source id.
     */
    private long getReportGroupId() {
        if (data.mNewsItem != null && data.mNewsItem.isGroupValid()) {
            return data.mNewsItem.getGroupId();
        } else {
            return data.mGroupId;
        }
    }

    /**
     * Creates and preloads three ad requests. Without widget params it returns first, leaving all
     * requests and code ids null. The second and related requests take px2dp of the screen width
     * minus 8, so a converted width of 360 gives 352.
     */
    private void initAds() {
        if (data == null || data.mWidgetParams == null) {
            return;
        }
        IDPAdListener adListener = data.mWidgetParams.mAdListener;
        videoFirstAdCodeId = data.mWidgetParams.mVideoFirstAdCodeId;
        firstAdManager = createAdRequest(videoFirstAdCodeId, 0);
        loadAd(firstAdManager, 3, adListener);

        videoSecondAdCodeId = data.mWidgetParams.mVideoSecondAdCodeId;
        secondAdManager = createAdRequest(videoSecondAdCodeId, ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())) - 8);
        loadAd(secondAdManager, 2, adListener);

        relatedAdManager = createAdRequest(data.mWidgetParams.mRelatedAdCodeId, ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())) - 8);
        loadAd(relatedAdManager, 2, adListener);
    }

    /**
     * Builds one request for the page's scene with height 0; the widget hash ties it to this
     * widget params object. Only valid once data.mWidgetParams is known to be non-null, as initAds
     * checks.
     */
    private AdConfig createAdRequest(String codeId, int width) {
        return AdConfig.create(data.getScene())
                .setCodeId(codeId)
                .setExtra(data.getExtra())
                .setWidgetHash(data.mWidgetParams.hashCode())
                .setCategory(data.mCategory)
                .setWidth(width)
                .setHeight(0);
    }

    /**
     * Registers the listener for this request under requestType before asking AdManager to preload
     * it.
     */
    private void loadAd(AdConfig adRequest, int requestType, IDPAdListener adListener) {
        AdManager.getInstance().register(requestType, adRequest, adListener);
        AdManager.getInstance().preload(adRequest, 0);
    }

    /**
     * Looks up every view, starts the player, fills the header, the bottom bar and the comment web
     * view, then decides whether ads and related content appear.
     */
    @Override
    public void initView(View rootView) {
        closeView = (ImageView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_close, "id", "ttdp_detail_video_close")), ImageView.class, "com.byted.dpsdksp");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailVideoFragment.this.onCloseClick();
            }
        });
        moreView = (ImageView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_more, "id", "ttdp_detail_video_more")), ImageView.class, "com.byted.dpsdksp");
        // Widens the more button's tap area by 15 dp on three sides.
        ScreenUtils.expandTouchArea(moreView, ScreenUtils.dp2px(15), ScreenUtils.dp2px(15), 0, ScreenUtils.dp2px(15));
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostListener != null) {
                    hostListener.onMoreClick();
                }
            }
        });

        scrollerLayout = (DPScrollerLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_scroller_layout, "id", "ttdp_detail_video_scroller_layout")), DPScrollerLayout.class, "com.byted.dpsdksp");
        statusView = (DPNewsStatusView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_web_comment_error, "id", "ttdp_detail_video_web_comment_error")), DPNewsStatusView.class, "com.byted.dpsdksp");
        videoLayout = (DPDetailVideoLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_layout, "id", "ttdp_detail_video_layout")), DPDetailVideoLayout.class, "com.byted.dpsdksp");
        playerView = (DPPlayerView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_player, "id", "ttdp_detail_video_player")), DPPlayerView.class, "com.byted.dpsdksp");
        playerView.setTag(ZeusTransformUtils.mapRes(R.id.ttdp_id_dpplayer_view_host, "id", "ttdp_id_dpplayer_view_host"), "NewsDetailVideo");
        // initPlayer adds the layers and starts playback right away, before the rest of the views
        // are looked up.
        initPlayer();
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_title, "id", "ttdp_detail_video_title")), TextView.class, "com.byted.dpsdksp");
        commentWebView = (DPWebView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_web_comment, "id", "ttdp_detail_video_web_comment")), DPWebView.class, "com.byted.dpsdksp");
        avatarView = (DPCircleImage) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_avatar, "id", "ttdp_detail_video_avatar")), DPCircleImage.class, "com.byted.dpsdksp");
        authorNameView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_name, "id", "ttdp_detail_video_name")), TextView.class, "com.byted.dpsdksp");
        publishTimeView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ptime, "id", "ttdp_detail_video_ptime")), TextView.class, "com.byted.dpsdksp");
        adContainer1 = (FrameLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad1, "id", "ttdp_detail_video_ad1")), FrameLayout.class, "com.byted.dpsdksp");
        adContainer2 = (FrameLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad2, "id", "ttdp_detail_video_ad2")), FrameLayout.class, "com.byted.dpsdksp");
        adBackView = (ImageView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad_back, "id", "ttdp_detail_video_ad_back")), ImageView.class, "com.byted.dpsdksp");
        adLogoView = (ImageView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad_logo, "id", "ttdp_detail_video_ad_logo")), ImageView.class, "com.byted.dpsdksp");
        adTitleView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad_title, "id", "ttdp_detail_video_ad_title")), TextView.class, "com.byted.dpsdksp");
        adCloseButton = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad_close_btn, "id", "ttdp_detail_video_ad_close_btn")), TextView.class, "com.byted.dpsdksp");
        adButtonTextView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_news_full_ad_button_text, "id", "ttdp_news_full_ad_button_text")), TextView.class, "com.byted.dpsdksp");
        adLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_ad_layout, "id", "ttdp_detail_video_ad_layout")), FrameLayout.class, "com.byted.dpsdksp");
        relatedView = (DPNewsRelatedView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_related_view, "id", "ttdp_detail_video_related_view")), DPNewsRelatedView.class, "com.byted.dpsdksp");
        lookMoreView = (TextView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_look_more, "id", "ttdp_detail_video_look_more")), TextView.class, "com.byted.dpsdksp");
        bottomLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_news_bottom_layout, "id", "ttdp_news_bottom_layout")), LinearLayout.class, "com.byted.dpsdksp");
        bottomDivider = findView(ZeusTransformUtils.mapRes(R.id.ttdp_news_bottom_divide_line, "id", "ttdp_news_bottom_divide_line"));
        commentScrollLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_news_comment_scroll_layout, "id", "ttdp_news_comment_scroll_layout")), FrameLayout.class, "com.byted.dpsdksp");

        // The three action buttons exist whether or not they are enabled; the setup methods decide
        // which get added. The comment entry is inflated without a parent so addCommentEntry can
        // give it LinearLayout parameters.
        likeButton = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        favorButton = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        shareButton = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        commentContainer = (FrameLayout) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")), ZeusTransformUtils.mapRes(R.layout.ttdp_comment_view, "layout", "ttdp_comment_view"), null, "com.byted.dpsdksp"), FrameLayout.class, "com.byted.dpsdksp");

        // Replaces the related view's show cap with -1 and hides the button so it cannot be tapped
        // again.
        lookMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (relatedView != null) {
                    relatedView.setMaxShow(-1);
                }
                lookMoreView.setVisibility(View.GONE);
            }
        });

        // The starting cap on related items comes from PersonalSetting.
        relatedView.setMaxShow(PersonalSetting.getInstance().getRelatedMaxShow());
        relatedView.setListener(new NewsRelatedAdapter.OnRelatedItemClickListener() {
            @Override
            public AdConfig getAdRequest() {
                return relatedAdManager;
            }

            @Override
            public DetailParams getParams() {
                return data;
            }

            @Override
            public long getSourceGroupId() {
                return getReportGroupId();
            }

            @Override
            public void onItemRemove(View view, int position) {
                relatedView.removeItem(position);
            }

            // Reads the feed item's group id directly, unlike getSourceGroupId, which can fall
            // back to data.mGroupId.
            @Override
            public long getFeedGroupId() {
                return data.mNewsItem.getGroupId();
            }

            // Marks the exit as a jump before finishing, so onFragmentDestroy skips the exit-once
            // report.
            @Override
            public void onJump() {
                finishRequested = true;
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }
        });

        // The status starts in loading and webListener clears it. Retry does nothing while
        // offline; otherwise it clears commentLoadFailed so the next page finish can hide the
        // status, reloads the comments and retries both ad slots, which return at once if already
        // bound.
        statusView.showLoading();
        statusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"))) {
                    return;
                }
                commentLoadFailed = false;
                statusView.showLoading();
                commentWebView.loadUrl(data.getCommentUrl());
                showFirstAd();
                showSecondAd();
            }
        });

        // Debounced copy of the page's copy text to the clipboard; an empty text copies nothing
        // and shows no toast.
        titleView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onDebounceClick() {
                super.onDebounceClick();
                if (data != null) {
                    String s = data.getCopyText();
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    ClipboardUtils.copy(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), s);
                    ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_copy_success, "string", "ttdp_str_copy_success")));
                }
            }
        });

        titleView.setText(data.getTitle());
        publishTimeView.setText(data.getPublishTime());
        authorNameView.setText(data.getAuthorName());
        // The avatar is decoded as RGB_565, resized to 14 dp square and center-cropped, with a
        // placeholder until it loads.
        ImageLoader.with(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")).load(data.getAvatarUrl()).config(Bitmap.Config.RGB_565).placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_head, "drawable", "ttdp_head")).resize(ScreenUtils.dp2px(14), ScreenUtils.dp2px(14)).centerCrop().into(avatarView);
        // The bottom bar is built first; initWebView attaches the clients and JS bridge before the
        // comment URL is loaded, so events from the first load are handled.
        setupBottomButtons();
        initWebView();
        commentWebView.loadUrl(data.getCommentUrl());
        //刚进页面先隐藏第一个广告位
        adContainer1.setVisibility(View.GONE);
        // Ads are hidden when data asks for it, unless PersonalSetting forces them. Example:
        // isAdHidden true and isAdForced false hides them; isAdForced true shows them. Pinned news
        // hides ads and the related list either way.
        final boolean shouldHideAd = this.data.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (isStickNews() || shouldHideAd) {
            adContainer1.setVisibility(View.GONE);
            adContainer2.setVisibility(View.GONE);
            relatedView.setVisibility(View.GONE);
            lookMoreView.setVisibility(View.GONE);
        } else {
            showFirstAd();
            showSecondAd();
        }
    }

    /**
     * Builds the bottom bar. Disabled slots become EmptyActionView placeholders, and the branches
     * order the calls so placeholders always come first and enabled buttons keep the like, favor,
     * share order at the right end. Example: only like enabled calls share, favor, like, giving
     * two placeholders then like; like and share calls favor, like, share. The comment entry, when
     * on, is added before all of them.
     */
    private void setupBottomButtons() {
        if (!likeEnabled && !favorEnabled && !shareEnabled) {
            // 都不显示的情况下，隐藏底部栏
            bottomLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            // With no buttons at all, the bar and divider are hidden and the comment area's
            // padding is cleared so no empty gap is left.
            commentScrollLayout.setPadding(0, 0, 0, 0);
            return;
        }
        if (PersonalSetting.getInstance().isCommentBarEnabled()) {
            addCommentEntry();
        }
        if (likeEnabled && favorEnabled && shareEnabled
                || !likeEnabled && !favorEnabled && shareEnabled
                || !likeEnabled && favorEnabled && shareEnabled) {
            setupLikeButton();
            setupFavorButton();
            setupShareButton();
        } else if (likeEnabled && !favorEnabled && !shareEnabled) {
            setupShareButton();
            setupFavorButton();
            setupLikeButton();
        } else if (!likeEnabled && favorEnabled && !shareEnabled
                || likeEnabled && favorEnabled && !shareEnabled) {
            setupShareButton();
            setupLikeButton();
            setupFavorButton();
        } else if (likeEnabled && !favorEnabled && shareEnabled) {
            setupFavorButton();
            setupLikeButton();
            setupShareButton();
        }
    }

    /**
     * Gives the comment entry a fixed width, the display width minus the ttdp_comment_other
     * dimension (e.g. 1080 − 300 = 780 px), and the like-layout height. Needs a host activity for
     * the window service. A tap opens the input dialog, whose submission goes to addComment, and
     * reports the write click.
     */
    private void addCommentEntry() {
        // 评论框宽度需要动态计算
        Display display = ((WindowManager) ZeusTransformUtils.preCheckCast(getHostActivity().getSystemService(Context.WINDOW_SERVICE), WindowManager.class, "com.byted.dpsdksp")).getDefaultDisplay();
        int displayWidth = display.getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth - ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_comment_other, "dimen", "ttdp_comment_other")), ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_layout_height, "dimen", "ttdp_news_detail_like_layout_height")));
        commentContainer.setLayoutParams(layoutParams);
        bottomLayout.addView(commentContainer);
        commentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentInputDialog.create(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), new CommentInputDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String input) {
                        addComment(input);
                    }
                }, ZeusTransformUtils.getResources(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_base_msg2, "string", "ttdp_comment_base_msg2"))).show();
                if (statsHelper != null) {
                    statsHelper.reportCommentWriteClick();
                }
            }
        });
    }

    /**
     * Attaches one digg view to the activity on first use. Width and height both read the same
     * height dimension, so the icon is square. The starting state checks both the item flag and
     * the local store, like the toggle, and a touch listener is used so the digg listener handles
     * the tap itself.
     */
    private void setupLikeButton() {
        if (likeEnabled) {
            if (diggView == null) {
                diggView = MultiDiggAttacher.attachToActivity(getHostActivity());
            }
            likeWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_img_height, "dimen", "ttdp_news_detail_like_img_height"));
            likeHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_img_height, "dimen", "ttdp_news_detail_like_img_height"));
            if (data.mNewsItem != null) {
                if (data.mNewsItem.isLiked() || ActionCacheHelper.getInstance().isLiked(data.mNewsItem.getGroupId())) {
                    bindActionButton(likeButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_like, "drawable", "ttdp_news_like"), ZeusTransformUtils.mapRes(R.string.ttdp_news_has_like_text, "string", "ttdp_news_has_like_text"), likeWidth, likeHeight);
                } else {
                    bindActionButton(likeButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable", "ttdp_news_unlike"), ZeusTransformUtils.mapRes(R.string.ttdp_news_like_text, "string", "ttdp_news_like_text"), likeWidth, likeHeight);
                }
            } else {
                bindActionButton(likeButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable", "ttdp_news_unlike"), ZeusTransformUtils.mapRes(R.string.ttdp_news_like_text, "string", "ttdp_news_like_text"), likeWidth, likeHeight);
            }
            addBottomItem(likeButton);
            likeButton.setOnTouchListener(likeListener);
        } else {
            FrameLayout frameLayout = new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            addBottomItem(frameLayout);
        }
    }

    /**
     * Same pattern as likes: state from the item flag or the local store, toggled together, with a
     * toast and a FavorEvent carrying the new state. The widget listener hears it only when the
     * tracker allows and favorites are enabled.
     */
    private void setupFavorButton() {
        if (favorEnabled) {
            favorWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_favor_img_width, "dimen", "ttdp_news_detail_favor_img_width"));
            favorHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_favor_img_height, "dimen", "ttdp_news_detail_favor_img_height"));
            if (data.mNewsItem != null) {
                if (data.mNewsItem.isFavored() || ActionCacheHelper.getInstance().isFavored(data.mNewsItem.getGroupId())) {
                    bindActionButton(favorButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_favor, "drawable", "ttdp_news_favor"), ZeusTransformUtils.mapRes(R.string.ttdp_news_has_favor_text, "string", "ttdp_news_has_favor_text"), favorWidth, favorHeight);
                } else {
                    bindActionButton(favorButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unfavor, "drawable", "ttdp_news_unfavor"), ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_text, "string", "ttdp_news_favor_text"), favorWidth, favorHeight);
                }
            } else {
                bindActionButton(favorButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unfavor, "drawable", "ttdp_news_unfavor"), ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_text, "string", "ttdp_news_favor_text"), favorWidth, favorHeight);
            }
            addBottomItem(favorButton);
            favorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data.mNewsItem == null) {
                        return;
                    }
                    boolean isFavored = false;
                    long groupId = data.mNewsItem.getGroupId();
                    if (data.mNewsItem.isFavored() || ActionCacheHelper.getInstance().isFavored(groupId)) {
                        isFavored = true;
                    }

                    if (isFavored) {
                        bindActionButton(favorButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unfavor, "drawable", "ttdp_news_unfavor"), ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_text, "string", "ttdp_news_favor_text"), favorWidth, favorHeight);
                        data.mNewsItem.setFavored(false);
                        ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_cancel_text, "string", "ttdp_news_favor_cancel_text")));
                        ActionCacheHelper.getInstance().removeFavor(groupId);
                    } else {
                        bindActionButton(favorButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_favor, "drawable", "ttdp_news_favor"), ZeusTransformUtils.mapRes(R.string.ttdp_news_has_favor_text, "string", "ttdp_news_has_favor_text"), favorWidth, favorHeight);
                        data.mNewsItem.setFavored(true);
                        ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_success_text, "string", "ttdp_news_favor_success_text")));
                        ActionCacheHelper.getInstance().addFavor(groupId);
                    }
                    new FavorEvent().setGroupId(groupId).setFavor(!isFavored).send();
                    //统计
                    if (statsHelper != null && statsHelper.reportFavor()) {
                        if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null && favorEnabled) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("group_id", data.mNewsItem.getGroupId());
                            map.put("title", data.mNewsItem.getTitle());
                            map.put("content_type", data.mNewsItem.getContentType());
                            map.put("video_duration", data.mNewsItem.getVideoDuration());
                            map.put("video_size", data.mNewsItem.getVideoSize());
                            map.put("category", data.mNewsItem.getCategory());
                            if (data.mNewsItem.getAuthor() != null) {
                                map.put("author_name", data.mNewsItem.getAuthor().getName());
                            }
                            map.put("is_stick", data.mNewsItem.isStick());
                            map.put("cover_list", data.mNewsItem.getCoverList());
                            map.put("is_favor", data.mNewsItem.isFavored());
                            data.mWidgetParams.mListener.onDPNewsFavor(map, new NewsNativeData(data.mNewsItem, data.mCategory, data.mWidgetParams));
                        }
                    }
                }
            });
        } else {
            FrameLayout frameLayout = new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            addBottomItem(frameLayout);
        }
    }

    /**
     * Creates the share dialog lazily and reuses it, replacing its item listener on each tap. Only
     * the privacy-setting and copy-link items act here, and copy link is offered only when there
     * is a feed item.
     */
    private void setupShareButton() {
        if (shareEnabled) {
            shareWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_share_img_width, "dimen", "ttdp_news_detail_share_img_width"));
            shareHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_share_img_height, "dimen", "ttdp_news_detail_share_img_height"));
            bindActionButton(shareButton, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_share, "drawable", "ttdp_news_share"), ZeusTransformUtils.mapRes(R.string.ttdp_news_share_text, "string", "ttdp_news_share_text"), shareWidth, shareHeight);
            addBottomItem(shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareDialog == null) {
                        shareDialog = ShareDialogFactory.create(getHostActivity());
                    }
                    shareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(String item) {
                            switch (item) {
                                case "privacy_setting":
                                    DPPrivacySettingActivity.start(data.mCategory, data.getScene());
                                    break;
                                case "copy_link":
                                    try {
                                        if (data.mNewsItem == null) {
                                            return;
                                        }
                                        String link = data.mNewsItem.getShareUrl();
                                        if (TextUtils.isEmpty(link)) {
                                            return;
                                        }
                                        // Asks for a short link and copies only the first item's
                                        // short URL; a null response, empty list, null item or
                                        // empty URL copies nothing, and errors are ignored.
                                        ShortUrlApi.request(link, new ResponseCallback<ShortUrlRsp>() {
                                            @Override
                                            public void onSuccess(ShortUrlRsp response) {
                                                String url = null;
                                                if (response != null) {
                                                    List<ShortUrlRsp.Item> linkInfo = response.getItems();
                                                    if (linkInfo != null && !linkInfo.isEmpty()) {
                                                        ShortUrlRsp.Item info = linkInfo.get(0);
                                                        if (info != null) {
                                                            url = info.getShortUrl();
                                                        }
                                                    }
                                                }
                                                if (!TextUtils.isEmpty(url)) {
                                                    ClipboardUtils.copy(InnerManager.getContext(), url);
                                                    Context context = InnerManager.getContext();
                                                    ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_copy_success, "string", "ttdp_str_copy_success")));
                                                }
                                            }

                                            @Override
                                            public void onError(int code, String message, ShortUrlRsp response) {
                                            }
                                        });
                                    } catch (Throwable ignored) {
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    shareDialog.setDislikeVisible(false);
                    shareDialog.setCopyLinkVisible(data.mNewsItem != null);
                    shareDialog.setReportVisible(false);
                    shareDialog.setBlockVisible(false);
                    shareDialog.show();
                }
            });
        } else {
            FrameLayout frameLayout = new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            addBottomItem(frameLayout);
        }
    }

    /**
     * When the comment bar is on, labels are cleared and buttons show icons only; otherwise the
     * text resource is shown. A null button is ignored.
     */
    private void bindActionButton(ActionButton button, int icn, int txt, int width, int height) {
        if (button == null) {
            return;
        }
        if (PersonalSetting.getInstance().isCommentBarEnabled()) {
            button.setText("");
        } else {
            button.setText(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp").getString(txt));
        }
        button.setIcon(icn);
        button.setIconSize(width, height);
    }

    /**
     * Each item gets width 0 and weight 1, so the items split equally whatever width the
     * fixed-width comment entry leaves. Example: 300 px left over among three items gives 100 px
     * each.
     */
    private void addBottomItem(FrameLayout button) {
        if (button == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_layout_height, "dimen", "ttdp_news_detail_like_layout_height")));
        layoutParams.weight = 1;
        button.setLayoutParams(layoutParams);
        bottomLayout.addView(button);
    }

    /**
     * closing is set first so the pause status that follows sends no pause report. In full screen
     * the tap only sends player event 5001, the same one canBackPress sends, and the page stays
     * open.
     */
    private void onCloseClick() {
        closing = true;
        if (fullScreen && playerView != null) {
            playerView.sendEvent(PlayerEvent.obtain(5001));
            return;
        }
        if (getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    /**
     * Binds the second slot once. A cached model is reused; otherwise AdManager is asked, and with
     * no ad yet it returns without setting secondAdLoaded, so a later AdLoadedEvent or retry tries
     * again.
     */
    private void showSecondAd() {
        final boolean shouldHideAd = this.data.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (isStickNews() || shouldHideAd) {
            return;
        }
        if (secondAdLoaded) {
            return;
        }
        AdModel adView;
        if (secondAdView != null) {
            adView = secondAdView;
        } else {
            adView = AdManager.getInstance().getAd(secondAdManager);
            if (adView != null) {
                secondAdView = adView;
            } else {
                return;
            }
        }

        secondAdLoaded = true;
        View view = adView.getAdView();
        if (view != null) {
            adContainer2.removeAllViews();
            adContainer2.addView(view);
            AdLayoutHelper.adjust(adContainer2);
        }
        // An ad without a view hides the container; secondAdLoaded is already set, so it is not
        // tried again.
        if (view == null) {
            adContainer2.setVisibility(View.GONE);
            return;
        }
        // Registers the container with the ad view as the only member and no click views; the
        // callbacks do nothing here.
        adView.registerViewForInteraction(adContainer2, Collections.singletonList(view), null, new AdModel.InteractionListener() {

            @Override
            public void onAdShow(AdModel ad) {

            }

            @Override
            public void onAdClicked(View view, AdModel ad) {

            }

            @Override
            public void onCreativeClick(View view, AdModel ad) {

            }
        });
    }

    /**
     * 置顶新闻是否显示广告
     *
     * @return true 表示不显示广告
     */
    private boolean isStickNews() {
        // This reads data.mNewsItem without a null check, so every caller assumes the feed is present.
        return data.mNewsItem.isStick();
    }

    /**
     * Handles visibility first, then binds once. Before completion the slot stays hidden; after
     * completion it shows, and the close button hides, only once an ad is bound. Example: an ad
     * loads mid-play, is bound but stays hidden; onComplete later calls this, finds firstAdLoaded
     * and shows it.
     */
    private void showFirstAd() {
        final boolean shouldHideAd = this.data.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (isStickNews() || shouldHideAd) {
            return;
        }
        if (videoCompleted) {
            if (firstAdLoaded) {
                adContainer1.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.GONE);
            }
        } else {
            adContainer1.setVisibility(View.GONE);
        }
        if (firstAdLoaded) {
            return;
        }
        AdModel adView;
        if (firstAdView != null) {
            adView = firstAdView;
        } else {
            adView = AdManager.getInstance().getAd(firstAdManager);
            if (adView != null) {
                firstAdView = adView;
            } else {
                return;
            }
        }
        firstAdView = adView;
        firstAdLoaded = true;
        bindFirstAdView(adView);

        // Covers an ad that binds for the first time after the video has already ended.
        if (videoCompleted && firstAdLoaded) {
            adContainer1.setVisibility(View.VISIBLE);
        }
    }

    private void bindFirstAdView(AdModel view) {
        AdModel adView = (AdModel) ZeusTransformUtils.wrapperContextForParams(view, AdModel.class, "com.byted.dpsdksp");
        if (adView == null) {
            return;
        }
        Drawable drawable = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_close, "drawable", "ttdp_close"));
        // setBounds takes left, top, right, bottom, so the icon is 14 dp wide and tall and shifted
        // 6 dp to the left.
        drawable.setBounds(-ScreenUtils.dp2px(6), 0, ScreenUtils.dp2px(8), ScreenUtils.dp2px(14));
        adCloseButton.setCompoundDrawables(null, null, drawable, null);
        // The ad title is shown only in full screen; refreshAdTitle updates it when that changes.
        if (fullScreen) {
            adTitleView.setText(ClipboardUtils.limitLength(adView.getTitle(), 40));
        }
        adButtonTextView.setText(adView.getButtonText());
        adLogoView.setImageBitmap(adView.getAdLogo());

        View adRoot = adView.getAdView();
        // Android rejects adding a view that already has a parent, so the ad view is mounted only
        // when it is free.
        if (adRoot != null && adRoot.getParent() == null) {
            adLayout.removeAllViews();
            adLayout.addView(adRoot);
            AdLayoutHelper.adjust(adLayout);
        }

        bindAdActions(adView);
    }

    /**
     * Wires the close and back buttons and registers adLayout with the ad model, making
     * adButtonTextView the click view. Any throw here is swallowed, leaving the slot without the
     * handlers not yet set.
     */
    private void bindAdActions(AdModel adView) {
        AdModel wrappedAdModel = (AdModel) ZeusTransformUtils.wrapperContextForParams(adView, AdModel.class, "com.byted.dpsdksp");
        if (wrappedAdModel == null) {
            return;
        }
        try {
            adCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the ad brings back the page close button unless the player is full
                    // screen.
                    adContainer1.setVisibility(View.GONE);
                    closeView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
                }
            });
            adBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClick();
                }
            });
            List<View> allViews = new ArrayList<>();
            allViews.add(adLayout);
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adButtonTextView);
            Map<String, Object> extra = wrappedAdModel.getExtraMap();
            wrappedAdModel.registerViewForInteraction(adLayout, allViews, clickViews, new AdShowListener(this, extra));
            wrappedAdModel.setVideoListener(new AdClickListener(this, extra));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the player layers, hooks retry and replay on the error layer, and starts playback.
     * Retry shows a no-network toast and stops when offline; replay also zeroes playedPosition and
     * resets the tracker so the new run is counted from the start.
     */
    private void initPlayer() {
        if (playerView == null) {
            return;
        }
        playerView.setVideoListener(videoListener);
        playerView.setLooping(false);
        playerView.setLayerListener(new PlayerLayerListener() {
            @Override
            public void onLayerEvent(PlayerEvent event) {
                // Type 31 switches the page into full screen and type 32 back; each flips
                // fullScreen, widens or restores the video layout, refreshes the ad title, toggles
                // the host's slide gesture and tells the news listener the orientation.
                if (event.getType() == 31) {
                    fullScreen = true;
                    videoLayout.setFullWidth(true);
                    closeView.setVisibility(View.GONE);
                    refreshAdTitle();
                    if (hostListener != null) {
                        hostListener.setSlideEnabled(false);
                    }
                    notifyOrientation(true);
                } else if (event.getType() == 32) {
                    fullScreen = false;
                    videoLayout.setFullWidth(false);
                    // After completion showFirstAd may have hidden the close button for the ad, so
                    // it is left as is.
                    if (!videoCompleted) {
                        closeView.setVisibility(View.VISIBLE);
                    }
                    refreshAdTitle();
                    if (hostListener != null) {
                        hostListener.setSlideEnabled(true);
                    }
                    notifyOrientation(false);
                }
            }
        });
        playerView.addLayer(new GestureLayer(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        FullScreenTitleLayer titleLayer = new FullScreenTitleLayer(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        titleLayer.setTitle(data.getTitle());
        playerView.addLayer(titleLayer);
        playerView.addLayer(new BottomLayer(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        playerView.addLayer(new BottomProgressLayer(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        playerView.addLayer(errorLayer);
        errorLayer.setOnClickRetry(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = InnerManager.getContext();
                if (!NetworkUtils.isActive(context)) {
                    ToastHelper.show(context, context.getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_network_tip, "string", "ttdp_str_no_network_tip")));
                    return;
                }
                playerView.stop();
                playerView.setLooping(false);
                playVideo();
            }
        });
        errorLayer.setOnClickRePlay(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playedPosition = 0;
                if (statsHelper != null) {
                    statsHelper.reset();
                }
                playerView.stop();
                playerView.setLooping(false);
                playVideo();
            }
        });

        playVideo();
    }

    /**
     * Sends group id, category and a landscape or portrait flag, only when the page has a news
     * listener.
     */
    private void notifyOrientation(boolean isLandscape) {
        if (data.getNewsListener() != null) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("group_id", data.mNewsItem.getGroupId());
            extra.put("category_name", data.mCategory);
            extra.put("screen_orientation", isLandscape ? "landscape" : "portrait");
            data.getNewsListener().onDPNewsVideoDetailOrientation(extra);
        }
    }

    /**
     * Sets the ad title only in full screen, then remounts the bound ad view into adLayout.
     * removeAllViews detaches it if it was already there, so the parent check then passes and it
     * is added back.
     */
    private void refreshAdTitle() {
        if (fullScreen && firstAdView != null) {
            adTitleView.setText(ClipboardUtils.limitLength(firstAdView.getTitle(), 40));
        } else {
            adTitleView.setText("");
        }
        if (firstAdLoaded) {
            AdModel adView = firstAdView;
            if (adView != null) {
                View adRoot = adView.getAdView();
                if (adRoot != null) {
                    adLayout.removeAllViews();
                    if (adRoot.getParent() == null) {
                        adLayout.addView(adRoot);
                    }
                }
            }
        }
    }


    /**
     * Re-fetches playable video detail by the item's query key; without an item or a key it does
     * nothing.
     */
    private void requestDetailInfo() {
        if (data == null || data.mNewsItem == null) {
            return;
        }

        if (data.mNewsItem.getVideoQueryKey() == null) {
            return;
        }

        NewsDetailApi.getInstance().requestVideoDetail(null, data.mNewsItem.getVideoQueryKey(), new ResponseCallback<VideoDetailResponse>() {
            @Override
            public void onSuccess(VideoDetailResponse result) {
                // A result arriving after the activity started finishing is dropped.
                if (getHostActivity() != null && getHostActivity().isFinishing()) {
                    return;
                }
                detailRequestFailed = false;
                try {
                    DetailInfo info = (DetailInfo) ZeusTransformUtils.preCheckCast(result.getData(), DetailInfo.class, "com.byted.dpsdksp");
                    // The detail is used only when it has a video id and play info and the item's
                    // own video id is empty or equal to it. Example: item video id "a" with
                    // response "b" is ignored; response "a", or an item without a video, replaces
                    // the detail and restarts playback.
                    if (info != null && info.getVideoId() != null && info.getPlayInfo() != null && (data.mNewsItem.getVideo() == null || TextUtils.isEmpty(data.mNewsItem.getVideo().getVideoId()) || info.getVideoId().equals(data.mNewsItem.getVideo().getVideoId()))) {
                        data.mNewsItem.setVideoDetail(info);
                        playVideo();
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onError(int code, String msg, VideoDetailResponse result) {
                // On failure the error layer shows the error and the progress report goes out.
                detailRequestFailed = true;
                errorLayer.onError(code, msg, null);
                reportVideoProgress(false);
            }
        });
    }

    /**
     * Prefers a prepared video model; otherwise uses the URL together with the item's query key.
     */
    private void playVideo() {
        if (data.getVideoModel() != null) {
            playerView.setUrl(data.getVideoModel());
        } else {
            playerView.setUrl(data.getVideoUrl(), data.mNewsItem.getVideoQueryKey());
        }
        playerView.start();
    }

    /**
     * Comments load with cache and zoom off; both clients report to webListener, and JS messages
     * reach jsListener through the bridge, which is also kept for responses.
     */
    private void initWebView() {
        WebViewSettings.with(getHostActivity())
                .setCacheEnabled(false)
                .setZoomEnabled(false)
                .apply(commentWebView);
        commentWebView.setWebViewClient(new BrowserWebViewClient(webListener));
        commentWebView.setWebChromeClient(new BrowserWebChromeClient(webListener));
        jsBridge = JsBridge.create(commentWebView).setMessageListener(jsListener);
    }

    /**
     * Matches each AdLoadedEvent's code id to a slot and tries to bind it. It unregisters once
     * both slots are bound; if they never bind, onFragmentDestroy unregisters it. The single &
     * evaluates both flags, with the same result as &&.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, AdLoadedEvent.class)) {
                AdLoadedEvent itemActionEvent = (AdLoadedEvent) ZeusTransformUtils.preCheckCast(event, AdLoadedEvent.class, "com.byted.dpsdksp");
                if (videoFirstAdCodeId != null && videoFirstAdCodeId.equals(itemActionEvent.getCodeId())) {
                    showFirstAd();
                } else if (videoSecondAdCodeId != null && videoSecondAdCodeId.equals(itemActionEvent.getCodeId())) {
                    showSecondAd();
                }
                if (firstAdLoaded & secondAdLoaded) {
                    EventBus.getInstance().unregister(this);
                }
            }
        }
    };

    /**
     * Code ids copied from widget params in initAds and used to match AdLoadedEvent to a slot.
     */
    String videoFirstAdCodeId;
    private String videoSecondAdCodeId;
    /**
     * True from onComplete until the next onPrepare or onStart; it lets the first ad show and
     * keeps resume from restarting a finished video.
     */
    private boolean videoCompleted = false;

    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onPrepare() {
            // Each new preparation resets progress and completion and hides the first ad slot.
            playedPosition = 0;
            videoCompleted = false;
            adContainer1.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            playedPosition = 0;
            // Start also clears pausedByAd and sends the play report.
            pausedByAd = false;
            videoCompleted = false;
            adContainer1.setVisibility(View.GONE);
            reportVideoPlay();
        }

        @Override
        public void onStatusChanged(int status, int position) {
            // Status -42 outside a close sends a pause report and sets pausedByAd; -41 sends a
            // continue report only after such a pause.
            if (status == -42 && !closing) {
                reportVideoPause();
                pausedByAd = true;
            } else if (status == -41 && pausedByAd) {
                reportVideoContinue();
            }
        }

        @Override
        public void onProgress(long currentPosition) {
            // Keeps the furthest position. Example: progress 5 000 then a seek back to 3 000
            // leaves 5 000; after completion the MAX_VALUE mark is never lowered.
            if (playedPosition < currentPosition && playedPosition != Integer.MAX_VALUE) {
                playedPosition = currentPosition;
            }
        }

        @Override
        public void onError(int what, String extra, Throwable throwable) {
            // Codes -9999, -9997, -9959, and -9990 when the item has no video, trigger one detail
            // re-request per initData; any other error, or a second one, sends the progress
            // report.
            if ((what == -9999 || what == -9997 || what == -9959 || (what == -9990 && data.mNewsItem.getVideo() == null)) && retryCount < 1) {
                retryCount++;
                requestDetailInfo();
            } else {
                reportVideoProgress(false);
            }
        }

        @Override
        public void onComplete() {
            // 播放完成展示第一个广告位
            // 播放完成则上报全部时长
            playedPosition = Integer.MAX_VALUE;
            videoCompleted = true;
            showFirstAd();

            // The progress report runs before the completion map is built, with playedPosition
            // already at MAX_VALUE, so percent is 100.
            reportVideoProgress(false);
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper != null ? statsHelper.getEnterFrom() : "");
            map.put("title", data.mNewsItem.getTitle());
            map.put("content_type", data.mNewsItem.getContentType());
            map.put("video_duration", data.mNewsItem.getVideoDuration());
            map.put("video_size", data.mNewsItem.getVideoSize());
            map.put("category", data.mNewsItem.getCategory());
            if (data.mNewsItem.getAuthor() != null) {
                map.put("author_name", data.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", data.mNewsItem.isStick());
            map.put("cover_list", data.mNewsItem.getCoverList());
            // Completion goes to the widget listener and, unless the luck view is disabled, to
            // LuckInfo.sNewsListener; with no tracker, enter_from is empty.
            if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                data.mWidgetParams.mListener.onDPVideoCompletion(map);
                LG.d(TAG, "onDPVideoCompletion map = " + map.toString());
            }
            if (LuckInfo.sNewsListener != null) {
                if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPVideoCompletion(map);
                }
            }
        }

        @Override
        public void onInfo(int what, int extra) {
        }
    };

    /**
     * Sends the play report only when the tracker allows it, to the widget listener and
     * LuckInfo.sNewsListener, with video width and height when the item has a video.
     */
    private void reportVideoPlay() {
        if (statsHelper != null && statsHelper.reportVideoPlay()) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper.getEnterFrom());
            map.put("title", data.mNewsItem.getTitle());
            map.put("content_type", data.mNewsItem.getContentType());
            map.put("video_duration", data.mNewsItem.getVideoDuration());
            map.put("video_size", data.mNewsItem.getVideoSize());
            map.put("category", data.mNewsItem.getCategory());
            if (data.mNewsItem.getAuthor() != null) {
                map.put("author_name", data.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", data.mNewsItem.isStick());
            map.put("cover_list", data.mNewsItem.getCoverList());
            if (data.mNewsItem.getVideo() != null) {
                map.put("video_width", data.mNewsItem.getVideo().getWidth());
                map.put("video_height", data.mNewsItem.getVideo().getHeight());
            }
            if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                data.mWidgetParams.mListener.onDPVideoPlay(map);
                LG.d(TAG, "onDPVideoPlay map = " + map.toString());
            }
            if (LuckInfo.sNewsListener != null) {
                if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPVideoPlay(map);
                }
            }
        }
    }

    /**
     * Brings playedPosition up to the player's position, then derives percent = playedPosition /
     * duration × 100, truncated and capped at 100. Example: 30 000 of 120 000 ms gives 25; after
     * completion MAX_VALUE gives 100; a zero duration gives 0 and reports duration 0.
     */
    private void reportVideoProgress(boolean enterBackground) {
        if (playedPosition < playerView.getCurrentPosition() && playedPosition != Integer.MAX_VALUE) {
            playedPosition = playerView.getCurrentPosition();
        }
        long duration = playerView != null ? playerView.getDuration() : 0;
        long watchedDuration = playerView != null ? playerView.getWatchedDuration() : 0;
        long reportedDuration = watchedDuration;
        if (duration == 0) {
            reportedDuration = 0;
        }
        float rate = duration == 0 ? 0 : playedPosition / ((float) duration);
        int percent = Math.min(Float.valueOf(rate * 100).intValue(), 100);

        // Only onFragmentDestroy passes true; the widget listener then also gets onDPNewsOtherB
        // with the percent.
        if (enterBackground) {
            if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", data.mNewsItem.getGroupId());
                map.put("percent", percent);
                map.put("category_name", data.mCategory);
                map.put("enter_from", statsHelper != null ? statsHelper.getEnterFrom() : "");
                data.mWidgetParams.mListener.onDPNewsOtherB(map);
            }
        }
        // The over report goes out only when the tracker accepts the duration, watched duration
        // and position; duration in the map is the player's watched duration.
        if (statsHelper != null && statsHelper.reportVideoOver(duration, watchedDuration, playedPosition)) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper.getEnterFrom());
            map.put("percent", percent);
            map.put("duration", reportedDuration);
            map.put("title", data.mNewsItem.getTitle());
            map.put("content_type", data.mNewsItem.getContentType());
            map.put("video_duration", data.mNewsItem.getVideoDuration());
            map.put("video_size", data.mNewsItem.getVideoSize());
            map.put("category", data.mNewsItem.getCategory());
            if (data.mNewsItem.getAuthor() != null) {
                map.put("author_name", data.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", data.mNewsItem.isStick());
            map.put("cover_list", data.mNewsItem.getCoverList());
            if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                data.mWidgetParams.mListener.onDPVideoOver(map);
                LG.d(TAG, "onDPVideoOver map = " + map.toString());
            }
            if (LuckInfo.sNewsListener != null) {
                if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPVideoOver(map);
                }
            }
        }
    }

    /**
     * Builds the presenter with the shared data and the current relatedAdManager, which is null if
     * initAds has not run or had no widget params.
     */
    public DetailTextPresenter buildPresenter() {
        DetailTextPresenter settings = new DetailTextPresenter();
        settings.setDetailParams(data);
        settings.setRelatedAdRequest(relatedAdManager);
        return settings;
    }

    /**
     * Runs the network listener once with the current type for both arguments, then starts the
     * presenter on a Handler bound to the calling thread's Looper; pinned news never loads related
     * content.
     */
    @Override
    public void loadData() {
        super.loadData();
        int type = NetworkUtils.getNetworkType(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        networkListener.onNetworkChanged(type, type);

        if (!isStickNews()) {
            //第一进入延迟100加载
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DetailTextPresenter) ZeusTransformUtils.preCheckCast(presenter, DetailTextPresenter.class, "com.byted.dpsdksp")).start();
                }
            }, 100);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        NetworkMonitor.register(networkListener);

        // resumeTime is still set only if resume comes twice without a pause, so that span is
        // counted before the clock restarts.
        if (resumeTime > 0) {
            watchedTime += System.currentTimeMillis() - resumeTime;
        }
        resumeTime = System.currentTimeMillis();
        // Playback restarts only if it was running at pause and the video has not finished.
        if (playerView != null && !videoCompleted && resumedPlaying) {
            playerView.start();
        }
        // Restores the system UI flags saved at pause; -1 means none were saved.
        if (systemUiVisibility > -1) {
            try {
                Window window = getHostActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Stops network callbacks, closes the watch-time span, pauses a running player while noting
     * it, and saves the window's system UI flags, or -1 if that fails.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        NetworkMonitor.unregister(networkListener);

        if (resumeTime > 0) {
            watchedTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
        if (playerView != null && playerView.isPlaying()) {
            resumedPlaying = true;
            playerView.pause();
        } else {
            resumedPlaying = false;
        }
        try {
            Window window = getHostActivity().getWindow();
            systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        } catch (Throwable e) {
            systemUiVisibility = -1;
        }
    }

    /**
     * Order matters: the watch-time span is closed, the progress report reads positions from
     * playerView before release, stay time goes out, then the player, event bus, JS bridge, web
     * view and ads are released.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (resumeTime > 0) {
            watchedTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
        reportVideoProgress(true);
        if (statsHelper != null && statsHelper.reportStayPage(watchedTime)) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper.getEnterFrom());
            map.put("title", data.mNewsItem.getTitle());
            map.put("content_type", data.mNewsItem.getContentType());
            map.put("video_duration", data.mNewsItem.getVideoDuration());
            map.put("video_size", data.mNewsItem.getVideoSize());
            map.put("category", data.mNewsItem.getCategory());
            if (data.mNewsItem.getAuthor() != null) {
                map.put("author_name", data.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", data.mNewsItem.isStick());
            map.put("cover_list", data.mNewsItem.getCoverList());
            if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
                data.mWidgetParams.mListener.onDPNewsDetailExit(map);
            }
            if (LuckInfo.sNewsListener != null) {
                if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPNewsDetailExit(map);
                }
            }
        }
        if (playerView != null) {
            playerView.release();
        }
        // The exit-once report is skipped when a related-item jump already finished the page.
        if (!finishRequested && data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.mNewsItem.getGroupId());
            map.put("category_name", data.mCategory);
            map.put("enter_from", statsHelper != null ? statsHelper.getEnterFrom() : "");
            data.mWidgetParams.mListener.onDPNewsDetailExitOnce(map);
        }
        EventBus.getInstance().unregister(eventListener);
        if (jsBridge != null) {
            jsBridge.release();
        }
        // The comment web view is cleared and destroyed through WebViewRecycler and the field
        // nulled.
        WebViewRecycler.clear(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), commentWebView);
        WebViewRecycler.destroy(commentWebView);
        commentWebView = null;
        if (firstAdView != null) {
            firstAdView.destroy();
            firstAdView = null;
        }
        // Both ad views are destroyed here.
        if (secondAdView != null) {
            secondAdView.destroy();
            secondAdView = null;
        }
        commentFragment = null;
        // Drops the related list's data along with the page.
        if (relatedView != null) {
            relatedView.setData(null);
        }
    }

    /**
     * Resets closing and also unregisters the network listener here, as pause does.
     */
    @Override
    public void onFragmentDetach() {
        super.onFragmentDetach();
        closing = false;
        NetworkMonitor.unregister(networkListener);
    }

    /**
     * Back first leaves full screen, then closes an open reply page; only when neither applies
     * does it mark closing and let the page go.
     */
    @Override
    public boolean canBackPress() {
        if (fullScreen && playerView != null) {
            playerView.sendEvent(PlayerEvent.obtain(5001));
            return false;
        }
        if (commentFragment != null) { // 如果评论展开的，收起评论
            commentFragment.close();
            return false;
        }
        closing = true;
        return true;
    }

    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int current, int last) {
            // Called with the same type for both arguments from loadData, so a page entered
            // on a connection whose type is neither 0 nor 1 shows the no-wifi tip at once.
            // NetworkMonitor calls it again on later changes while the page is resumed.
            if (last != 1 && last != 0) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_wifi_tip, "string", "ttdp_str_no_wifi_tip")));
            }
        }
    };

    /**
     * Hides the loading status when the page finishes or passes 90 percent progress, unless the
     * comment load failed, and relays out the scroller so its height follows the web content.
     */
    private WebPageCallback webListener = new WebPageCallback() {
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!commentLoadFailed && statusView != null) {
                statusView.hideStatus();
            }
            scrollerLayout.updateLayout();
        }

        @Override
        public void onProgressChanged(int newProgress) {
            super.onProgressChanged(newProgress);
            if (newProgress > 90 && !commentLoadFailed && statusView != null) {
                statusView.hideStatus();
                scrollerLayout.updateLayout();
            }
        }

        @Override
        public void onReceivedError(String url, int errorCode, String description) {
            super.onReceivedError(url, errorCode, description);
            LG.d(TAG, "comment load error: " + errorCode + ", " + description);
            // Only an error for the exact comment URL marks the load failed; errors for other
            // resources are just logged.
            if (url != null && url.equals(data.getCommentUrl())) {
                commentLoadFailed = true;
                if (statusView != null) {
                    statusView.showError();
                }
                scrollerLayout.updateLayout();
            }
        }
    };

    /**
     * Ignores results once the fragment is no longer added or the activity is finishing. Look more
     * shows only for a non-empty list where relatedView.hasMore() is true.
     */
    @Override
    public void onRelatedLoaded(List list) {
        List inner = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
        if (isFragmentAdded() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (inner != null) {
                relatedView.setData(inner);
                lookMoreView.setVisibility(inner.size() == 0 || !relatedView.hasMore() ? View.GONE : View.VISIBLE);
                scrollerLayout.updateLayout();
            }
        }
    }

    @Override
    public void onSearchWordsLoaded(List list) {
        List inner = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
    }

    /**
     * System UI flags saved at pause for resume; -1 means nothing to restore.
     */
    private int systemUiVisibility = -1;

    /**
     * Sent on each qualifying status change without a tracker gate; duration here is the player's
     * current position at the pause.
     */
    private void reportVideoPause() {
        String enterFrom = "";
        if (statsHelper != null) {
            statsHelper.reportShortVideoPause();
            enterFrom = statsHelper.getEnterFrom();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", data.mNewsItem.getGroupId());
        map.put("category_name", data.mCategory);
        map.put("enter_from", enterFrom);
        long currentPosition = 0;
        if (playerView != null) {
            currentPosition = playerView.getCurrentPosition();
        }
        map.put("duration", currentPosition);
        map.put("title", data.mNewsItem.getTitle());
        map.put("content_type", data.mNewsItem.getContentType());
        map.put("video_duration", data.mNewsItem.getVideoDuration());
        map.put("video_size", data.mNewsItem.getVideoSize());
        map.put("category", data.mNewsItem.getCategory());
        if (data.mNewsItem.getAuthor() != null) {
            map.put("author_name", data.mNewsItem.getAuthor().getName());
        }
        map.put("is_stick", data.mNewsItem.isStick());
        map.put("cover_list", data.mNewsItem.getCoverList());
        if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null && data.mNewsItem != null) {
            data.mWidgetParams.mListener.onDPVideoPause(map);
            LG.d(TAG, "onDPVideoPause map = " + map.toString());
        }
        if (LuckInfo.sNewsListener != null) {
            if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                LuckInfo.sNewsListener.onDPVideoPause(map);
            }
        }
    }

    /**
     * Same as the pause report, without the duration field.
     */
    private void reportVideoContinue() {
        String enterFrom = "";
        if (statsHelper != null) {
            statsHelper.reportShortVideoContinue();
            enterFrom = statsHelper.getEnterFrom();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", data.mNewsItem.getGroupId());
        map.put("category_name", data.mCategory);
        map.put("enter_from", enterFrom);
        map.put("title", data.mNewsItem.getTitle());
        map.put("content_type", data.mNewsItem.getContentType());
        map.put("video_duration", data.mNewsItem.getVideoDuration());
        map.put("video_size", data.mNewsItem.getVideoSize());
        map.put("category", data.mNewsItem.getCategory());
        if (data.mNewsItem.getAuthor() != null) {
            map.put("author_name", data.mNewsItem.getAuthor().getName());
        }
        map.put("is_stick", data.mNewsItem.isStick());
        map.put("cover_list", data.mNewsItem.getCoverList());
        if (data != null && data.mWidgetParams != null && data.mWidgetParams.mListener != null && data.mNewsItem != null) {
            data.mWidgetParams.mListener.onDPVideoContinue(map);
            LG.d(TAG, "onDPVideoContinue map = " + map.toString());
        }
        if (LuckInfo.sNewsListener != null) {
            if (data == null || data.mWidgetParams == null || !data.mWidgetParams.mDisableLuckView) {
                LuckInfo.sNewsListener.onDPVideoContinue(map);
            }
        }
    }

    /**
     * Ignores a zero group id or empty text. On success the new comment goes back to the page
     * through jsBridge as an addComment response, with the user's avatar and name looked up by
     * creation time, and the scroller moves to the comment section.
     */
    private void addComment(String content) {
        long groupId = data.mNewsItem.getGroupId();
        if (groupId == 0 || content == null || TextUtils.isEmpty(content)) {
            return;
        }
        CommentApi.addComment(groupId, content, new ResponseCallback<CommentAddResponse>() {
            @Override
            public void onSuccess(CommentAddResponse response) {
                Long time = response.getCreateTime();
                BridgeResponse.create().putParam("comment_id", response.getCommentId()).putParam("comment_id_str", response.getCommentId()).putParam("create_time", response.getCreateTime()).putParam("comment_text", response.getText()).putParam("user_avatar", UserInfoHelper.getInstance().getAvatar(time)).putParam("user_name", UserInfoHelper.getInstance().getUserName(time)).respond("addComment", jsBridge);
                scrollerLayout.smoothScrollTo(0, commentScrollLayout.getTop());
                if (statsHelper != null) {
                    statsHelper.reportPostComment();
                }
            }

            @Override
            public void onError(int code, String msg, CommentAddResponse response) {
                ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_add_fail, "string", "ttdp_comment_add_fail")));
            }
        });
    }

    /**
     * Handles page messages: jumpToPage with pageName replyDetail opens a reply page,
     * refreshWebviewHeight relays out the scroller, and deleteComment confirms and deletes; other
     * names are ignored.
     */
    private BridgeRegistry jsListener = new BridgeRegistry() {
        @Override
        public void register(String name, JsMessage msg) {
            if ("jumpToPage".equals(name)) {
                if ("replyDetail".equals(JSON.getString(msg.params, "pageName"))) {
                    // The comment id is read from the url param and the reply count from
                    // pageMeta.replyCount.
                    String commentId = JSON.getString(msg.params, "url");
                    int numberOfReplies = JSON.getInt(JSON.getJsonObject(msg.params, "pageMeta"), "replyCount");
                    ReplyFragment.newInstance(isSupportFragment(), data.mNewsItem, data.mCategory, commentId, numberOfReplies)
                            .setScene(data.getScene())
                            .setFromDetail(true)
                            .setPageListener(new ReplyBaseFragment.OnPageListener() {
                                // While the reply page is shown it is kept in commentFragment and
                                // the host slide gesture is off; hiding reverses both.
                                @Override
                                public void onShow(BaseFragment fragment) {
                                    if (ZeusTransformUtils.instanceOf(fragment, ReplyFragment.class)) {
                                        commentFragment = (ReplyFragment) ZeusTransformUtils.preCheckCast(fragment, ReplyFragment.class, "com.byted.dpsdksp");
                                    }
                                    if (hostListener != null) {
                                        hostListener.setSlideEnabled(false);
                                    }
                                }

                                @Override
                                public void onHide(BaseFragment fragment) {
                                    if (ZeusTransformUtils.instanceOf(fragment, ReplyFragment.class)) {
                                        if (commentFragment != null) {
                                            commentFragment = null;
                                        }
                                    }
                                    if (hostListener != null) {
                                        hostListener.setSlideEnabled(true);
                                    }
                                }
                            })
                            .show(getChildManager(), getChildSupportManager(), ZeusTransformUtils.mapRes(R.id.ttdp_detail_video_container, "id", "ttdp_detail_video_container"));
                }
            } else if ("refreshWebviewHeight".equals(name)) { // 刷新WebView高度
                scrollerLayout.updateLayout();
            } else if ("deleteComment".equals(name)) {
                String commentId = JSON.getString(msg.params, "commentId");
                // The callback id is captured now so the success response later reaches the same
                // page call.
                final String calId = msg.callbackId;

                // An empty comment id shows no dialog.
                if (commentId == null || TextUtils.isEmpty(commentId)) {
                    return;
                }
                DeleteCommentDialog helper = DeleteCommentDialog.create(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"));
                helper.setListener(new ConfirmCallback() {
                    @Override
                    public void onDelete(final String id) {
                        // Deletes the id the dialog confirms; success answers the page with the
                        // comment id and shows a toast, failure only shows a toast.
                        CommentApi.deleteComment(id, new ResponseCallback<CommentDeleteResponse>() {
                            @Override
                            public void onSuccess(CommentDeleteResponse rsp) {
                                BridgeResponse.create().putParam("comment_id", rsp.getCommentId()).putParam("comment_id_str", rsp.getCommentId()).setCallbackId(calId).send(jsBridge);
                                ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_success, "string", "ttdp_comment_delete_success")));
                                if (statsHelper != null) {
                                    statsHelper.reportDeleteComment();
                                }
                            }

                            @Override
                            public void onError(int code, String msg, CommentDeleteResponse rsp) {
                                ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getContext(NewsDetailVideoFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_fail, "string", "ttdp_comment_delete_fail")));
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                helper.showForComment(commentId);
            }
        }

        // Unregister messages need no handling.
        @Override
        public void unregister(String name, JsMessage msg) {

        }
    };
}

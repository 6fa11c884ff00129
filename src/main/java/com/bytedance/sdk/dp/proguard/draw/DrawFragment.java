/*
 * Hosts a vertically paged short-video feed. A DrawAdapter supplies cells to a VerticalViewPager,
 * and a DrawController presenter loads lists of FeedItem data and hands them back through
 * onLoadResult and onMixLoadResult. Page selection drives playback, preloading of the neighbouring
 * item, load-more requests and host listener callbacks. Setup must run in order: setWidgetParams
 * and setRequestParams, then initData (scene key, ad configs, cached items), then initView
 * (refresh layout, error view, adapter, pager), then loadData, which picks the first data source.
 * Flags such as offlineMode, waitingNetwork and loadedMore let cached items stand in on a weak
 * network until a real result replaces them, and the main-thread DrawHandler sends delayed work,
 * keyed by message codes 100 to 104, to handleMsg.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPLuck;
import com.bytedance.sdk.dp.DPRole;
import com.bytedance.sdk.dp.DPToastType;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.core.LuckInfo;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.act.DPHomePageActivity;
import com.bytedance.sdk.dp.host.act.DPReportActivity;
import com.bytedance.sdk.dp.host.act.NetworkListener;
import com.bytedance.sdk.dp.host.act.NetworkMonitor;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.base.BasePresenter;
import com.bytedance.sdk.dp.host.core.guide.DPFollowGuideView;
import com.bytedance.sdk.dp.host.core.guide.DPLikeGuideView;
import com.bytedance.sdk.dp.host.core.guide.GuideBuilder;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.DPDrawGuideView;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.core.view.VerticalViewPager;
import com.bytedance.sdk.dp.host.core.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.host.core.view.refresh.DPEmptyRefreshView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout2;
import com.bytedance.sdk.dp.host.vod.VodPreloader;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.api.AdLoader;
import com.bytedance.sdk.dp.proguard.api.DislikeApi;
import com.bytedance.sdk.dp.proguard.api.LinkCopier;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.image.ImageLoadController;
import com.bytedance.sdk.dp.proguard.debug.IndexViewFactory;
import com.bytedance.sdk.dp.proguard.dialog.MoreDialog;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.FollowEvent;
import com.bytedance.sdk.dp.proguard.event.FollowNoDataEvent;
import com.bytedance.sdk.dp.proguard.event.InsertEvent;
import com.bytedance.sdk.dp.proguard.event.ItemSwapEvent;
import com.bytedance.sdk.dp.proguard.event.LoadingEvent;
import com.bytedance.sdk.dp.proguard.event.PageEvent;
import com.bytedance.sdk.dp.proguard.event.ProgressEvent;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.event.ShowEvent;
import com.bytedance.sdk.dp.proguard.event.VideoStateManager;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.GuideData;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.helper.AwakeParser;
import com.bytedance.sdk.dp.proguard.helper.GuideStore;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.helper.UpdateChecker;
import com.bytedance.sdk.dp.proguard.interstitial.InterstitialProvider;
import com.bytedance.sdk.dp.proguard.interstitial.InterstitialService;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.dislike.ReportBuilder;
import com.bytedance.sdk.dp.proguard.dislike.ReportFragmentProxy;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.model.ChannelData;
import com.bytedance.sdk.dp.proguard.result.ApiResult;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.report.VideoEventReporter;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.CryptoUtils;
import com.bytedance.sdk.dp.utils.DeviceUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.service.ServiceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频滑动
 */
public class DrawFragment extends BaseFragment implements DrawContract.DrawView,
        DrawHandler.DrawHandlerCallback {
    /**
     * Screen size in pixels, held in static fields shared by every instance. initScreenSize
     * overwrites them each time a fragment builds its view; both stay -1 until the first call.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    /**
     * Reacts to feed-wide bus events; registered in initData and unregistered in onFragmentDetach.
     * The branches are tested in order and at most one runs per event, because they are an
     * if/else-if chain on the event's class.
     */
    private final EventListener videoStateListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, FollowEvent.class)) {
                // A follow change reloads the list through the presenter, except on page types 19
                // and 20 (whose loading goes through the mix calls) and for the USER role, whose
                // content comes from setSyncData instead.
                if (presenter != null && pageType != 19 && pageType != 20 && drawParams.mRole != DPRole.USER) {
                    ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).reload();
                }
            } else if (ZeusTransformUtils.instanceOf(event, LoadingEvent.class)) {
                // A LoadingEvent hides the loading layout directly, without waiting for the
                // adapter observer, which hides it only once the adapter holds items.
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                }
            } else if (ZeusTransformUtils.instanceOf(event, CommentEvent.class)) {
                CommentEvent commentEvent = (CommentEvent) ZeusTransformUtils.preCheckCast(event, CommentEvent.class, "com.byted.dpsdksp");
                // A comment event without a user id carries nothing to match, so it is dropped
                // before the list is walked.
                if (TextUtils.isEmpty(commentEvent.getUserId())) {
                    return;
                }
                // Walks the whole list without stopping at the first match, so every loaded item
                // by that author gets the same follow state. Items whose author is null are
                // skipped.
                List<Object> lists = drawAdapter.getData();
                if (lists != null) {
                    for (Object item : lists) {
                        if (ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
                            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp");
                            if (feedItem.getAuthor() != null && commentEvent.getUserId().equals(feedItem.getAuthor().getUserId())) {
                                AdUtils.updateFollow(feedItem, commentEvent);
                            }
                        }
                    }
                }
                // On page type 15 the list is refreshed at the next onUserVisible rather than now,
                // while the fragment may be covered.
                if (pageType == 15) {
                    needRefreshOnResume = true;
                }
            } else if (ZeusTransformUtils.instanceOf(event, ProgressEvent.class)) {
                // Only page type 15 keeps the progress value; the adapter callback getMixProgress
                // and the view method getMixProgress both return this field.
                if (pageType == 15) {
                    ProgressEvent progressEvent = (ProgressEvent) ZeusTransformUtils.preCheckCast(event, ProgressEvent.class, "com.byted.dpsdksp");
                    mixProgress = progressEvent.getProgress();
                }
            } else if (ZeusTransformUtils.instanceOf(event, RefreshEvent.class)) {
                // The ad refresh is split in two: markAdRefresh gets the event data now, and
                // needAdRefresh makes the next onUserVisible call applyAdRefresh.
                RefreshEvent refreshEvent = (RefreshEvent) ZeusTransformUtils.preCheckCast(event, RefreshEvent.class, "com.byted.dpsdksp");
                // 广告刷新
                if (refreshEvent.needRefresh) {
                    needAdRefresh = true;
                    if (drawAdapter != null) {
                        drawAdapter.markAdRefresh(refreshEvent.data);
                    }
                }
                // An author blocked on the author page leaves the feed.
                if (refreshEvent.block && !TextUtils.isEmpty(refreshEvent.authorId) && drawAdapter != null) {
                    // The blocked id goes to the adapter before reload. onPageChanged is then
                    // re-run on the same pager index, so whatever cell now sits at that index is
                    // selected.
                    drawAdapter.setBlockedUserId(refreshEvent.authorId);
                    drawAdapter.reload();
                    onPageChanged(viewPager.getCurrentItem());
                }
            }
        }
    };
    /**
     * Logs comment, refresh, click, dislike, cache-replace and stay events. updateCategory resets
     * it and hands it the scene name and key, so its parameters follow the latest sceneKey.
     */
    private final CommentStatsReporter drawTracker = new CommentStatsReporter();
    /**
     * Items copied from DrawCacheManager in initData. They stand in for a network load in
     * loadOfflineCache and in the render-slow swap (message 100), and getVideoSource labels them
     * cache_video. The list stays empty when initData does not copy.
     */
    private final List<FeedItem> cacheList = new ArrayList<>();
    /**
     * Runs on the main looper and hands every message to handleMsg.
     * removeCallbacksAndMessages(null) in the entry methods and on detach cancels all queued codes
     * at once.
     */
    private final DrawHandler mainHandler = new DrawHandler(Looper.getMainLooper(), this);
    private final GuideStore guideStore = GuideStore.getInstance();
    private final DPSettings settings = DPSettings.getInstance();
    /**
     * 初始化数据
     */
    private List<FeedItem> initialList;
    /**
     * Set when the interstitial provider supplies its own view; the swipe guide then shows an
     * extra toast when it ends.
     */
    private boolean hasLuckTip = false;
    /**
     * Selects the page's behaviour throughout the class. setRequestParams sets it from
     * DrawRequestBuilder, and setAwakeShareData and setPushData overwrite it with 17 or 18.
     */
    private int pageType = 0;
    private DrawAdHelper drawAdHelper;
    private DPRefreshLayout2 refreshLayout;
    private DPDmtLoadingLayout loadingLayout;
    private DPErrorView errorView;
    private VerticalViewPager viewPager;
    private DrawAdapter drawAdapter;
    private DrawCommentFragment commentFragment;
    private ReportFragmentProxy reportProxy;
    private MoreDialog moreDialog;
    /**
     * Group type from the request; passed through to the adapter, the trackers and the event
     * reports.
     */
    private int groupType;

    private DrawRequestBuilder requestParams;
    /**
     * Index of the selected cell, written only in onPageChanged. findHolder lookups,
     * getCurrentData, the report builders and the slide toasts read it.
     */
    private int currentPosition;
    /**
     * True while the report fragment is open. It blocks auto-advance and the resumePlay in
     * onUserVisible, and it is passed to the adapter on each page selection.
     */
    private boolean reportOpened = false;
    /**
     * Mirrors onUserVisible and onUserInvisible. Together with initialPage it stops onPageChanged
     * from selecting index 0 before the fragment is shown.
     */
    private boolean visible = false;
    /**
     * True until the first onUserVisible or until an InterstitialPage is selected. Each non-empty
     * refresh result sets it again, so a new list's first page passes through the same gate.
     */
    private boolean initialPage = true;
    /**
     * True while the adapter shows cached items instead of a network result. Set by
     * loadOfflineCache and by message 100, and cleared by any non-empty result or an entry reset.
     */
    private boolean offlineMode = false;
    /**
     * Becomes true when the first non-empty result arrives while offlineMode is set. That event is
     * logged once as a cache replacement, and the network listener does not start another
     * load-more after it.
     */
    private boolean loadedMore = false;
    /**
     * True while a load should still be started once the network improves. The network listener
     * keeps it until a strong network is seen; a non-empty result clears it.
     */
    private boolean waitingNetwork = false;
    /**
     * Set by the adapter's first frame. Message 100 only swaps in cached items while this is still
     * false, so a first frame that comes before the delay cancels the swap in effect.
     */
    private boolean pageReady = false;
    /**
     * Entry data kept when setAwakeData runs before the fragment is attached. loadData replays it
     * and clears it; onFragmentDetach also clears it.
     */
    private String awakeData;
    /**
     * Set while the ad dislike panel or an adapter-requested lock is up. onPlayComplete does not
     * advance while it is true.
     */
    private boolean interactionLocked = false;
    /**
     * Makes page type 15 load on its first onShow instead of in loadData.
     */
    private boolean firstResume = true;
    /**
     * The recommend mode as last seen. onUserVisible refreshes the feed when the setting now
     * differs, and the privacy-setting menu item records it before opening that screen.
     */
    private int cacheMode = DPSettings.getInstance().getRecommendMode();
    /**
     * Set when the menu's report activity reports back. onFragmentResume shows the matching toast
     * once and clears the flag.
     */
    private boolean reportPending = false;
    private boolean reportSuccess = false;
    private String sceneKey;
    /**
     * sceneName comes from the request or the widget params. sceneKey is derived from it in
     * updateCategory and falls back to a fixed key when SceneUtils gives none.
     */
    private String sceneName;
    private DPWidgetDrawParams drawParams;
    /**
     * Set by refreshFromTab. On page type 15 it skips the empty-list refresh in the next
     * onUserVisible; it is cleared there for every page type.
     */
    private boolean needReload = false;
    /**
     * Tracks pause and resume, so a cell selected while the widget is paused is told it is not
     * resumed.
     */
    private boolean widgetPaused = false;
    /**
     * Ad request configs built in initAdConfigs and registered with AdManager. updateCategory
     * keeps their category equal to sceneKey and pushes them to the presenter and the adapter.
     */
    private AdConfig feedAdRequest;
    private AdConfig sideAdRequest;
    private AdConfig sideAdRequest2;
    private AdConfig smallAdRequest;
    /**
     * Created only on interstitial page types; null elsewhere, and DrawAdHelper receives it either
     * way.
     */
    private InterstitialProvider interstitialProvider;
    /**
     * Set in onShow, then consumed and reset to -1 in onHide, so a stay is reported once per show.
     */
    private long stayStartTime = -1;
    /**
     * -1 means nothing pending. setAwakeShareData and setPushData store an id here before attach,
     * and loadData replays it when it is greater than 0.
     */
    private long awakeShareId = -1;
    private long pushId = -1;
    /**
     * Sync data, type and listener kept when setSyncData runs before attach. loadData replays them
     * for the USER role.
     */
    private String syncData = null;
    private int syncType = 1;
    private IDPWidgetFactory.IEnterListener syncListener = null;
    private DrawMixDialog episodeDialog;
    /**
     * Debug overlay from IndexViewFactory; updateIndexView does nothing while it is null.
     */
    private TextView pageIndexText;
    /**
     * List parsed from awake data. getVideoSource and message 100 use it to label entry items as
     * outside.
     */
    private List<FeedItem> awakeList;
    private long resumeTime;
    private FragmentHost.FragmentCallback fragmentCallback;
    /**
     * Empty-state stub for page type 15. onLoadResult and setLoadMoreEnable show it; a later
     * non-empty result hides it.
     */
    private ViewStub noDataStub;
    /**
     * The video at index 0 when the render-slow timer starts. Message 100 compares it with
     * preloadVideo and with the entry lists to choose renderTag.
     */
    private FeedItem cacheVideo;
    /**
     * Feed taken from DrawPreloadManager in loadData. getVideoSource and message 100 compare it by
     * object identity, not equality.
     */
    private FeedItem preloadVideo;
    /**
     * First passed-in feed on page type 19 when it is a mix; its mix info seeds the host fields in
     * setRequestParams.
     */
    private FeedItem guideVideo;
    private ActivateTracker feedTracker;
    private DPDrawGuideView guideView;
    /**
     * Set when the comment fragment attaches; the detach callback logs the time elapsed since
     * then.
     */
    private long commentOpenTime = 0;
    /**
     * Set by a comment event on page type 15; makes the next onUserVisible refresh once.
     */
    private boolean needRefreshOnResume = false;
    /**
     * 进度
     */
    private int mixProgress;
    /**
     * 是否需要手动刷新
     */
    private boolean needAdRefresh = false;
    /**
     * 目标 groupId
     */
    private long targetGroupId;
    /**
     * Records why the first video came from cache. It stays "null" for a normal load, becomes
     * "disconnected" in loadOfflineCache, or one of the render_slow_ values in message 100.
     * onFirstRender reports it only for a cache_video source.
     */
    private String renderTag = "null";
    /**
     * Once true, onFirstRender reports nothing more; no code in this class sets it back to false.
     */
    private boolean firstRenderDone = false;
    /**
     * Set in onShow and reset to -1 after the first render, so the latency is measured from the
     * latest show.
     */
    private long pageStartTime = -1;
    /**
     * Limits the render-slow timer to one start per fragment.
     */
    private boolean firstPlayChecked = false;
    /**
     * Mix details taken from the guide video (page type 19) or from the request (page type 20).
     * hostIndex picks the item onMixLoadResult jumps to; hostVideoIndex and hostSource give the
     * episode dialog its count and title.
     */
    private long hostStartTime = -1;
    private long hostId = -1L;
    private int hostIndex = 1;
    private String hostSource = "";
    private long hostSourceId = -1L;
    private int hostVideoIndex = -1;
    private int feedPriority = 0;
    /**
     * Group id strings of distinct videos whose first frame was seen. The like guide needs 3 of
     * them and the follow guide 7. Seeded from GuideStore in loadGuideState and saved back there.
     */
    private HashSet<String> watchedIds = new HashSet<>();
    /**
     * A "shown" flag means the guide is done or disabled in settings and needs no more counting. A
     * "requested" flag means a delayed message is already queued, so no second one is posted.
     */
    private boolean likeGuideShown = false;
    private boolean likeGuideRequested = false;
    private boolean followGuideShown = false;
    private boolean followGuideRequested = false;
    private DPFollowGuideView followGuideView;
    private DPLikeGuideView likeGuideView;
    /**
     * Highlight targets keyed step1 to step3, filled by collectGuideSteps. The map is given to the
     * follow guide view when that view is first created.
     */
    private HashMap<String, GuideBuilder.GuideHighlight> guideSteps = new HashMap<>();
    /**
     * Shows the loading layout while the adapter is empty and hides it once items arrive. Nothing
     * changes when the host activity is gone or finishing.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (drawAdapter != null) {
                if (getHostActivity() != null && !getHostActivity().isFinishing()) {
                    if (drawAdapter.getCount() > 0) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    /**
     * Reacts to network changes while the fragment is visible. type is the previous network type
     * and type2 the new one; loadData also calls it once with both equal.
     */
    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int type, int type2) {
            // With no active network, a change to a non-zero type calls errorView.show(false).
            // Type 0 calls errorView.show(true) only when no items are loaded. Message 101 is
            // queued to toast a network error after 2 seconds.
            if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"))) {
                if (type != 0) {
                    errorView.show(false);
                } else if (drawAdapter != null && drawAdapter.getCount() <= 0) {
                    errorView.show(true);
                }
                mainHandler.sendEmptyMessageDelayed(101, 2000);
                return;
            }
            // A reconnect cancels a pending 101, so a drop shorter than 2 seconds shows no toast.
            mainHandler.removeMessages(101);
            // The waiting flag stays set until a strong network is seen. A real type change then
            // triggers one load-more, unless the first network result already arrived (loadedMore)
            // or the page type is 2, 19 or 20.
            if (waitingNetwork) {
                waitingNetwork = !NetworkUtils.isStrongNetwork(type2);
                if (drawParams.mRole != DPRole.USER) {
                    if (!loadedMore && pageType != 2 && type != type2 && pageType != 19 && pageType != 20) {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMore(true);
                    }
                }
            }

            errorView.show(false);
            // Any type2 other than 1 shows the ttdp_str_no_wifi_tip toast, including on the first
            // call from loadData.
            if (type2 != 1) {
                showDrawToast(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_wifi_tip, "string", "ttdp_str_no_wifi_tip")));
            }

            // An empty list after a real type change with a live network starts a refresh. When
            // loadData calls with equal types, none of the type-change branches run.
            if (type != type2 && drawAdapter != null && drawAdapter.getCount() <= 0 && NetworkUtils.isActive(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp")) && pageType != 2 && pageType != 19 && pageType != 20 && drawParams.mRole != DPRole.USER) {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
            }
        }
    };
    /**
     * On a ShowEvent, sceneKey is recomputed and pushed again, with the ad configs, to the
     * presenter, the adapter and the trackers. Registered in loadData and unregistered on detach.
     */
    private final EventListener reportListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, ShowEvent.class)) {
                updateCategory();
            }
        }
    };

    @Override
    public BasePresenter createPresenter() {
        // The presenter is built from the fields as they stand when BaseFragment asks for it.
        return createDrawController();
    }

    /**
     * Must be called before initData: initAdConfigs, initView and loadData read drawParams fields
     * without a null check.
     */
    public void setWidgetParams(DPWidgetDrawParams params) {
        this.drawParams = params;
    }

    /**
     * Must run before createDrawController, which copies the fields set here.
     */
    public void setRequestParams(DrawRequestBuilder params) {
        this.requestParams = params;
        this.pageType = params.pageType;
        this.sceneName = params.scene;
        this.groupType = params.groupType;
        // The first passed-in feed is marked outside and becomes the target group, so
        // getVideoSource labels it outside_video.
        if (this.requestParams.hasFeeds()) {
            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(this.requestParams.feedList.get(0), FeedItem.class, "com.byted.dpsdksp");
            if (feedItem != null) {
                feedItem.setOutside(true);
                this.targetGroupId = feedItem.getGroupId();
            }
            if (feedItem != null && feedItem.isMix() && params.pageType == 19) {
                this.guideVideo = feedItem;
            }
        }
        // Page type 19 takes start time, id, index, total and title from the guide video's mix
        // info. Page type 20 takes id, total and title from the request and starts at index 1.
        if (pageType == 19) {
            if (guideVideo != null && guideVideo.getMixInfo() != null) {
                this.hostStartTime = guideVideo.getMixInfo().getStartTime();
                this.hostId = guideVideo.getMixInfo().getId();
                this.hostIndex = guideVideo.getMixInfo().getIndex();
                this.hostVideoIndex = guideVideo.getMixInfo().getTotal();
                this.hostSource = guideVideo.getMixInfo().getTitle();
            }
        } else if (pageType == 20) {
            this.hostId = requestParams.mixId;
            this.hostVideoIndex = requestParams.mixTotal;
            this.hostSource = requestParams.mixTitle;
            this.hostIndex = 1;
        }
        this.feedPriority = requestParams.feedPriority;
    }

    public void setFragmentCallback(FragmentHost.FragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    /**
     * Later changes reach the presenter only through updateCategory (category and ad configs) and
     * the setTargetGroupId calls in setAwakeData.
     */
    public DrawController createDrawController() {
        DrawController drawController = new DrawController();
        drawController.setWidgetParams(drawParams);
        drawController.setAdConfigs(feedAdRequest, smallAdRequest, sideAdRequest, sideAdRequest2);
        drawController.setPageType(pageType);
        drawController.setCategory(sceneKey);
        drawController.setScene(sceneName);
        drawController.setEnterSource(requestParams != null ? requestParams.enterSource : null);
        drawController.setExtraType(requestParams != null ? requestParams.extraType : 0);
        drawController.setCommonParams(requestParams != null ? requestParams.commonParams : null);
        drawController.setTargetGroupId(targetGroupId);
        // Only page type 19 has a start time from the guide video; page type 20 leaves it unset.
        if (pageType == 19) {
            drawController.setMixStartTime(hostStartTime);
        }
        drawController.setMixId(hostId);
        drawController.setMixIndex(hostIndex);
        drawController.setInsertFeed(requestParams != null ? requestParams.insertFeed : null);
        return drawController;
    }

    @Override
    public Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_draw, "layout", "ttdp_frag_draw");
    }

    /**
     * The order matters: updateCategory first derives sceneKey, which initAdConfigs then writes
     * into every ad config. The configs do not exist yet during that first updateCategory, so its
     * config and presenter pushes skip them.
     */
    @Override
    public void initData(Bundle bundle) {
        // An empty scene from the request falls back to the widget's scene, or to "" without
        // widget params.
        if (TextUtils.isEmpty(sceneName)) {
            sceneName = drawParams == null ? "" : drawParams.mScene;
        }
        EventBus.getInstance().register(videoStateListener);
        updateCategory();
        initAdConfigs();

        // The tracker is created once and keeps the rootView and sceneKey it was created with;
        // updateCategory later passes it the category.
        if (feedTracker == null) {
            feedTracker = new ActivateTracker(rootView, sceneKey, "immersion", requestParams != null ? requestParams.commonParams : null);
        }

        boolean isLive = drawParams != null && drawParams.mDrawContentType == 2;

        // Cached items are copied only when the recommend mode setting is 1, for non-live content
        // and page types other than 2, 100, 15 and 16. Otherwise cacheList stays empty, which
        // turns off the cache path in loadOfflineCache and in message 100.
        if (DPSettings.getInstance().getRecommendMode() == 1 && pageType != 2 && pageType != 100
                && pageType != 15 && pageType != 16 && !isLive) {
            List<FeedItem> list = DrawCacheManager.getInstance().getCacheList();
            if (list != null) {
                cacheList.addAll(list);
            }
        }

        // A HOST reports its group id and a USER reports 0; a NONE role reports nothing here.
        if (drawParams.mRole == DPRole.HOST) {
            VideoEventReporter.reportWatchTogether(sceneKey, sceneName, feedPriority, groupType, drawParams.mHostGroupId, "click_watch_together", requestParams != null ? requestParams.commonParams : null);
        } else if (drawParams.mRole == DPRole.USER) {
            VideoEventReporter.reportWatchTogether(sceneKey, sceneName, feedPriority, groupType, 0L, "click_join_watch_together", requestParams != null ? requestParams.commonParams : null);
        }
    }

    /**
     * Resolves sceneKey from sceneName and passes it to every holder of a category: the four ad
     * configs, the presenter, the adapter, the activate tracker and the comment tracker. Each is
     * skipped while still null.
     */
    private void updateCategory() {
        this.sceneKey = SceneUtils.findPreferredValue(sceneName);
        // No mapped key falls back to open_sdk_follow_chan on page type 15 and to
        // hotsoon_video_detail_draw elsewhere.
        if (TextUtils.isEmpty(sceneKey)) {
            if (pageType == 15) {
                sceneKey = "open_sdk_follow_chan";
            } else {
                sceneKey = "hotsoon_video_detail_draw";
            }
        }
        if (feedAdRequest != null) {
            feedAdRequest.setCategory(this.sceneKey);
        }
        if (sideAdRequest != null) {
            sideAdRequest.setCategory(this.sceneKey);
        }
        if (sideAdRequest2 != null) {
            sideAdRequest2.setCategory(sceneKey);
        }
        if (smallAdRequest != null) {
            smallAdRequest.setCategory(sceneKey);
        }
        if (presenter != null) {
            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).setCategory(sceneKey);
            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).setAdConfigs(feedAdRequest, smallAdRequest, sideAdRequest, sideAdRequest2);
        }
        if (drawAdapter != null) {
            drawAdapter.setCategory(sceneKey);
            drawAdapter.setAdConfigs(feedAdRequest, smallAdRequest, sideAdRequest, sideAdRequest2);
        }
        if (feedTracker != null) {
            feedTracker.setCategory(sceneKey);
        }
        if (drawTracker != null) {
            // The comment tracker is reset before new params are set, so its counts restart under
            // the new scene.
            drawTracker.reset();
            drawTracker.setParams(sceneName, sceneKey, requestParams != null ? requestParams.commonParams : null);
        }
    }

    /**
     * Builds and registers the four ad configs: feed, two side interstitials and the small
     * interstitial.
     */
    private void initAdConfigs() {
        // The feed code ids come from the widget params first, or from the request params when
        // there are none, or "" when both are missing.
        String tempCodeId = drawParams == null ? requestParams == null ? "" : requestParams.adCodeId : drawParams.mAdCodeId;
        String nTempCodeId = drawParams == null ? requestParams == null ? "" : requestParams.nativeAdCodeId : drawParams.mNativeAdCodeId;
        // Page type 100 and live content (content type 2) replace both ids with the global draw ad
        // code ids.
        if (pageType == 100) {
            if (drawParams != null) {
                tempCodeId = com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getDrawAdCodeId();
                nTempCodeId = com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getDrawNativeAdCodeId();
            }
        }
        if (null != drawParams && drawParams.mDrawContentType == 2) {
            tempCodeId = com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getDrawAdCodeId();
            nTempCodeId = com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getDrawNativeAdCodeId();
        }

        int adTypeSmallBanner = 1;
        // When AdUtils judges the pair as native, the native id replaces the code id and the feed
        // registers with type 4 instead of type 1.
        if (AdUtils.isNativeAd(tempCodeId, nTempCodeId)) {
            adTypeSmallBanner = 4;
            tempCodeId = nTempCodeId;
        }

        // key is the widget params' hash. destroy releases ads by the same hash, so both places
        // must keep using drawParams.hashCode().
        int bottomOffset = 0;
        int key = 0;
        if (drawParams != null) {
            bottomOffset = drawParams.mAdOffset;
            key = drawParams.hashCode();
        }

        // The feed ad width is the full screen width in dp, and the bottom offset goes through
        // DrawAdItemHolder.computeBottomOffset. The luck view is enabled only when not disabled in
        // the params and a luck callback is set.
        feedAdRequest = AdConfig
                .create(sceneName)
                .setCodeId(tempCodeId)
                .setWidgetHash(key)
                .setCategory(sceneKey)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())))
                .setCommonParams(requestParams != null ? requestParams.commonParams : null)
                .setExtra(AdLoader.buildAdExtra(drawParams.mRole == DPRole.NONE, sceneKey, getContentType()))
                .setLuckEnabled(!drawParams.mDisableLuckView && LuckInfo.sCallback != null)
                .setBottomOffset(DrawAdItemHolder.computeBottomOffset(bottomOffset));

        AdManager.getInstance().register(adTypeSmallBanner, feedAdRequest, drawParams == null ? null : drawParams.mAdListener);
        // The feed config is preloaded unless AdUtils marks the page type as no-preload; the USER
        // role preloads in every case.
        if (!AdUtils.isNoPreloadPage(pageType) || drawParams.mRole == DPRole.USER) {
            AdManager.getInstance().preload(feedAdRequest, 0);
        }
        AdManager.getInstance().register(adTypeSmallBanner, feedAdRequest, drawParams == null ? null : drawParams.mAdListener);

        // The two side configs use the half-screen and full-screen interstitial code ids from the
        // slot config, and both register with type 7.
        sideAdRequest = AdConfig.create(sceneName)
                .setCodeId(com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getSlotConfig().halfInterstitialCodeId)
                .setCommonParams(requestParams != null ? requestParams.commonParams : null)
                .setWidgetHash(key)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))))
                .setExtra(AdLoader.buildAdExtra(drawParams.mRole == DPRole.NONE, sceneKey, getContentType()))
                .setLuckEnabled(!drawParams.mDisableLuckView && LuckInfo.sCallback != null)
                .setCategory(sceneKey);
        AdManager.getInstance().register(7, sideAdRequest, drawParams == null ? null : drawParams.mAdListener);

        sideAdRequest2 = AdConfig.create(sceneName)
                .setCodeId(com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getSlotConfig().fullInterstitialCodeId)
                .setCommonParams(requestParams != null ? requestParams.commonParams : null)
                .setWidgetHash(key)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))))
                .setExtra(AdLoader.buildAdExtra(drawParams.mRole == DPRole.NONE, sceneKey, getContentType()))
                .setLuckEnabled(!drawParams.mDisableLuckView && LuckInfo.sCallback != null)
                .setCategory(sceneKey);
        AdManager.getInstance().register(7, sideAdRequest2, drawParams == null ? null : drawParams.mAdListener);

        // The small interstitial is two thirds of the screen width in dp, using integer division:
        // 360 dp gives 240, and 361 dp also gives 240.
        smallAdRequest = AdConfig.create(sceneName)
                .setCodeId(com.bytedance.sdk.dp.proguard.config.AdConfig.getInstance().getSmallInterstitialCodeId())
                .setCommonParams(requestParams != null ? requestParams.commonParams : null)
                .setWidgetHash(key)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))) * 2 / 3)
                .setExtra(AdLoader.buildAdExtra(drawParams.mRole == DPRole.NONE, sceneKey, getContentType()))
                .setLuckEnabled(!drawParams.mDisableLuckView && LuckInfo.sCallback != null)
                .setCategory(sceneKey);
        AdManager.getInstance().register(2, smallAdRequest, drawParams != null ? drawParams.mAdListener : null);
    }

    /**
     * Wires the views; every listener set here calls back into the presenter or into the fields
     * above. Must run before loadData, which fills drawAdapter and moves viewPager.
     */
    @Override
    public void initView(View view) {
        // Screen size and the debug overlay come first, before any cell is laid out.
        initScreenSize();
        initIndexView();
        // Page type 0 uses the draw luck scene; every other type uses the play-activity scene.
        int luckScene = DPLuck.SCENE_DRAW;
        if (pageType != 0) {
            luckScene = DPLuck.SCENE_PLAY_ACTIVITY;
        }

        if (!drawParams.mDisableLuckView) {
            View luckLayout = LuckInfo.createLuckView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), luckScene);
            addOverlay(luckLayout);
        }

        // Interstitial page types get a provider from ServiceManager. When it supplies a view,
        // hasLuckTip is set so the swipe guide's end toast is shown.
        if (AdUtils.isInterstitialPage(pageType)) {
            InterstitialService interstitialService = (InterstitialService) ZeusTransformUtils.preCheckCast(ServiceManager.getInstance().getService(InterstitialService.class), InterstitialService.class, "com.byted.dpsdksp");
            interstitialProvider = interstitialService.createProvider(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            if (interstitialProvider != null) {
                if (interstitialProvider.getView() != null) {
                    hasLuckTip = true;
                    addOverlay(interstitialProvider.getView());
                }
                interstitialProvider.setListener(new InterstitialProvider.InterstitialListener() {

                });
            }
        }
        // The ad helper receives the provider even when it is null, on non-interstitial pages.
        drawAdHelper = new DrawAdHelper(interstitialProvider);
        noDataStub = (ViewStub) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_follow_no_data_stub, "id", "ttdp_draw_follow_no_data_stub")), ViewStub.class, "com.byted.dpsdksp");
        refreshLayout = (DPRefreshLayout2) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_refresh, "id", "ttdp_draw_refresh")), DPRefreshLayout2.class, "com.byted.dpsdksp");
        // Pull-to-refresh uses no header height and fixed content. Load-more is off for the USER
        // role, and so is the load listener below.
        refreshLayout.setIsCanSecondFloor(false);
        refreshLayout.setRefreshEnable(canRefresh());
        refreshLayout.setRefreshHeight(0);
        refreshLayout.setRefreshFixedContent(true);
        refreshLayout.setLoadEnable(drawParams.mRole != DPRole.USER);
        // An empty refresh view is installed when refresh is allowed, and on page types 19 and 20,
        // where a pull loads earlier mix items through loadMixPrevious.
        if (canRefresh() || pageType == 19 || pageType == 20) {
            DPEmptyRefreshView emptyRefreshView = new DPEmptyRefreshView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
            // The host's top offset moves the refresh view below any bar the host places above the
            // feed.
            if (fragmentCallback != null) {
                emptyRefreshView.setTopOffset(fragmentCallback.getTopOffset());
            }
            refreshLayout.setRefreshView(emptyRefreshView);
        }
        if (drawParams.mRole != DPRole.USER) {
            refreshLayout.setOnLoadListener(new DPRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Pulling up loads the next page, or the next mix items on page types 19 and
                    // 20.
                    if (pageType != 19 && pageType != 20) {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMore(false);
                    } else {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMixMore();
                    }
                }
            });
        }
        if (canRefresh() || pageType == 19 || pageType == 20) {
            refreshLayout.setOnRefreshListener(new DPRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (pageType == 19 || pageType == 20) {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMixPrevious();
                    } else {
                        // Without a network the pull ends at once: a retry toast is shown,
                        // refreshing stops, and the host callback is told the refresh finished,
                        // with no request made.
                        if (!NetworkUtils.isActive(InnerManager.getContext())) {
                            ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_refresh_error_retry, "string", "ttdp_str_refresh_error_retry")));
                            refreshLayout.setRefreshing(false);
                            if (DrawFragment.this.fragmentCallback != null) {
                                DrawFragment.this.fragmentCallback.onRefreshFinish();
                            }
                            return;
                        }
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
                        // Only a refresh actually sent is logged.
                        drawTracker.logRefresh(pageType);
                    }
                }
            });
        }
        if (drawParams.mRole != DPRole.USER) {
            // These slide callbacks only show toasts or mark the current cell; the loading itself
            // is done by the load and refresh listeners above.
            refreshLayout.setSlideListener(new DPRefreshLayout2.SlideListener() {
                @Override
                public void onRefresh() {
                    // At index 0 with items loaded, page types 2 and 16 toast no-more-data and 19
                    // and 20 toast no-more-mix-data. Other types show nothing.
                    if (pageType != 2 && pageType != 16) {
                        if ((pageType == 19 || pageType == 20) && drawAdapter != null && drawAdapter.getCount() > 0 && currentPosition == 0) {
                            showDrawToast(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_mix_data_tip, "string", "ttdp_no_more_mix_data_tip")));
                        }
                    } else if (drawAdapter != null && drawAdapter.getCount() > 0 && currentPosition == 0) {
                        showDrawToast(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_data_tip, "string", "ttdp_no_more_data_tip")));
                    }
                }

                @Override
                public void onLoadMore() {
                    if (presenter == null) {
                        return;
                    }

                    boolean lastVideo = false;
                    // With 10 items, lastVideo is true only at index 9.
                    if (drawAdapter != null && drawAdapter.getCount() > 0 && currentPosition + 1 == drawAdapter.getCount()) {
                        lastVideo = true;
                    }

                    if (pageType != 2 && pageType != 16) {
                        // On page type 15 with nothing more to load, the current cell is told to
                        // ignore being last, and the attempt is logged with the host's channel
                        // name.
                        if (pageType == 15) {
                            if (!((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).hasMore()) {
                                BaseDrawHolder<?> currentHolder = findHolder(currentPosition);
                                if (currentHolder != null) {
                                    currentHolder.setIgnoreLast(true);
                                }
                                if (sceneKey != null) {
                                    drawTracker.logLoadMore(pageType, fragmentCallback.getChannelName(), getCurrentFeed());
                                }
                            }
                        } else if ((pageType == 20 || pageType == 19)
                                && !((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).hasMixMore()
                                && lastVideo) {
                            showDrawToast(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_mix_data_tip, "string", "ttdp_no_more_mix_data_tip")));
                        }
                    } else if (!((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).hasMore()
                            && lastVideo) {
                        showDrawToast(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_data_tip, "string", "ttdp_no_more_data_tip")));
                    }
                }
            });
        }
        // The loading layout starts visible. The first frame, a LoadingEvent or the adapter
        // observer hides it.
        loadingLayout = (DPDmtLoadingLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_loading_layout, "id", "ttdp_loading_layout")), DPDmtLoadingLayout.class, "com.byted.dpsdksp");
        loadingLayout.setVisibility(View.VISIBLE);
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_error_view, "id", "ttdp_draw_error_view")), DPErrorView.class, "com.byted.dpsdksp");
        // Retry does nothing for the USER role. With a network it calls errorView.show(false) and
        // reloads (a mix load on 19 and 20); without one it only toasts.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawParams.mRole == DPRole.USER) {
                    return;
                }

                if (NetworkUtils.isActive(InnerManager.getContext())) {
                    errorView.show(false);
                    if (pageType != 19 && pageType != 20) {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
                    } else {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMix();
                    }
                } else {
                    ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_network_tip, "string", "ttdp_str_no_network_tip")));
                }
            }
        });
        // Page type 100 uses the ttdp_str_live_error text.
        if (pageType == 100) {
            errorView.setTipText(ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_live_error, "string", "ttdp_str_live_error")));
        }
        // The adapter gets the same page type, scene, category and ad configs the presenter got,
        // and its callback below ties it back to this fragment.
        drawAdapter = new DrawAdapter(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), requestParams != null ? requestParams.commonParams : null);
        drawAdapter.setPageType(pageType);
        drawAdapter.setFeedPriority(feedPriority);
        drawAdapter.setGroupType(groupType);
        drawAdapter.setScene(sceneName);
        drawAdapter.setCategory(sceneKey);
        drawAdapter
                .setAdConfigs(feedAdRequest, smallAdRequest, sideAdRequest, sideAdRequest2);
        drawAdapter.setWidgetParams(drawParams);
        drawAdapter.setCallback(new DrawAdapter.AdapterCallback() {
            // Marks the page ready, which stops message 100 from swapping in cache, and hides the
            // loading layout. On index 0 it may show the one-time swipe guide; then it counts the
            // video and checks the like and follow guides.
            @Override
            public void onFirstFrame() {
                pageReady = true;
                loadingLayout.setVisibility(View.INVISIBLE);
                // This local shadows the currentPosition field. It stays -1 without a pager, which
                // recordWatchedVideo and checkGuides treat as nothing to do.
                int currentPosition = -1;
                if (viewPager != null) {
                    currentPosition = viewPager.getCurrentItem();
                    if (currentPosition == 0) {
                        // When the fragment is not added, the whole callback stops here, so there
                        // is no guide and no watch count.
                        if (!isFragmentAdded()) {
                            return;
                        }
                        // The swipe guide needs no earlier record in GuideStore, the params'
                        // show-guide flag and the NONE role. It is created once per fragment.
                        if (!GuideStore.getInstance().isDrawGuideShown() && drawParams.mIsShowGuide && drawParams.mRole == DPRole.NONE) {
                            // Any throw while building the guide is swallowed, and the callback
                            // goes on to the watch count.
                            try {
                                if (guideView == null) {
                                    guideView = new DPDrawGuideView(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"));
                                    guideView.setListener(new DPDrawGuideView.GuideListener() {
                                        @Override
                                        public void onGuideEnd() {
                                            if (hasLuckTip) {
                                                ToastHelper.show(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_red_first_tip, "string", "ttdp_red_first_tip")));
                                            }
                                        }
                                    });
                                    guideView.show(true, (ViewGroup) ZeusTransformUtils.preCheckCast(rootView, ViewGroup.class, "com.byted.dpsdksp"));
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }

                // Guides are counted only where GuideStore allows them for this page type and for
                // the NONE role.
                if (!GuideStore.isGuideDisabled(pageType) && drawParams.mRole == DPRole.NONE) {
                    recordWatchedVideo(currentPosition);
                    checkGuides(currentPosition);
                }
            }

            // Opens a DrawCommentFragment in the comment frame. Its attach and detach callbacks
            // keep commentFragment set only while it is shown, which blocks auto-advance and back
            // press.
            @Override
            public void onCommentClick(View v, FeedItem item) {
                DrawCommentFragment fragment = DrawCommentFragment.newInstance(isSupportFragment(), item.getCommentCount(), item.getCommentInfo(), item.getGroupId(), sceneKey, requestParams != null ? requestParams.commonParams : null);
                fragment.setFeedItem(item).setPosition(pageType).setSource(sceneKey).setLogExtra(sceneName).setItemIndex(groupType).setDrawParams(drawParams).setFragmentListener(new DrawCommentFragment.FragmentStateListener() {
                    @Override
                    public void onFragmentAttached(BaseFragment fragment) {
                        if (ZeusTransformUtils.instanceOf(fragment, DrawCommentFragment.class)) {
                            commentFragment = (DrawCommentFragment) ZeusTransformUtils.preCheckCast(fragment, DrawCommentFragment.class, "com.byted.dpsdksp");
                        }
                        // The open time is taken on attach, so the logged duration covers only the
                        // time the comment fragment was attached.
                        commentOpenTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onFragmentDetached(BaseFragment fragment) {
                        if (ZeusTransformUtils.instanceOf(fragment, DrawCommentFragment.class)) {
                            if (commentFragment != null) {
                                commentFragment = null;
                            }
                        }
                        // The detach logs the comment duration for the item whose button was
                        // pressed.
                        drawTracker.logCommentDuration(item, pageType, groupType, System.currentTimeMillis() - commentOpenTime);
                    }
                }).setCommentCountListener(new DrawCommentFragment.CommentCountListener() {
                    @Override
                    public void onCommentAdded() {
                        // Counts change locally by one per added or deleted comment. Only the
                        // selected cell redraws, and only when it shows this same item object.
                        item.setCommentCount(item.getCommentCount() + 1);
                        showCommentCount(item);
                    }

                    @Override
                    public void onCommentDeleted() {
                        item.setCommentCount(item.getCommentCount() - 1);
                        showCommentCount(item);
                    }
                });
                // Support and framework fragments use different managers. Framework child fragment
                // managers exist only from API 17, so older versions use the activity-level
                // manager. commitAllowingStateLoss lets the commit run after state is saved, and
                // the fixed tag means a new comment fragment replaces any earlier one in that
                // frame.
                if (isSupportFragment()) {
                    if (supportFragment != null) {
                        supportFragment.getChildFragmentManager().beginTransaction().replace(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_frame, "id", "ttdp_draw_comment_frame"), fragment.getFragment(), "dp_draw_comment_tag").commitAllowingStateLoss();
                    }
                } else {
                    if (frameworkFragment != null) {
                        if (Build.VERSION.SDK_INT >= 17) {
                            frameworkFragment.getChildFragmentManager().beginTransaction().replace(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_frame, "id", "ttdp_draw_comment_frame"), fragment.getFragment2(), "dp_draw_comment_tag").commitAllowingStateLoss();
                        } else {
                            frameworkFragment.getFragmentManager().beginTransaction().replace(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_frame, "id", "ttdp_draw_comment_frame"), fragment.getFragment2(), "dp_draw_comment_tag").commitAllowingStateLoss();
                        }
                    }
                }
            }

            // Shows the more menu for the NONE role only, and never twice at once. Each menu item
            // runs one action and most log a click.
            @Override
            public void onMoreClick(View v, FeedItem item) {
                if (drawParams.mRole != DPRole.NONE) {
                    ToastHelper.show(getHostActivity(), "当前状态点击无效");
                    return;
                }
                if (moreDialog != null && moreDialog.isShowing()) {
                    return;
                }
                // A new dialog is built each time, so its listener captures the item of this
                // click.
                moreDialog = MoreDialog.create(getHostActivity());
                moreDialog.setListener(new MoreDialog.MoreDialogListener() {
                    @Override
                    public void onItemClick(String type) {
                        switch (type) {
                            case "me":
                                drawTracker.logClick("click_my_button", item, pageType, groupType);
                                // Opens the user's home page with the request's common params and
                                // the widget params.
                                DPHomePageActivity.start(requestParams == null ? null : requestParams.commonParams, drawParams != null ? drawParams : null);
                                break;
                            // This path only stores the report result; onFragmentResume shows the
                            // toast when the fragment comes back. The host listener gets both
                            // report callbacks at once.
                            case "report":
                                // The report position is the pager's index and the feed is taken
                                // at currentPosition, or null when that cell is not a FeedItem.
                                DPReportActivity.start(ReportBuilder.create()
                                                .setTopPadding(drawParams.mReportTopPadding)
                                                .setPosition(viewPager.getCurrentItem())
                                                .setCategory(sceneKey)
                                                .setFeed(drawAdapter != null && ZeusTransformUtils.instanceOf(drawAdapter.getItemData(currentPosition), FeedItem.class) ? (FeedItem) ZeusTransformUtils.preCheckCast(drawAdapter.getItemData(currentPosition), FeedItem.class, "com.byted.dpsdksp") : null)
                                                .setListener(new ReportBuilder.ReportListener() {
                                                    @Override
                                                    public void onReportResult(boolean success, Map<String, Object> params) {
                                                        Map map = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "com.byted.dpsdksp");
                                                        reportPending = true;
                                                        reportSuccess = success;
                                                        if (drawParams.mListener != null) {
                                                            drawParams.mListener.onDPReportResult(success);
                                                            drawParams.mListener.onDPReportResult(success, map);
                                                        }
                                                    }

                                                    @Override
                                                    public void onOpen(BaseFragment fragment) {

                                                    }

                                                    @Override
                                                    public void onClose(BaseFragment fragment) {

                                                    }
                                                })

                                );
                                drawTracker.logClick("click_report", item, pageType, groupType);
                                break;
                            case "dislike":
                                // The no-network toast does not end the case: the item is still
                                // removed and the request still sent.
                                if (!NetworkUtils.isActive(InnerManager.getContext())) {
                                    ToastHelper.show(getHostActivity() == null ? InnerManager.getContext() : getHostActivity(), InnerManager.getContext().getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_no_network_tip, "string", "ttdp_report_no_network_tip")));
                                }

                                Object object = drawAdapter.getItemData(viewPager.getCurrentItem());
                                if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                                    FeedItem data = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                                    // Ads open the ad's own dislike panel. Videos and live items
                                    // leave the list at once, are dropped from DrawCacheManager
                                    // while in offline mode, and the server is told, with both
                                    // answers ignored.
                                    if (data.isAd()) {
                                        showAdDislike();
                                    } else if (data.isVideo() || data.isLive()) {
                                        removeCurrentItem();
                                        ToastHelper.show(getHostActivity() == null ? InnerManager.getContext() : getHostActivity(), InnerManager.getContext().getString(ZeusTransformUtils.mapRes(R.string.ttdp_dislike_video, "string", "ttdp_dislike_video")));
                                        drawTracker.logDislike(data, pageType, groupType);
                                        if (offlineMode) {
                                            DrawCacheManager.getInstance().remove(data);
                                        }
                                        // The dislike carries the category, title and item id; a
                                        // failed request changes nothing on screen.
                                        DislikeApi.postDislike(sceneKey, data.getTitle(), String.valueOf(data.getItemId()), null, new ResponseCallback<ApiResult<Object>>() {
                                            @Override
                                            public void onError(int code, String message, ApiResult<Object> response) {

                                            }

                                            @Override
                                            public void onSuccess(ApiResult<Object> response) {
                                            }
                                        });
                                    }
                                } else if (ZeusTransformUtils.instanceOf(object, DrawAdItemPlaceholder.class) || ZeusTransformUtils.instanceOf(object, DrawNativeAdPlaceholder.class)) {
                                    showAdDislike();
                                }
                                break;
                            case "copy_link":
                                // The share URL is sent to LinkCopier. An empty share URL returns
                                // from onItemClick before the click is logged, and any throw is
                                // swallowed.
                                try {
                                    Object o = drawAdapter.getItemData(viewPager.getCurrentItem());
                                    if (ZeusTransformUtils.instanceOf(o, FeedItem.class)) {
                                        String url = ((FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp")).getShareUrl();
                                        if (TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        LinkCopier.request(url, new Callback<ChannelData>() {
                                            @Override
                                            public void onError(int code, String message, ChannelData data) {

                                            }

                                            @Override
                                            public void onSuccess(ChannelData data) {
                                                List<ChannelData.ChannelItem> channelList;
                                                ChannelData.ChannelItem channelItem;
                                                String link;
                                                // Any missing level (no data, no items, an empty
                                                // list or a null first item) leaves link null, so
                                                // nothing is copied and no toast is shown.
                                                if (data != null && (channelList = data.getItems()) != null && !channelList.isEmpty()
                                                        && (channelItem = (ChannelData.ChannelItem) ZeusTransformUtils.preCheckCast(channelList.get(0), ChannelData.ChannelItem.class, "com.byted.dpsdksp")) != null) {
                                                    link = channelItem.getUrl();
                                                } else {
                                                    link = null;
                                                }
                                                // On success the first channel item's URL is copied
                                                // to the clipboard and a success toast is shown.
                                                if (!TextUtils.isEmpty(link)) {
                                                    ClipboardUtils.copy(InnerManager.getContext(), link);
                                                    Context context = InnerManager.getContext();
                                                    ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(context, "com.byted.dpsdksp")
                                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_copy_success, "string", "ttdp_str_copy_success")));
                                                }
                                            }
                                        });
                                    }
                                } catch (Throwable ignored) {
                                }
                                drawTracker.logClick("click_copy_link", item, pageType, groupType);
                                break;
                            case "share":
                                // The host builds the share from the group id, title, author name
                                // (null without an author), cover list and publish time. Nothing
                                // is sent when the host set no listener.
                                if (item != null && drawParams != null && drawParams.mListener != null) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("group_id", item.getGroupId());
                                    params.put("title", item.getTitle());
                                    params.put("author_name", item.getAuthor() != null ? item.getAuthor().getName() : null);
                                    params.put("cover_list", item.getCoverList());
                                    params.put("publish_time", item.getPublishTime());
                                    drawParams.mListener.onDPClickShare(params);
                                }
                                break;
                            case "privacy_setting":
                                drawTracker.logClick("click_privacy_setting", item, pageType, groupType);
                                // The current mode is recorded before settings open, so
                                // onUserVisible can refresh if it changes there.
                                cacheMode = DPSettings.getInstance().getRecommendMode();
                                DPPrivacySettingActivity.start(DrawFragment.this.sceneKey, DrawFragment.this.sceneName);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Report and dislike show only when there is an item. The home-page entry is
                // hidden on page types 2, 16, 19 and 20, and when the params hide follow.
                moreDialog.setShowReport(item != null);
                moreDialog.setShowPrivacy(pageType != 2);
                moreDialog.setShowDislike(item != null);
                moreDialog.setShowMe(pageType != 16 && pageType != 2 && !drawParams.mIsHideFollow && pageType != 19 && pageType != 20);
                moreDialog.setShowPrivacy(pageType != 2 && pageType != 15 && pageType != 16 && pageType != 19 && pageType != 20);
                // The feed's menu has no download and no author block (the author page has those).
                moreDialog.setShowDownload(false);
                // Block and unblock are hidden with download, as the comment above says.
                moreDialog.setShowBlock(false);
                moreDialog.setShowUnblock(false);
                moreDialog.show();
                // The menu opening itself is logged apart from the item clicks.
                drawTracker.logMoreClick(item, pageType, groupType);
            }

            // Replaces the guide data on the first loaded item whose current guide data has the
            // same non-empty id, then stops. Any error is swallowed.
            @Override
            public void onGuideDataUpdate(GuideData data) {
                try {
                    if (data != null && drawAdapter != null) {
                        int count = drawAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            Object object = drawAdapter.getItemData(i);
                            if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                                FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                                GuideData guideData = feedItem.getGuideData();
                                if (guideData != null && !TextUtils.isEmpty(data.getId()) && data.getId().equals(guideData.getId())) {
                                    feedItem.setGuideData(data);
                                    return;
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            // Auto-advances to the next cell unless something is on top (comment, report, menu, a
            // dislike lock or the episode dialog) or the role is USER.
            @Override
            public void onPlayComplete(boolean enable) {
                if (commentFragment != null) {
                    return;
                }
                if (reportProxy != null && reportOpened) {
                    return;
                }
                if (moreDialog != null && moreDialog.isShowing()) {
                    return;
                }
                if (interactionLocked) {
                    return;
                }
                // Mix pages use their own autoplay setting. With enable false and autoplay off the
                // cell stays; with enable true it advances even when autoplay is off.
                boolean canSwipe = pageType == 20 || pageType == 19 ? DPSettings.getInstance().isMixAutoPlayNext() : DPSettings.getInstance().isAutoPlayNext();
                if (!enable && !canSwipe) {
                    return;
                }
                if (drawParams.mRole == DPRole.USER) {
                    return;
                }
                if (episodeDialog != null && episodeDialog.isShowing()) {
                    return;
                }
                if (viewPager != null) {
                    viewPager.scrollToNext(true);
                }
            }

            @Override
            public int getCurrentPosition() {
                return currentPosition;
            }

            @Override
            public DrawAdHelper getAdHelper() {
                return drawAdHelper;
            }

            // Prefers the host activity as context and falls back to the fragment's context.
            @Override
            public Context getContext() {
                return getHostActivity() == null ? ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp") : getHostActivity();
            }

            // The adapter can lock interaction itself; the same flag then blocks auto-advance.
            @Override
            public void setInteractionLocked(boolean lock) {
                interactionLocked = lock;
            }

            // Reports first-frame latency once per fragment, and only when index 0 renders while
            // pageStartTime is set. For example, onShow at 1000 ms and a first render at 1850 ms
            // report 850.
            @Override
            public void onFirstRender(Object item) {
                if (firstRenderDone) {
                    return;
                }
                if (viewPager.getCurrentItem() == 0 && pageStartTime > 0) {
                    long duration = System.currentTimeMillis() - pageStartTime;
                    String source;
                    if (ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
                        source = getVideoSource((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp"));
                    } else {
                        source = "other";
                    }
                    // renderTag is sent only for a cache_video source; any other source sends the
                    // literal string "null".
                    String renderTag = "cache_video".equals(source) ? getRenderTag() : "null";
                    VideoEventReporter.reportVideoPlayFirstDraw(item, sceneKey, sceneName, duration, pageType, groupType, source, renderTag, requestParams != null ? requestParams.commonParams : null);
                }
                // Both fields are reset even when nothing was reported, so a later render at index
                // 0 does not report either.
                pageStartTime = -1;
                firstRenderDone = true;
            }

            // Checks a fixed order where the first match wins: non-video, the item's own outside
            // flag, cacheList membership, identity with the preloaded feed, the entry lists (awake
            // or request), and otherwise online.
            @Override
            public String getVideoSource(FeedItem item) {
                List<FeedItem> requestList;
                if (requestParams != null) {
                    requestList = requestParams.feedList;
                } else {
                    requestList = new ArrayList<>();
                }
                String source;
                if (!item.isVideo()) {
                    source = "other";
                } else {
                    if (item.isOutside()) {
                        source = "outside_video";
                    } else {
                        // contains uses FeedItem equality, while the preload check below compares
                        // the object itself.
                        if (cacheList.contains(item)) {
                            source = "cache_video";
                        } else {
                            if (preloadVideo == item) {
                                source = "preload_video";
                            } else {
                                if ((awakeList != null && awakeList.contains(item)) || (requestList != null && requestList.contains(item))) {
                                    source = "outside_video";
                                } else {
                                    source = "online_video";
                                }
                            }
                        }
                    }
                }
                return source;
            }

            @Override
            public String getRenderTag() {
                return renderTag;
            }

            @Override
            public int getMixProgress() {
                return mixProgress;
            }

            @Override
            public long getTargetGroupId() {
                return targetGroupId;
            }

            // Outside mix pages, a cell with mix info starts DPDrawPlayActivity for that mix with
            // its id, title and total. On mix pages the episode dialog opens instead.
            @Override
            public void onMixClick(View view, final FeedItem item) {
                List<Object> objects = drawAdapter.getData();
                if (objects != null) {
                    objects.indexOf(item);
                }

                // A main-feed cell opens its mix's page; a mix page shows its episodes.
                if (pageType != 19 && pageType != 20 && item.getMixInfo() != null) {
                    DPDrawPlayActivity.startFromMix(item.getMixInfo().getId(), item.getMixInfo().getTitle(), item.getMixInfo().getTotal(), drawParams);
                    return;
                }
                showMixDialog();
            }
        });
        // The observer is registered before the pager gets the adapter, so it already sees the
        // first data added in loadData.
        drawAdapter.registerDataSetObserver(adapterObserver);
        viewPager = (VerticalViewPager) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_pager, "id", "ttdp_draw_pager")), VerticalViewPager.class, "com.byted.dpsdksp");
        viewPager.setAdapter(drawAdapter);
        // One page is kept on each side, so findHolder can only find the current cell and its two
        // neighbours.
        viewPager.setOffscreenPageLimit(1);
        // Fling and scroll thresholds come from settings. The USER role cannot scroll at all,
        // since its position follows the host's data.
        viewPager.setMinFlingDistance(DPSettings.getInstance().getMinFlingDistance());
        viewPager.setMinFlingVelocity(DPSettings.getInstance().getMinFlingVelocity());
        viewPager.setMinScrollDistance(DPSettings.getInstance().getMinScrollDistance());
        viewPager.setCanScroll(drawParams.mRole != DPRole.USER);
        viewPager.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            // firstPending routes the first settled onPageScrolled into onPageSelected once, so
            // the opening page gets the same handling as a swipe. lastPosition gives the swipe
            // direction used for preloading.
            private boolean firstPending = true;
            private int lastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstPending && positionOffset == 0 && positionOffsetPixels == 0) {
                    onPageSelected(position);
                    firstPending = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
                if (drawAdHelper != null) {
                    drawAdHelper.onPageSelected(position);
                }
                // Loads more when within two items of the end: with 10 items, indices 8 and 9
                // trigger it. After the first page it also triggers while still waiting for a
                // network, until the first network result arrives.
                if (drawParams.mRole != DPRole.USER && (position >= drawAdapter.getCount() - 2 || (!firstPending && waitingNetwork && !loadedMore))) {
                    if (pageType != 19 && pageType != 20) {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMore(true);
                    } else {
                        ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMixMore();
                    }
                }

                // Preloads one item past the new index in the swipe direction. From 3 to 4 it
                // preloads 5, from 4 to 3 it preloads 2, and the first selection (lastPosition -1)
                // preloads index 1.
                int direction = -1;
                if (position > lastPosition) {
                    direction = position + 1;
                } else if (position < lastPosition) {
                    direction = position - 1;
                }
                // Indices outside the list and ads are skipped; video items go to VodPreloader
                // with the fixed argument 819200.
                if (direction > -1 && direction < drawAdapter.getCount()) {
                    Object obj = drawAdapter.getItemData(direction);
                    if (ZeusTransformUtils.instanceOf(obj, FeedItem.class)) {
                        FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class, "com.byted.dpsdksp");
                        if (!item.isAd()) {
                            VodPreloader.preload(item, 819200L);
                        }
                    }
                }
                lastPosition = position;

                // 滚动到下一个视频回调
                if (drawParams != null && drawParams.mListener != null) {
                    // Both onDPPageChange overloads are called. The map carries group_id and extra
                    // only for FeedItem cells, and a throw from the host is logged, not passed on.
                    try {
                        // Parameter 1 - position : 当前 item 在数据列表中的下标位置
                        drawParams.mListener.onDPPageChange(position);

                        // Parameter 1 - position : 当前 item 在数据列表中的下标位置
                        // Parameter 2 - data : 当前 item 数据中的额外字段
                        Map<String, Object> data = new HashMap<>();
                        Object object = drawAdapter.getItemData(position);
                        if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                            data.put("group_id", ((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).getGroupId());
                            data.put("extra", ((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).getExtra());
                        }
                        drawParams.mListener.onDPPageChange(position, data);
                        LG.d("DPDrawFragment", "onDPPageChange: " + position + ", map = " + data.toString());
                    } catch (Throwable ex) {
                        LG.e("DPDrawFragment", "error occurred: IDPDrawListener.onDPPageChange()", ex);
                    }
                }

                // The debug overlay is updated after every selection.
                updateIndexView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Image loading is paused while the pager moves and resumed when it settles.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ImageLoadController.resume(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"));
                } else {
                    ImageLoadController.pause(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"));
                }
            }
        });
    }

    /**
     * The cell showing the item shows its comment count anew.
     */
    private void showCommentCount(FeedItem item) {
        // The holder is looked up by currentPosition, so a cell scrolled away is not updated.
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (ZeusTransformUtils.instanceOf(holder, InterstitialPage.class)
                && ((InterstitialPage) ZeusTransformUtils.preCheckCast(holder, InterstitialPage.class, "com.byted.dpsdksp")).getFeed() == item) {
            ((InterstitialPage) ZeusTransformUtils.preCheckCast(holder, InterstitialPage.class, "com.byted.dpsdksp")).showCommentCount();
        }
    }

    /**
     * Only page types 19 and 20 open the episode dialog, and never a second copy at once.
     */
    private void showMixDialog() {
        if (pageType != 19 && pageType != 20) {
            return;
        }
        if (episodeDialog != null && episodeDialog.isShowing()) {
            return;
        }
        episodeDialog = new DrawMixDialog(getHostActivity());
        // The dialog lists the adapter's current data and highlights the pager index; choosing an
        // item moves the pager there.
        List<Object> objects = drawAdapter.getData();
        episodeDialog.setItems(objects);
        episodeDialog.setSelectedPosition(viewPager.getCurrentItem());
        episodeDialog.setListener(new DrawMixDialog.Listener() {
            @Override
            public void onLoadMore() {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMixMore();
            }

            @Override
            public void onRefresh() {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMixPrevious();
            }

            @Override
            public void onItemSelected(int currentPosition) {
                viewPager.setCurrentItem(currentPosition);
            }
        });
        // The count and title come from the host fields; refresh and load are enabled by what the
        // presenter still has before and after.
        episodeDialog.setEpisodeCount(hostVideoIndex);
        episodeDialog.setTitle(hostSource);
        episodeDialog.setRefreshEnabled(((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).hasMixPrevious());
        episodeDialog.setLoadEnabled(((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).hasMixMore());
        episodeDialog.show();
    }

    /**
     * Pull-to-refresh needs the params' refresh flag, a page type other than 2, 16, 17 or 100, and
     * a role other than USER.
     */
    private boolean canRefresh() {
        boolean fixedPage = pageType == 2 || pageType == 16 || pageType == 17 || pageType == 100;
        return drawParams.mEnableRefresh && !fixedPage && drawParams.mRole != DPRole.USER;
    }

    /**
     * notifyItemRemoved reads the item before it is gone, so it must run first.
     */
    private void removeCurrentItem() {
        int position = viewPager.getCurrentItem();
        notifyItemRemoved(position);

        // A lone item is removed in place. Otherwise the pager moves to a neighbour first: back
        // one from the last index, else forward one. With 5 items, index 4 moves to 3 and index 2
        // moves to 3; the old index is removed afterwards.
        if (drawAdapter.getCount() == 1) {
            drawAdapter.removeItem(position);
            return;
        }
        if (position == drawAdapter.getCount() - 1) {
            viewPager.setCurrentItem(position - 1);
        } else {
            viewPager.setCurrentItem(position + 1);
        }
        drawAdapter.removeItem(position);
    }

    /**
     * Leaves a single-item list alone. Otherwise it applies the adapter's pending refresh and
     * reselects the pager index, clamped to the new end: index 5 with 4 items left reselects 3.
     */
    private void applyAdRefresh() {
        int position = viewPager.getCurrentItem();
        if (drawAdapter.getCount() == 1) {
            return;
        }
        drawAdapter.applyPendingRefresh();
        if (position > drawAdapter.getCount() - 1) {
            position = drawAdapter.getCount() - 1;
        }
        onPageChanged(position);
    }

    /**
     * 移除的视频属于外部传入数据时，通知替换为其后的下一个视频
     */
    private void notifyItemRemoved(int position) {
        // Taken lazily from the request as the same list object, and kept after that.
        if (initialList == null) {
            initialList = requestParams == null ? null : requestParams.feedList;
        }

        Object obj = drawAdapter.getItemData(position);
        // Only a FeedItem removed from a non-empty passed-in list can post an event; ads and
        // placeholders never do.
        if (ZeusTransformUtils.instanceOf(obj, FeedItem.class) && initialList != null && !initialList.isEmpty()) {
            FeedItem removed = (FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class, "com.byted.dpsdksp");
            boolean inInitialList = false;
            for (Object object : initialList) {
                FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                if (item != null && item.getGroupId() == removed.getGroupId()) {
                    inInitialList = true;
                    break;
                }
            }

            // The replacement is the next non-ad FeedItem after the removed one. It becomes null
            // when that item is itself already passed-in. A new replacement is appended to
            // initialList, so removing it later posts an event too. Example: passed-in [A] and
            // list [A, ad, B]; removing A posts next B, and initialList becomes [A, B].
            if (inInitialList) {
                ItemSwapEvent event = new ItemSwapEvent();
                event.setRemovedFeed(removed);
                List<Object> objects = drawAdapter.getData();

                FeedItem feedId = null;
                for (int i = position + 1; i < objects.size(); i++) {
                    Object object = objects.get(i);
                    if (ZeusTransformUtils.instanceOf(object, FeedItem.class)
                            && !((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).isAd()) {
                        feedId = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                        break;
                    }
                }

                if (feedId != null) {
                    for (Object object : initialList) {
                        FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                        if (item != null && item.getGroupId() == feedId.getGroupId()) {
                            feedId = null;
                            break;
                        }
                    }
                }

                if (feedId != null) {
                    initialList.add(feedId);
                }
                event.setNextFeed(feedId);
                EventBus.getInstance().post(event);
            }
        }
    }

    /**
     * Finds the attached cell at the pager index and opens its activity-level dislike panel.
     * interactionLocked keeps auto-advance off while the panel is up, and a dislike action removes
     * the cell.
     */
    private void showAdDislike() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            Object tag = childView.getTag();
            BaseDrawHolder holder;
            if (ZeusTransformUtils.instanceOf(tag, BaseDrawHolder.class)) {
                holder = (BaseDrawHolder) ZeusTransformUtils.preCheckCast(tag, BaseDrawHolder.class, "com.byted.dpsdksp");
                if (viewPager.getCurrentItem() == holder.getPosition() && getHostActivity() != null) {
                    // Nothing opens without a host activity, since the panel attaches to it.
                    holder.attachToActivity(getHostActivity(), new AdModel.ActivityParams() {
                        @Override
                        public void onShow() {
                            interactionLocked = true;
                        }

                        @Override
                        public void onAction(int code, String codeMsg) {
                            // 用户不喜欢、跳过、不感兴趣
                            interactionLocked = false;
                            removeCurrentItem();
                        }

                        @Override
                        public void onCancel() {
                            // 取消
                            interactionLocked = false;
                        }

                        @Override
                        public void onDismiss() {
                            interactionLocked = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * The overlay is only created when the root view is a ViewGroup.
     */
    private void initIndexView() {
        if (ZeusTransformUtils.instanceOf(rootView, ViewGroup.class)) {
            this.pageIndexText = IndexViewFactory.create((ViewGroup) ZeusTransformUtils.preCheckCast(rootView, ViewGroup.class, "com.byted.dpsdksp"));
        }
    }

    /**
     * Writes "index/count" with a 0-based index (for example 2/10), then the current item's
     * content type, which interstitials it carries and where it came from. Any exception is
     * swallowed.
     */
    private void updateIndexView() {
        try {
            if (pageIndexText != null) {
                String pageIndex = currentPosition + "/" + drawAdapter.getCount();
                pageIndexText.setText(pageIndex);
                Object item = drawAdapter.getItemData(currentPosition);
                if (ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
                    FeedItem data = (FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp");
                    pageIndexText.append("\n");
                    pageIndexText.append("cellType=" + data.getContentType());
                    FeedItem sImg = data.getHalfInterstitial();
                    FeedItem fImg = data.getFullInterstitial();
                    FeedItem sImgSmall = data.getSmallInterstitial();
                    pageIndexText.append("\n");
                    pageIndexText.append("半屏插屏：" + (sImg == null ? "无" : "有"));
                    pageIndexText.append("，全屏插屏：" + (fImg == null ? "无" : "有"));
                    pageIndexText.append("，小插屏：" + (sImgSmall == null ? "无" : "有"));
                    pageIndexText.append("\n");
                    // The source defaults to a network request; preloaded items take precedence
                    // over cached ones.
                    String source = "网络请求";
                    if (data.isFromPreload()) {
                        source = "预加载";
                    } else if (data.isFromCache()) {
                        source = "本地缓存";
                    }
                    pageIndexText.append("视频来源：" + source);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Without an activity it uses the app context's screen size. With one it reads the display's
     * real size.
     */
    private void initScreenSize() {
        if (getHostActivity() == null) {
            screenWidth = ScreenUtils.getScreenWidth(InnerManager.getContext());
            screenHeight = ScreenUtils.getScreenHeight(InnerManager.getContext());
        } else {
            Display display = getHostActivity().getWindowManager().getDefaultDisplay();
            int width;
            int height;
            // From API 17 getRealMetrics is used. Before that the getRawWidth and getRawHeight
            // methods are called by reflection, and if that throws, getWidth and getHeight are
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            } else {
                try {
                    Method mGetRawHeightMethod = Display.class.getMethod("getRawHeight");
                    Method mGetRawWidthMethod = Display.class.getMethod("getRawWidth");
                    width = (Integer) ZeusTransformUtils.preCheckCast(mGetRawWidthMethod.invoke(display), Integer.class, "com.byted.dpsdksp");
                    height = (Integer) ZeusTransformUtils.preCheckCast(mGetRawHeightMethod.invoke(display), Integer.class, "com.byted.dpsdksp");
                } catch (Exception e) {
                    width = display.getWidth();
                    height = display.getHeight();
                }
            }
            screenHeight = height;
            screenWidth = width;
        }
    }

    /**
     * 播放位置变化
     */
    private void onPageChanged(int position) {
        // A PageEvent is posted on every call, even when the gate below returns.
        EventBus.getInstance().post(new PageEvent());
        // Index 0 is held back before the fragment is shown and before any InterstitialPage was
        // selected; onUserVisible replays it.
        if (position == 0 && !visible && initialPage) {
            return;
        }

        // Once per fragment, for the NONE role outside offline mode, a video at index 0 arms
        // message 100 after the render-slow delay. A delay of 0 or less arms nothing.
        if (!firstPlayChecked && !offlineMode && drawAdapter != null && drawAdapter.getCount() > 0
                && position == 0 && drawParams.mRole == DPRole.NONE) {
            firstPlayChecked = true;
            Object o = drawAdapter.getItemData(0);
            if (ZeusTransformUtils.instanceOf(o, FeedItem.class)
                    && ((FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp")).isVideo()) {
                cacheVideo = (FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp");
                long delay = DPSettings.getInstance().getRenderSlowDelay();
                if (delay > 0) {
                    mainHandler.sendEmptyMessageDelayed(100, delay);
                }
            }
        }
        // The index is stored even when no cell is attached there, so later lookups use the new
        // position.
        currentPosition = position;
        // Only an attached cell is handed to the adapter, and selecting an InterstitialPage clears
        // initialPage.
        BaseDrawHolder<?> holder = findHolder(position);
        if (holder != null) {
            // A cell selected while the widget is paused waits for its resume to play.
            if (ZeusTransformUtils.instanceOf(holder, InterstitialPage.class) && !holder.isSelected()) {
                ((InterstitialPage) ZeusTransformUtils.preCheckCast(holder, InterstitialPage.class, "com.byted.dpsdksp")).setWidgetResumed(!widgetPaused);
            }
            if (drawAdapter != null) {
                drawAdapter.onPageSelected(position, holder, reportOpened);
            }
            if (ZeusTransformUtils.instanceOf(holder, InterstitialPage.class)) {
                initialPage = false;
            }
        }
        // The VideoStateManager message is sent for any FeedItem at the index, even when its cell
        // is not attached.
        if (drawAdapter != null) {
            Object object = drawAdapter.getItemData(position);
            if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                VideoStateManager.create().setFeed((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).send();
            }
        }
    }

    /**
     * 选中位置 viewHolder
     */
    private BaseDrawHolder<?> findHolder(int position) {
        // Scans the attached pager children by their BaseDrawHolder tag, and returns null when no
        // attached cell has that index.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            Object tag = childView.getTag();
            BaseDrawHolder<?> holder;
            if (ZeusTransformUtils.instanceOf(tag, BaseDrawHolder.class)) {
                holder = (BaseDrawHolder<?>) ZeusTransformUtils.preCheckCast(tag, BaseDrawHolder.class, "com.byted.dpsdksp");
                if (position == holder.getPosition()) {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first data source. USER replays pending sync data and returns; HOST loads its
     * group or refreshes; page type 15 loads nothing here because its first onShow refreshes. Mix
     * pages load the mix. Others replay pending entry data if any, else use passed-in feeds, a
     * preloaded feed or cached items, else refresh.
     */
    @Override
    public void loadData() {
        super.loadData();
        // The ShowEvent listener is registered here, after data setup began, and unregistered on
        // detach.
        EventBus.getInstance().register(reportListener);
        if (drawParams.mRole == DPRole.USER) {
            // The USER role returns before the network listener call at the end, so it skips that
            // first network check.
            if (!TextUtils.isEmpty(syncData)) {
                setSyncData(syncData, syncType, syncListener);
            }
            return;
        }

        int networkType = NetworkUtils.getNetworkType(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"));
        if (drawParams.mRole == DPRole.HOST) {
            // A group id of 0 or less falls back to a plain refresh.
            if (drawParams.mHostGroupId > 0) {
                loadHostGroup(drawParams.mHostGroupId);
            } else {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
            }
        } else if (pageType != 15) {
            if (pageType == 19 || pageType == 20) {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadMix();
                VideoEventReporter.reportEnterPage(sceneKey, feedPriority, sceneName, requestParams != null ? requestParams.commonParams : null);
            } else {
                // Entry data counts as pending when awakeData is set or either id differs from -1.
                boolean haveAwakeData = awakeData != null || awakeShareId != -1 || pushId != -1;
                if (!haveAwakeData) {
                    if (requestParams != null && requestParams.hasFeeds()) {
                        // The cache path runs first, and on a weak network it drops
                        // requestParams.feedList and shows cached items.
                        loadOfflineCache(false);

                        // Page types 3, 12 and 13 let the presenter take the passed-in feeds.
                        // Types 2 and 16 show them directly and jump to the requested index when
                        // it is in range, for example playPosition 4 of 6 items. Other types show
                        // them after the presenter's filter.
                        if (pageType == 3 || pageType == 12 || pageType == 13) {
                            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).loadWithFeeds(requestParams.feedList);
                        } else if (pageType == 2) {
                            drawAdapter.addData((List) requestParams.feedList);
                            int targetPosition = requestParams.playPosition;
                            if (targetPosition >= 0 && targetPosition < drawAdapter.getCount()) {
                                viewPager.jumpTo(targetPosition, false);
                            }
                        } else if (pageType == 16) {
                            drawAdapter.addData((List) requestParams.feedList);
                            int targetPosition = requestParams.tabPosition;
                            if (targetPosition >= 0 && targetPosition < drawAdapter.getCount()) {
                                viewPager.jumpTo(targetPosition, false);
                            }
                        } else {
                            drawAdapter.addData(((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).filterFeeds(requestParams.feedList));
                        }
                    } else if (pageType != 2) {
                        FeedItem feedItem = null;
                        boolean isLive = drawParams.mDrawContentType == 2;
                        // A preloaded feed is used only for non-live content with the NONE role,
                        // on page types other than 100 and 15.
                        if (!isLive && pageType != 100 && pageType != 15 && drawParams.mRole == DPRole.NONE) {
                            feedItem = DrawPreloadManager.getInstance().getPreloadFeed();
                        }

                        preloadVideo = feedItem;
                        // With a preloaded feed, the cache path adds it to the adapter whatever
                        // the network. Without one, a refresh starts only when no cached items
                        // were shown.
                        if (preloadVideo != null) {
                            loadOfflineCache(true);
                        } else {
                            // 无预加载缓存，直接走网络请求
                            if (!loadOfflineCache(false)) {
                                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
                            }
                        }
                    }
                } else {
                    // Each pending entry is replayed through its setter; awakeData is cleared
                    // here, while the stored ids stay.
                    long awakeShareId = this.awakeShareId;
                    if (awakeShareId > 0) {
                        setAwakeShareData(awakeShareId);
                    }

                    String awakeData = this.awakeData;
                    if (awakeData != null) {
                        setAwakeData(awakeData);
                        this.awakeData = null;
                    }

                    long pushId = this.pushId;
                    if (pushId > 0) {
                        setPushData(pushId);
                    }
                }
            }
        }

        // The same type is passed twice, so only the error view, the no-Wi-Fi toast and the
        // waiting flag are updated.
        networkListener.onNetworkChanged(networkType, networkType);
    }

    /**
     * A negative id only logs. Otherwise the offline and waiting flags and every queued handler
     * message are cleared before the presenter loads the group, so no earlier render-slow swap or
     * network toast follows.
     */
    private void loadHostGroup(long hostGroupId) {
        if (hostGroupId < 0) {
            LG.d("DPDrawFragment", "hostGroupId is null");
            return;
        }
        offlineMode = false;
        loadedMore = false;
        waitingNetwork = false;
        mainHandler.removeCallbacksAndMessages(null);
        try {
            if (presenter != null) {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refreshByGroupId(hostGroupId);
            }
        } catch (Throwable e) {
            LG.d("DPDrawFragment", "setAwakeData refresh error: ", e);
        }
    }

    /**
     * 无网络设置预加载数据，设置成功返回 true，请求网络返回 false
     */
    private boolean loadOfflineCache(boolean loadFromCache) {
        // Only the NONE role and page types other than 15 use the cache; both return false without
        // touching the adapter.
        if (drawParams.mRole != DPRole.NONE) {
            // 仅普通场景下预加载数据
            return false;
        }
        if (pageType == 15) {
            return false;
        }
        boolean noNetwork = false;
        List<Object> preLoadList = new ArrayList<>();
        // The preloaded feed, when asked for, always goes first, whatever the network.
        if (loadFromCache && preloadVideo != null) {
            preLoadList.add(0, preloadVideo);
        }

        // Cached items are used only on a network that is not strong and with a non-empty cache.
        // The request feeds are then dropped, and the fragment enters offline mode and waits for a
        // network.
        if (!NetworkUtils.isStrongNetwork(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp")) && !cacheList.isEmpty()) {
            for (FeedItem item : cacheList) {
                // The preloaded video tops the feed the cache was saved from: it shows once.
                if (!preLoadList.contains(preloadVideo) || item.getGroupId() != preloadVideo.getGroupId()) {
                    preLoadList.add(item);
                }
            }
            if (requestParams != null && requestParams.feedList != null) {
                requestParams.feedList = null;
            }
            offlineMode = true;
            waitingNetwork = true;
            renderTag = "disconnected";
            noNetwork = true;
        }

        // Example: a preloaded P (group 7) on a weak network with cache [A (7), B (8)] shows [P,
        // B] and returns true. On a strong network it shows [P] and returns false. An empty list
        // leaves the adapter as it is.
        if (!preLoadList.isEmpty() && drawAdapter != null) {
            drawAdapter.clear();
            drawAdapter.addData(preLoadList);
        }

        return noNetwork;
    }

    /**
     * Shows the result of a report started from the menu, once, after the report activity returns.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (reportPending) {
            if (reportSuccess) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_success_tip, "string", "ttdp_report_success_tip")));
            } else {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_fail_tip, "string", "ttdp_report_fail_tip")));
            }
            reportPending = false;
        }
    }

    /**
     * Starts the stay, first-render and tracker clocks, then logs the show. It also checks for
     * updates (NONE role outside page type 15), runs page type 15's first refresh, and reports the
     * entry with the first passed-in feed or null.
     */
    @Override
    public void onShow() {
        super.onShow();
        stayStartTime = System.currentTimeMillis();
        pageStartTime = System.currentTimeMillis();
        resumeTime = System.currentTimeMillis();
        // The show is logged only with a host callback, since the log takes its channel name.
        if (fragmentCallback != null && sceneKey != null) {
            drawTracker.logShow(pageType, fragmentCallback.getChannelName(), getCurrentFeed());
        }
        if (pageType != 15 && drawParams.mRole == DPRole.NONE) {
            UpdateChecker.getInstance().update();
        }

        if (firstResume && pageType == 15) {
            firstResume = false;
            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
        }

        FeedItem feedItem = requestParams != null && requestParams.hasFeeds() ? (FeedItem) ZeusTransformUtils.preCheckCast(requestParams.feedList.get(0), FeedItem.class, "com.byted.dpsdksp") : null;
        if (sceneKey != null) {
            VideoEventReporter.reportAppEvokeForItem(sceneKey, feedItem, pageType, sceneName, groupType, requestParams != null ? requestParams.commonParams : null);
        }

        // pauseForGuide keeps playback stopped under a follow guide that is still visible.
        // loadGuideState reloads the shown flags and watched ids from storage.
        if (drawParams.mRole == DPRole.NONE) {
            pauseForGuide();
            loadGuideState();
        }
    }

    /**
     * Reports two durations: logStay measured from resumeTime, and the stay report measured from
     * stayStartTime. stayStartTime is reset, so a second onHide without an onShow reports nothing.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (sceneKey != null) {
            drawTracker.logStay(pageType, System.currentTimeMillis() - resumeTime, getCurrentFeed());
        }
        if (sceneKey != null && stayStartTime > 0) {
            long duration = System.currentTimeMillis() - stayStartTime;
            VideoEventReporter.reportStayOtherPage(sceneKey, "draw", sceneName, duration, requestParams != null ? requestParams.commonParams : null);
            stayStartTime = -1;
        }
    }

    /**
     * Registers the network listener, starts or resumes playback, reports activation, and runs any
     * refresh that was deferred to this moment.
     */
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        visible = true;
        NetworkMonitor.register(networkListener);
        // The first visibility selects index 0 through onPageChanged, which the initialPage gate
        // held back. Later visibilities resume playback unless a report is open.
        if (initialPage) {
            initialPage = false;
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                onPageChanged(0);
            }
        } else {
            if (drawAdapter != null && reportProxy == null && !reportOpened) {
                drawAdapter.resumePlay();
            }
        }

        // Activation is reported only on page types 0, 17 and 18.
        if (feedTracker != null && (pageType == 0 || pageType == 17 || pageType == 18)) {
            feedTracker.reportActivate(sceneName);
        }
        // Refreshes an empty list when a network is active. It does not on page type 15 right
        // after refreshFromTab, on page types 2, 19 and 20, for the USER role, or when feeds were
        // passed in.
        boolean skipRefresh = needReload && pageType == 15;
        needReload = false;
        if (!skipRefresh && NetworkUtils.isActive(ZeusTransformUtils.getContext(DrawFragment.this, "com.byted.dpsdksp"))) {
            if (drawAdapter != null && drawAdapter.getCount() <= 0 && drawParams.mRole != DPRole.USER
                    && pageType != 2 && pageType != 19 && pageType != 20 && presenter != null
                    && (requestParams == null || !requestParams.hasFeeds())) {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
            }
        }
        // A changed recommend mode, for example one switched in privacy settings, refreshes the
        // feed once and records the new mode.
        if (pageType != 19 && pageType != 20 && pageType != 2 && pageType != 16 && cacheMode != DPSettings.getInstance().getRecommendMode()
                && drawParams.mRole != DPRole.USER) {
            if (presenter != null) {
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
            }

            cacheMode = DPSettings.getInstance().getRecommendMode();
        }

        // A pending ad refresh is applied now; page type 15's pending refresh runs once and is
        // cleared.
        if (needAdRefresh) {
            needAdRefresh = false;
            applyAdRefresh();
        }

        if (needRefreshOnResume && pageType == 15) {
            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
            needRefreshOnResume = false;
        }
    }

    /**
     * Stops network callbacks, pauses playback and cancels pending activate reports.
     */
    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        visible = false;
        NetworkMonitor.unregister(networkListener);
        if (drawAdapter != null) {
            drawAdapter.pausePlay();
            LG.i("DPDrawFragment", "DPDrawFragment onUserInvisible");
        }
        if (feedTracker != null) {
            feedTracker.cancelPending();
        }

    }

    /**
     * Inflates the draw toast layout against the host activity and shows the text in it.
     */
    private void showDrawToast(String text) {
        View toast = ZeusTransformUtils.inflate(getHostActivity(), ZeusTransformUtils.mapRes(R.layout.ttdp_view_toast_draw, "layout", "ttdp_view_toast_draw"), null, "com.byted.dpsdksp");
        ToastHelper.showCustom(getHostActivity(), toast, text);
    }

    /**
     * Handles every list result, from the presenter and from setAwakeData and setSyncData. It
     * toasts network errors unless silent, stops the spinners and tells the host, then replaces
     * (refresh) or appends (load more) adapter data and updates the empty and error states.
     */
    @Override
    public void onLoadResult(int code, boolean isRefresh, boolean silent, List feedList) {
        feedList = (List) ZeusTransformUtils.wrapperContextForParams(feedList, List.class, "com.byted.dpsdksp");
        // Codes -4 and -1 show the network-error toast; other codes show nothing here.
        if (code == -4 || code == -1) {
            if (!silent) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_network_error_retry, "string", "ttdp_str_network_error_retry")));
            }
        }
        if (isRefresh) {
            if (drawParams != null && drawParams.mListener != null) {
                try {
                    drawParams.mListener.onDPRefreshFinish();
                    LG.d("DPDrawFragment", "onDPRefreshFinish");
                } catch (Throwable ex) {
                    LG.e("DPDrawFragment", "error occurred: IDPDrawListener.onDPRefreshFinish()", ex);
                }
            }
        }
        // Refreshing stops for every result, error or not, and the host callback is told.
        refreshLayout.setRefreshing(false);
        if (fragmentCallback != null) {
            fragmentCallback.onRefreshFinish();
        }

        // The first non-empty result while cached items are shown is logged as a cache
        // replacement, with the request count, the cache size and the count remaining after the
        // current index.
        if (offlineMode && feedList != null && !feedList.isEmpty() && !loadedMore) {
            loadedMore = true;
            int position = drawAdapter.getRemainCount(currentPosition + 1);
            drawTracker.logCacheReplace(((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).getRequestCount(), cacheList.size(), position);
        }

        /* 数据变化
         * */
        if (drawParams != null && drawParams.mListener != null) {
            // The host gets type 1 for refresh or 2 for load more, and the list as JSON under
            // "data". That JSON is encrypted with a random 6-character prefix, which is also
            // prepended. setSyncData strips the same 6 characters and decrypts, so the two formats
            // must change together.
            try {
                // Parameter 1 - type : 请求完成后回调类型，1=下拉刷新，2=上拉加载更多
                // Parameter 2 - data : 本次数据列表，其中包括了视频信息和广告信息
                Map<String, Object> data = new HashMap<>();
                data.put("type", isRefresh ? 1 : 2);
                JSONObject object = JSON.build();
                JSONArray array = new JSONArray();
                if (feedList != null) {
                    for (Object item : feedList) {
                        if (ZeusTransformUtils.instanceOf(item, FeedItem.class)) {
                            array.put(((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp")).toJson());
                        }
                    }
                }
                object.put("data", array);
                String adjustJson = object.toString();
                String preOfKey = CryptoUtils.randomString(6);
                String encryptStr = CryptoUtils.encrypt("YOUR_ENCRYPT_KEY", adjustJson, preOfKey);
                data.put("data", preOfKey + encryptStr);
                drawParams.mListener.onDPListDataChange(data);
                LG.d("DPDrawFragment", "onDPListDataChange: " + " map = " + data.toString());
            } catch (Throwable ex) {
                LG.e("DPDrawFragment", "error occurred: IDPDrawListener.onDPListDataChange()", ex);
            }
        }

        FeedItem firstVideo = null;
        if (isRefresh) {
            if (feedList != null && !feedList.isEmpty()) {
                // A non-empty result on page type 15 hides the empty stub.
                if (pageType == 15 && noDataStub.getVisibility() == View.VISIBLE) {
                    noDataStub.setVisibility(View.GONE);
                }

                // initialPage is set again, so the new first page is held until the fragment is
                // visible.
                initialPage = true;
                final boolean prevLoaded = offlineMode && !loadedMore;
                // finishRunnable clears the interstitials from loaded items and returns the pager
                // to index 0.
                final Runnable finishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!prevLoaded && drawAdapter.getData() != null) {
                            try {
                                List<Object> list = drawAdapter.getData();
                                for (Object object : list) {
                                    if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                                        FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                                        if (item.getHalfInterstitial() != null || item.getFullInterstitial() != null || item.getSmallInterstitial() != null) {
                                            item.clearInterstitials();
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }

                        if (viewPager.getCurrentItem() != 0) {
                            viewPager.jumpTo(0, false);
                        }
                    }
                };
                // When prevLoaded is set, the runnable runs at once and the result is appended;
                // otherwise setData replaces the list and receives the runnable.
                if (prevLoaded) {
                    finishRunnable.run();
                    drawAdapter.addData(feedList);
                } else {
                    drawAdapter.setData(feedList, finishRunnable);
                }

                // Index 0 is reselected directly through onPageChanged.
                if (viewPager.getCurrentItem() == 0) {
                    onPageChanged(viewPager.getCurrentItem());
                }
            } else if (pageType == 15) {
                drawAdapter.setData(new ArrayList(), null);
                noDataStub.setVisibility(View.VISIBLE);
                View no_data_go = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_follow_no_data_go, "id", "ttdp_follow_no_data_go"));
                if (no_data_go != null) {
                    if (drawParams.mDrawChannelType != 3) {
                        no_data_go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new FollowNoDataEvent().send();
                            }
                        });
                    } else {
                        no_data_go.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A load-more result is appended; an empty one changes nothing.
            if (feedList != null && !feedList.isEmpty()) {
                drawAdapter.addData(feedList);
            }
        }
        // errorView.show gets true only when the adapter is empty after this result.
        if (drawAdapter != null) {
            errorView.show(drawAdapter.getCount() > 0 ? false : true);
        }
        // Any non-empty result ends offline mode and the wait for a network.
        if (feedList != null && !feedList.isEmpty()) {
            offlineMode = false;
            waitingNetwork = false;
        }

        // On page types 3, 12, 13, 4 and 10 without passed-in feeds, the first video now in the
        // adapter is posted as an InsertEvent.
        if (requestParams != null && !requestParams.hasFeeds() && drawAdapter.getCount() != 0
                && (pageType == 3 || pageType == 12 || pageType == 13 || pageType == 4 || pageType == 10)) {

            for (Object o : drawAdapter.getData()) {
                if (ZeusTransformUtils.instanceOf(o, FeedItem.class) && ((FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp")).isVideo()) {
                    firstVideo = (FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp");
                    break;
                }
            }

            if (firstVideo != null) {
                EventBus.getInstance().post(new InsertEvent(firstVideo));
            }
        }

        // Any items at all hide page type 15's empty stub; a throw from the stub is swallowed.
        if (pageType == 15 && drawAdapter != null) {
            if (drawAdapter.getCount() > 0) {
                try {
                    noDataStub.setVisibility(View.GONE);
                } catch (Throwable ignored) {
                }
            }
        }

        // The debug overlay is updated after every result.
        updateIndexView();
    }

    /**
     * Handles mix results; the episode dialog, when open, is kept in step with the adapter.
     */
    @Override
    public void onMixLoadResult(int code, boolean clearAll, boolean hasMore, List feedList) {
        feedList = (List) ZeusTransformUtils.wrapperContextForParams(feedList, List.class, "com.byted.dpsdksp");
        // Codes -4 and -1 toast, call errorView.show(true) and stop refreshing.
        if (code == -4 || code == -1) {
            ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_network_error_retry, "string", "ttdp_str_network_error_retry")));
            errorView.show(true);
            refreshLayout.setRefreshing(false);
        } else {
            // A clearAll result with code 0 and items replaces the list. It jumps to the item
            // whose mix index equals hostIndex (index 0 when none matches), then opens the episode
            // dialog. A non-zero code or no items calls errorView.show(true).
            if (clearAll) {
                if (code != 0) {
                    refreshLayout.setRefreshing(false);
                    errorView.show(true);
                } else {
                    if (feedList != null && !feedList.isEmpty()) {
                        drawAdapter.clear();
                        drawAdapter.addData(feedList);
                        // Example: hostIndex 3 with items of mix index 1 to 10 jumps to list index
                        // 2.
                        int position = 0;
                        for (Object object : feedList) {
                            if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                                if (((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).isMix() &&
                                        hostIndex == ((FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).getMixInfo().getIndex()) {
                                    position = feedList.indexOf(object);
                                    break;
                                }
                            }
                        }
                        viewPager.jumpTo(position, false);
                        refreshLayout.setRefreshing(false);

                        // 打开分集选集弹窗
                        showMixDialog();
                    } else {
                        refreshLayout.setRefreshing(false);
                        errorView.show(true);
                    }
                }
            } else {
                // hasMore chooses the side: true appends a load-more result, and false inserts at
                // the front for earlier items, then stops the refresh spinners.
                if (hasMore) {
                    drawAdapter.addData(feedList);
                    refreshLayout.setLoading(false);
                    if (episodeDialog != null) {
                        episodeDialog.appendItems(feedList);
                        episodeDialog.setLoading(false);
                    }
                } else {
                    if (episodeDialog != null) {
                        episodeDialog.insertItems(0, feedList);
                    }
                    drawAdapter.insertItems(0, feedList);
                    if (fragmentCallback != null) {
                        fragmentCallback.onRefreshFinish();
                    }
                    if (episodeDialog != null) {
                        episodeDialog.setRefreshing(false);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Both setters are no-ops before initView creates the refresh layout.
     */
    @Override
    public void setLoading(boolean loadable) {
        if (refreshLayout != null) {
            refreshLayout.setLoading(loadable);
        }
    }

    @Override
    public void setRefreshing(boolean refreshable) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshable);
        }
    }

    /**
     * Walks from the end to the last item that is neither an ad nor inserted and returns its behot
     * time. Returns 0 when there is none or no adapter.
     */
    @Override
    public long getLastBehotTime() {
        if (drawAdapter != null) {
            for (int i = drawAdapter.getCount() - 1; i >= 0; i--) {
                Object o = drawAdapter.getItemData(i);
                if (ZeusTransformUtils.instanceOf(o, FeedItem.class)) {
                    FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class, "com.byted.dpsdksp");
                    if (!item.isAd() && !item.isInserted()) {
                        return item.getBehotTime();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Mirrors the flag to the layout and to an open episode dialog. On page type 15, a disabled
     * load with no items shows the empty stub, as onLoadResult does.
     */
    @Override
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        if (refreshLayout != null) {
            refreshLayout.setLoadEnable(loadMoreEnable);
        }
        if (episodeDialog != null && episodeDialog.isShowing()) {
            episodeDialog.setLoadEnabled(loadMoreEnable);
        }

        if (pageType == 15 && !loadMoreEnable && drawAdapter != null && drawAdapter.getCount() <= 0) {
            noDataStub.setVisibility(View.VISIBLE);
            View no_data_go = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_follow_no_data_go, "id", "ttdp_follow_no_data_go"));
            if (no_data_go != null) {
                if (drawParams.mDrawChannelType != 3) {
                    no_data_go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new FollowNoDataEvent().send();
                        }
                    });
                } else {
                    no_data_go.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These getters fall back to 0 or null before initView creates the adapter.
     */
    @Override
    public int getVideoCount() {
        return drawAdapter != null ? drawAdapter.getVideoCount() : 0;
    }

    @Override
    public int getItemCount() {
        return drawAdapter != null ? drawAdapter.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return drawAdapter != null ? drawAdapter.getItemData(position) : null;
    }

    @Override
    public int getMixProgress() {
        return mixProgress;
    }

    /**
     * The refresh flag goes to the episode dialog too, so its pull-down follows the same rule.
     */
    @Override
    public void setRefreshEnable(boolean canSlideHorizontal) {
        if (episodeDialog != null) {
            episodeDialog.setRefreshEnabled(canSlideHorizontal);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshEnable(canSlideHorizontal);
        }
    }

    /**
     * Each call builds a new proxy for the current item.
     */
    @Override
    public Fragment getReportFragment() {
        return createReportProxy().getFragment();
    }

    @Override
    public android.app.Fragment getReportFragment2() {
        return createReportProxy().getFragment2();
    }

    /**
     * Unlike the menu's report activity, this path toasts the result at once. onOpen pauses
     * playback and holds the proxy in reportProxy, which blocks back press and resumePlay; onClose
     * resumes playback and clears it.
     */
    private ReportFragmentProxy createReportProxy() {
        ReportBuilder params = ReportBuilder.create()
                .setTopPadding(drawParams.mReportTopPadding).setListener(
                        new ReportBuilder.ReportListener() {
                            @Override
                            public void onReportResult(boolean success, Map<String, Object> extra) {
                                Map map = (Map) ZeusTransformUtils.wrapperContextForParams(extra, Map.class, "com.byted.dpsdksp");
                                if (success) {
                                    ToastHelper.show(getHostActivity() == null ? InnerManager.getContext() : getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp")
                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_success_tip, "string", "ttdp_report_success_tip")));
                                } else {
                                    ToastHelper.show(getHostActivity() == null ? InnerManager.getContext() : getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp")
                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_fail_tip, "string", "ttdp_report_fail_tip")));
                                }
                                if (drawParams != null && drawParams.mListener != null) {
                                    drawParams.mListener.onDPReportResult(success);
                                    drawParams.mListener.onDPReportResult(success, map);
                                }
                            }

                            @Override
                            public void onOpen(BaseFragment fragProxy) {
                                reportOpened = true;
                                if (drawAdapter != null) {
                                    drawAdapter.pausePlay();
                                    LG.i("DPDrawFragment", "DPReportFragment onOpen fragProxy = " + fragProxy);
                                }
                                if (ZeusTransformUtils.instanceOf(fragProxy, ReportFragmentProxy.class)) {
                                    reportProxy = (ReportFragmentProxy) ZeusTransformUtils.preCheckCast(fragProxy, ReportFragmentProxy.class, "com.byted.dpsdksp");
                                }
                            }

                            @Override
                            public void onClose(BaseFragment fragProxy) {
                                reportOpened = false;
                                if (drawAdapter != null) {
                                    drawAdapter.resumePlay();
                                }
                                if (ZeusTransformUtils.instanceOf(fragProxy, ReportFragmentProxy.class)) {
                                    if (reportProxy != null) {
                                        reportProxy = null;
                                    }
                                }
                            }
                        });
        // The feed and category are added only when the current cell is a FeedItem; the position
        // always comes from the pager.
        if (drawAdapter != null) {
            Object object = drawAdapter.getItemData(currentPosition);
            if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                params
                        .setCategory(sceneKey)
                        .setFeed(item);
            }
        }
        params.setPosition(viewPager.getCurrentItem());

        return ReportFragmentProxy
                .create(isSupportFragment())
                .setParams(params);
    }

    /**
     * A public refresh for an alive activity; page types 2, 19 and 20 ignore it.
     */
    @Override
    public void refresh() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (pageType == 2 || pageType == 19 || pageType == 20) {
                return;
            }

            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
        }
    }

    /**
     * Drops pending entry data and queued handler messages, and unregisters both bus listeners and
     * the network listener. It also releases the cell views, dismisses and drops both dialogs, and
     * hides the loading layout.
     */
    @Override
    public void onFragmentDetach() {
        super.onFragmentDetach();
        this.awakeData = null;
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getInstance().unregister(reportListener);
        EventBus.getInstance().unregister(videoStateListener);
        if (drawAdapter != null) {
            drawAdapter.releaseViews(viewPager);
        }
        if (moreDialog != null) {
            if (moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
            moreDialog.setListener(null);
            moreDialog = null;
        }
        if (episodeDialog != null) {
            if (episodeDialog.isShowing()) {
                episodeDialog.dismiss();
            }
            episodeDialog = null;
        }
        NetworkMonitor.unregister(networkListener);
        if (drawAdapter != null) {
            try {
                drawAdapter.unregisterDataSetObserver(adapterObserver);
            } catch (Throwable ignored) {
            }
        }
        if (feedTracker != null) {
            feedTracker.cancelPending();
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
        }

        // Watched ids are saved while any guide is still to come and the page type allows guides,
        // so counting resumes from storage next time.
        if ((!likeGuideShown || !followGuideShown) && !GuideStore.isGuideDisabled(pageType)) {
            guideStore.saveWatched(watchedIds);
            Log.i("DPDrawFragment", "save watched video count on detach: " + watchedIds.size());
        }
    }

    /**
     * Returns false while the comment fragment or the report proxy is open, including while
     * comment input shows.
     */
    @Override
    public boolean canBackPress() {
        if (commentFragment != null && commentFragment.isInputShowing()) {
            return false;
        }
        if (commentFragment != null || reportProxy != null) {
            return false;
        }
        return true;
    }

    /**
     * Every page type with an alive activity and a presenter shows the back tip; only page type 0
     * also refreshes, passing true.
     */
    @Override
    public void backRefresh() {
        if (pageType != 0) {
            if (getHostActivity() != null && !getHostActivity().isFinishing() && presenter != null) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_back_tip, "string", "ttdp_back_tip")));
            }
        } else {
            if (getHostActivity() != null && !getHostActivity().isFinishing() && presenter != null) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_back_tip, "string", "ttdp_back_tip")));
                ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(true);
            }
        }
    }

    /**
     * Releases the ads registered under drawParams.hashCode(), the key set in initAdConfigs.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (drawParams != null) {
            AdManager.getInstance().release(drawParams.hashCode());
        }
    }

    /**
     * The bottom offset (dp) a cell keeps its controls above: the host's bottom offset, none below
     * 0 and at most half the screen; the same for every position.
     */
    public static int getPreloadCount(int position, int bottomOffset) {
        // Example: if half the screen converts to 400 dp, an offset of 500 gives 400, 120 gives
        // 120 and -10 gives 0.
        int halfScreenDp = ScreenUtils.px2dp(ScreenUtils.getScreenHeight(InnerManager.getContext()) / 2f);
        return Math.max(0, Math.min(bottomOffset, halfScreenDp));
    }

    /**
     * 初始化加载 size
     */
    public static int getLoadCount(int type, int count) {
        // Type 0 keeps the given count. Other types use the setting, or 20 when it is 0 or less,
        // plus 16 on a large screen that is not low on memory; a setting of 0 on such a device
        // gives 36.
        if (type != 0) {
            if (DPSettings.getInstance().getDrawLoadCount() <= 0) {
                count = 20;
            } else {
                count = DPSettings.getInstance().getDrawLoadCount();
            }
            if (DeviceUtils.isLargeScreen() && !DeviceUtils.isLowMemory()) {
                count += 16;
            }
        }
        return count;
    }

    /**
     * Both getters return null before the adapter exists; getCurrentFeed also returns null when
     * the current cell is not a FeedItem.
     */
    Object getCurrentData() {
        return drawAdapter != null ? drawAdapter.getItemData(currentPosition) : null;
    }

    FeedItem getCurrentFeed() {
        Object object = getCurrentData();
        if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
            return (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
        }
        return null;
    }

    /**
     * play and pause act only on an attached cell at currentPosition.
     */
    void playCurrent() {
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (holder != null) {
            holder.play();
        }
    }

    void pauseCurrent() {
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (holder != null) {
            holder.pause();
        }
    }

    /**
     * needReload makes the next onUserVisible skip its empty-list refresh on page type 15.
     */
    void refreshFromTab() {
        if (presenter != null) {
            needReload = true;
            ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refresh(false);
        }
    }

    void slideToInvisible() {
        if (drawAdapter != null) {
            drawAdapter.pausePlay();
            LG.i("DPDrawFragment", "DPDrawFragment slide2Invisible");
        }
    }

    void setCurrentIgnoreLast(boolean ignoreLast) {
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (holder != null) {
            holder.setIgnoreLast(ignoreLast);
        }
    }

    /**
     * Dispatches the delayed work: 100 swaps in cached items when the first render is slow, 101
     * toasts a network error, 102 shows the like guide, 103 shows the follow guide, and 104 checks
     * the follow guide again.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 100) {
            // 首屏渲染过慢时改用缓存数据
            if (!pageReady && !cacheList.isEmpty()) {
                offlineMode = true;
                if (drawAdapter != null) {
                    // The tag is render_slow_preload when the armed video was the preloaded feed,
                    // render_slow_outside when it came from the entry or request lists, and
                    // render_slow_online otherwise. The cached list then replaces the adapter
                    // data.
                    renderTag = "render_slow_online";
                    List<FeedItem> requestList;
                    if (requestParams != null) {
                        requestList = requestParams.feedList;
                    } else {
                        requestList = new ArrayList<>();
                    }
                    if (preloadVideo == cacheVideo) {
                        renderTag = "render_slow_preload";
                    } else if ((awakeList != null && awakeList.contains(cacheVideo)) || (requestList != null && requestList.contains(cacheVideo))) {
                        renderTag = "render_slow_outside";
                    }
                    drawAdapter.setData((List) cacheList, null);
                    // Index 0 is reselected so the cached first item plays.
                    if (viewPager.getCurrentItem() == 0) {
                        onPageChanged(viewPager.getCurrentItem());
                    }
                }
            }
        } else if (msg.what == 101) {
            // Uses the typed network-error toast so the host can tell it from other toasts.
            ToastHelper.showToastWithType(getHostActivity(), ZeusTransformUtils.getResources(DrawFragment.this, "com.byted.dpsdksp")
                    .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_network_error, "string", "ttdp_str_network_error")), DPToastType.NETWORK_ERROR);
        } else if (msg.what == 102) {
            // The like guide shows for 2500 ms over the root view and is recorded as shown both
            // here and in GuideStore. likeGuideRequested is cleared even without a context.
            Context context = ZeusTransformUtils.getContext(rootView, "com.byted.dpsdksp");
            if (context != null) {
                if (likeGuideView == null) {
                    likeGuideView = new DPLikeGuideView(context);
                }
                likeGuideView.setDuration(2500L);
                likeGuideView.setParentView((ViewGroup) ZeusTransformUtils.preCheckCast(rootView, ViewGroup.class, "com.byted.dpsdksp"));
                likeGuideView.show();
                likeGuideShown = true;
                guideStore.setLikeGuideShown();
            }
            likeGuideRequested = false;
        } else if (msg.what == 103) {
            // Collects highlight positions from the cell, then adds a full-size overlay, placed
            // below the status bar when request params exist.
            Object object = msg.obj;
            if (ZeusTransformUtils.instanceOf(object, InterstitialPage.class)) {
                collectGuideSteps((InterstitialPage) ZeusTransformUtils.preCheckCast(object, InterstitialPage.class, "com.byted.dpsdksp"));
            }

            if (followGuideView == null) {
                followGuideView = new DPFollowGuideView(ZeusTransformUtils.getContext(rootView, "com.byted.dpsdksp"), guideSteps);
            }
            if (rootView != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (requestParams != null) {
                    layoutParams.topMargin = ScreenUtils.getStatusBarHeight(getHostActivity());
                }
                ((ViewGroup) ZeusTransformUtils.preCheckCast(rootView, ViewGroup.class, "com.byted.dpsdksp")).addView(followGuideView, layoutParams);
            }
            // Playback pauses while the guide runs; when it finishes, the guide is removed from
            // the root view, playback resumes and the view is dropped.
            followGuideView.setEndListener(new DPFollowGuideView.EndListener() {
                @Override
                public void onFinish() {
                    if (rootView != null) {
                        ((ViewGroup) ZeusTransformUtils.preCheckCast(rootView, ViewGroup.class, "com.byted.dpsdksp")).removeView(followGuideView);
                    }
                    if (drawAdapter != null) {
                        drawAdapter.resumePlay();
                    }
                    followGuideView.setVisibility(View.GONE);
                    followGuideView = null;
                }
            });
            followGuideView.start();
            if (drawAdapter != null) {
                drawAdapter.pausePlay();
                LG.i("DPDrawFragment", "DPDrawFragment onUserInvisible when guide shown");
            }
            // The follow guide is recorded as shown as soon as it starts, not when it finishes.
            guideStore.setFollowGuideShown();
            followGuideShown = true;
            followGuideRequested = false;
        } else if (msg.what == 104) {
            // Message 104 runs the follow check again for the same page, after a like guide was in
            // the way.
            Object object = msg.obj;
            if (ZeusTransformUtils.instanceOf(object, InterstitialPage.class)) {
                checkFollowGuide((InterstitialPage) ZeusTransformUtils.preCheckCast(object, InterstitialPage.class, "com.byted.dpsdksp"));
            }
        }
    }

    /**
     * Page type 15 and empty data are ignored. Before attach the data is kept for loadData, and
     * off the main thread nothing happens.
     */
    @Override
    public void setAwakeData(String data) {
        super.setAwakeData(data);
        if (pageType == 15) {
            return;
        }
        if (TextUtils.isEmpty(data)) {
            LG.d("DPDrawFragment", "setAwakeData is null");
            return;
        }

        if (getHostActivity() == null || getHostActivity().isFinishing() || !isFragmentAdded()) {
            LG.d("DPDrawFragment", "setAwakeData is not add");
            this.awakeData = data;
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            LG.d("DPDrawFragment", "setAwakeData is not ui thread");
            return;
        }

        if (feedTracker != null) {
            feedTracker.setEnterFrom("outside");
        }
        // The parsed list's first item is marked outside and becomes the target, which the
        // presenter is also given.
        awakeList = AwakeParser.getInstance().parse(data);
        if (awakeList != null && !awakeList.isEmpty()) {
            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(awakeList.get(0), FeedItem.class, "com.byted.dpsdksp");
            if (feedItem != null) {
                feedItem.setOutside(true);
                targetGroupId = feedItem.getGroupId();
                if (presenter != null) {
                    ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).setTargetGroupId(targetGroupId);
                }
            }
            // When cached items are not shown instead, the flags and queued messages are reset and
            // the list goes to onLoadResult as a refresh. When they are, the parsed list stays
            // only in awakeList.
            if (!loadOfflineCache(false)) {
                offlineMode = false;
                loadedMore = false;
                waitingNetwork = false;
                mainHandler.removeCallbacksAndMessages(null);
                try {
                    awakeData = null;
                    onLoadResult(0, true, false, awakeList);
                } catch (Throwable e) {
                    LG.d("DPDrawFragment", "setAwakeData refresh error: ", e);
                }
            }
        }
    }

    /**
     * Switches to page type 17 before any check, so a negative or deferred id still changes the
     * page type. A deferred id is replayed by loadData; otherwise, unless cached items are shown,
     * the presenter loads by that group id.
     */
    @Override
    public void setAwakeShareData(long awakeDataId) {
        pageType = 17;
        if (awakeDataId < 0) {
            LG.d("DPDrawFragment", "setAwakeShareData is null");
            return;
        }

        if (getHostActivity() == null || getHostActivity().isFinishing() || !isFragmentAdded()) {
            LG.d("DPDrawFragment", "setAwakeShareData is not add");
            this.awakeShareId = awakeDataId;
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            LG.d("DPDrawFragment", "setAwakeShareData is not ui thread");
            return;
        }

        if (feedTracker != null) {
            feedTracker.setEnterFrom("share");
        }
        if (!loadOfflineCache(false)) {
            offlineMode = false;
            loadedMore = false;
            waitingNetwork = false;
            mainHandler.removeCallbacksAndMessages(null);
            try {
                if (presenter != null) {
                    ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refreshByGroupId(awakeDataId);
                }
            } catch (Throwable e) {
                LG.d("DPDrawFragment", "setAwakeData refresh error: ", e);
            }
        }
    }

    /**
     * The same flow as setAwakeShareData with page type 18. targetGroupId is set before the attach
     * check, so a deferred push keeps it.
     */
    @Override
    public void setPushData(long pushDataId) {
        super.setPushData(pushDataId);
        pageType = 18;
        if (pushDataId < 0) {
            LG.d("DPDrawFragment", "setAwakeShareData is null");
            return;
        }
        targetGroupId = pushDataId;
        if (getHostActivity() == null || getHostActivity().isFinishing() || !isFragmentAdded()) {
            LG.d("DPDrawFragment", "setAwakeShareData is not add");
            this.pushId = pushDataId;
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            LG.d("DPDrawFragment", "setAwakeShareData is not ui thread");
            return;
        }
        if (feedTracker != null) {
            feedTracker.setEnterFrom("outapp_push");
        }

        if (!loadOfflineCache(false)) {
            offlineMode = false;
            loadedMore = false;
            waitingNetwork = false;
            mainHandler.removeCallbacksAndMessages(null);
            try {
                if (presenter != null) {
                    ((DrawController) ZeusTransformUtils.preCheckCast(presenter, DrawController.class, "com.byted.dpsdksp")).refreshByGroupId(pushDataId);
                }
            } catch (Throwable e) {
                LG.d("DPDrawFragment", "setAwakeData refresh error: ", e);
            }
        }
    }

    /**
     * Clears the paused flag and tells the current InterstitialPage, if attached.
     */
    @Override
    public void resume() {
        super.resume();
        widgetPaused = false;
        // Tells the current interstitial page whether the widget is resumed; a page selected
        // later is told when it is selected (onPageChanged).
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (ZeusTransformUtils.instanceOf(holder, InterstitialPage.class)) {
            ((InterstitialPage) ZeusTransformUtils.preCheckCast(holder, InterstitialPage.class, "com.byted.dpsdksp")).setWidgetResumed(true);
        }
    }

    /**
     * Sets the paused flag and tells the current InterstitialPage; a cell selected later reads the
     * flag in onPageChanged.
     */
    @Override
    public void pause() {
        super.pause();
        widgetPaused = true;
        BaseDrawHolder<?> holder = findHolder(currentPosition);
        if (ZeusTransformUtils.instanceOf(holder, InterstitialPage.class)) {
            ((InterstitialPage) ZeusTransformUtils.preCheckCast(holder, InterstitialPage.class, "com.byted.dpsdksp")).setWidgetResumed(false);
        }
    }

    /**
     * Returns false for an index outside 0 to count-1, or before the adapter exists.
     */
    @Override
    public boolean setCurrentPage(int index) {
        if (drawAdapter == null) {
            return false;
        }
        if (index < drawAdapter.getCount() && index >= 0) {
            viewPager.setCurrentItem(index);
            return true;
        }
        return false;
    }

    /**
     * Applies encrypted list data from a host on the USER path. Before attach it is kept and
     * replayed by loadData; off the main thread nothing happens. The flags and queued messages are
     * reset before parsing.
     */
    @Override
    public void setSyncData(String data, int syncType, IDPWidgetFactory.IEnterListener listener) {
        listener = (IDPWidgetFactory.IEnterListener) ZeusTransformUtils.wrapperContextForParams(listener, IDPWidgetFactory.IEnterListener.class, "com.byted.dpsdksp");
        super.setSyncData(data, syncType, listener);
        if (getHostActivity() == null || getHostActivity().isFinishing() || !isFragmentAdded()) {
            LG.d("DPDrawFragment", "fragment is not add");
            this.syncData = data;
            this.syncType = syncType;
            this.syncListener = listener;
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            LG.d("DPDrawFragment", "setSyncData is not ui thread");
            return;
        }

        offlineMode = false;
        loadedMore = false;
        waitingNetwork = false;
        mainHandler.removeCallbacksAndMessages(null);
        List list = null;
        try {
            // The first 6 characters are the prefix given to decrypt, matching onLoadResult's
            // output. A string shorter than 6 throws here and is caught, and ends as a parse
            // failure.
            String preFix = data.substring(0, 6);
            list = parseSyncData(CryptoUtils.decrypt("YOUR_ENCRYPT_KEY", data.substring(6), preFix));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed decrypt, a failed parse or an empty list reports -1 to the listener and leaves
        // the adapter unchanged.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onEnterResult(-1, "数据解析失败");
            }
            return;
        }

        // syncType 2 appends as load more; any other value replaces the list as a refresh. Success
        // reports 0.
        if (syncType == 2) {
            onLoadResult(0, false, false, list);
        } else {
            onLoadResult(0, true, false, list);
        }
        if (listener != null) {
            listener.onEnterResult(0, "success");
        }
    }

    /**
     * Seeks only when the index is the selected one and its cell is an attached InterstitialPage.
     */
    @Override
    public void seekTo(int current, long position) {
        super.seekTo(current, position);
        if (current != currentPosition) {
            return;
        }
        BaseDrawHolder<?> currentHolder = findHolder(current);
        if (ZeusTransformUtils.instanceOf(currentHolder, InterstitialPage.class)) {
            ((InterstitialPage) ZeusTransformUtils.preCheckCast(currentHolder, InterstitialPage.class, "com.byted.dpsdksp")).seekTo(position);
        }
    }

    /**
     * Ad entries become placeholders, native or standard depending on the widget's code ids. Any
     * parse error, including a missing data array, returns null instead of a partial list.
     */
    public List<Object> parseSyncData(String content) {
        List<Object> list = new ArrayList<>();
        try {
            JSONObject jsonObject = JSON.build(content);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if (dataArray != null) {
                int len = dataArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = dataArray.optJSONObject(i);
                    FeedItem feedItem = FeedItem.parse(item);
                    if (feedItem.isAd()) {
                        if (AdUtils.isNativeAd(drawParams.mAdCodeId, drawParams.mNativeAdCodeId)) {
                            list.add(new DrawNativeAdPlaceholder());
                        } else {
                            list.add(new DrawAdItemPlaceholder());
                        }
                    } else {
                        list.add(feedItem);
                    }
                }
            }
        } catch (Exception ignored) {
            list = null;
        }
        return list;
    }

    /**
     * 刷视频计数，用于点赞/关注引导
     */
    private void recordWatchedVideo(int position) {
        // -1 marks no pager index and records nothing.
        if (position == -1) {
            return;
        }
        /* 引导点赞 HadLikeGuideShown = true 和引导关注 HadFollowGuideShown = true 相关引导展示完成后无需统计已看视频数目 */
        if (!likeGuideShown || !followGuideShown) {
            Log.i("DPDrawFragment", "accumulationWatchedVideo, mHadLikeGuideShown = "
                    + likeGuideShown + " mHadFollowGuideShown = " + followGuideShown);
            if (drawAdapter != null) {
                Object object = drawAdapter.getItemData(position);
                if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                    FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                    // The set keeps distinct group ids, so watching one video again does not count
                    // twice; it is saved on every add.
                    if (feedItem.isVideo()) {
                        watchedIds.add(feedItem.getGroupIdStr());
                        guideStore.saveWatched(watchedIds);
                        Log.i("DPDrawFragment", "save watched video count on accumulationWatchedVideo "
                                + "：mWatchedVideoSetSize" + watchedIds.size());
                    }
                }
            }
        }
    }

    /**
     * Guides are considered only on an attached InterstitialPage that is not showing an
     * interstitial.
     */
    private void checkGuides(int position) {
        if (drawAdapter == null || position == -1) {
            return;
        }
        BaseDrawHolder<?> curHolder = findHolder(position);
        if (ZeusTransformUtils.instanceOf(curHolder, InterstitialPage.class)) {
            InterstitialPage interstitialPage = (InterstitialPage) ZeusTransformUtils.preCheckCast(curHolder, InterstitialPage.class, "com.byted.dpsdksp");
            Log.i("DPDrawFragment", "will show interstitial ad ? ：" + interstitialPage.isInterstitialShowing());
            if (!interstitialPage.isInterstitialShowing()) {
                checkLikeGuide();
                checkFollowGuide(interstitialPage);
            }
        }
    }

    /**
     * Records the screen position and measured size of the share icon (step1) and the follow
     * button (step2) when visible. Step3 is the second child of the first child of the host's tab
     * strip. Entries from earlier calls stay unless overwritten.
     */
    private void collectGuideSteps(InterstitialPage pageHolder) {
        View pageView = pageHolder.getItemView();
        if (pageView != null) {
            View shareView = pageView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_share_icon, "id", "ttdp_draw_item_share_icon"));
            if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
                int[] shareIconGlobalLocation = new int[2];
                int[] wh = new int[2];
                shareView.getLocationOnScreen(shareIconGlobalLocation);
                wh[0] = shareView.getMeasuredWidth();
                wh[1] = shareView.getMeasuredHeight();
                Log.i("DPDrawFragment", "shareView x = " + shareIconGlobalLocation[0] + "y = " + shareIconGlobalLocation[1]);
                guideSteps.put("step1", GuideBuilder.GuideHighlight.create().setPosition(shareIconGlobalLocation).setSize(wh));
            }

            View followView = pageView.findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_item_follow, "id", "ttdp_draw_item_follow"));
            if (followView != null && followView.getVisibility() == View.VISIBLE) {
                int[] followIconGlobalLocation = new int[2];
                int[] wh = new int[2];
                followView.getLocationOnScreen(followIconGlobalLocation);
                wh[0] = followView.getMeasuredWidth();
                wh[1] = followView.getMeasuredHeight();
                Log.i("DPDrawFragment", "focusOnView x = " + followIconGlobalLocation[0] + "y = " + followIconGlobalLocation[1]);
                guideSteps.put("step2", GuideBuilder.GuideHighlight.create().setPosition(followIconGlobalLocation).setSize(wh));
            }
        }

        if (fragmentCallback != null && fragmentCallback.getTabLayout() != null) {
            View bottomLabel = ((ViewGroup) ZeusTransformUtils.preCheckCast(fragmentCallback.getTabLayout()
                    .getTabsSlidingView().getChildAt(0), ViewGroup.class, "com.byted.dpsdksp")).getChildAt(1);
            if (bottomLabel != null) {
                int[] bottomLabelGlobalLocation = new int[2];
                int[] wh = new int[2];
                bottomLabel.getLocationOnScreen(bottomLabelGlobalLocation);
                wh[0] = bottomLabel.getMeasuredWidth();
                wh[1] = bottomLabel.getMeasuredHeight();
                guideSteps.put("step3", GuideBuilder.GuideHighlight.create().setPosition(bottomLabelGlobalLocation).setSize(wh));
            }
        }
    }

    /**
     * After 3 distinct videos, the like guide is queued once through message 102, 100 ms later.
     */
    private void checkLikeGuide() {
        Log.i("DPDrawFragment", "shouldShowLikeGuide HadLikeGuideShown:" + likeGuideShown + "  WatchedVideoSet.size() = " + watchedIds.size());
        if (!likeGuideShown && watchedIds.size() >= 3 && !likeGuideRequested) {
            likeGuideRequested = true;
            mainHandler.sendEmptyMessageDelayed(102, 100);
        }
    }

    /**
     * Needs follow not hidden, 7 distinct videos and an author not yet followed. While the like
     * guide is queued or visible it retries every 500 ms through 104; otherwise it queues 103
     * once, 300 ms later.
     */
    private void checkFollowGuide(InterstitialPage interstitialPage) {
        boolean isFollowed = false;
        if (interstitialPage != null) {
            FeedItem feedItem = interstitialPage.getFeed();
            if (feedItem != null) {
                isFollowed = AdUtils.isFollowed(feedItem.getAuthor());
            }
        }
        Log.i("DPDrawFragment", "shouldShowFollowGuide HadFollowGuideShown:" + followGuideShown + "  WatchedVideoSet.size() = " + watchedIds.size());
        if (drawParams.mIsHideFollow) {
            return;
        }
        if (!followGuideShown && watchedIds.size() >= 7 && !isFollowed) {
            if (likeGuideRequested || (likeGuideView != null && likeGuideView.getVisibility() == View.VISIBLE)) {
                Message msg5 = Message.obtain();
                msg5.what = 104;
                msg5.obj = interstitialPage;
                mainHandler.sendMessageDelayed(msg5, 500);
                return;
            }
            if (!followGuideRequested) {
                followGuideRequested = true;
                Message msg6 = Message.obtain();
                msg6.obj = interstitialPage;
                msg6.what = 103;
                mainHandler.sendMessageDelayed(msg6, 300);
            }
        }
    }

    /**
     * A guide counts as shown when storage says so or when settings disable it. The watched set is
     * loaded only when some guide is still to come and the page type allows guides.
     */
    private void loadGuideState() {
        likeGuideShown = guideStore.isLikeGuideShown() || !settings.isLikeGuideEnabled();
        followGuideShown = guideStore.isFollowGuideShown() || !settings.isFollowGuideEnabled();
        if (GuideStore.isGuideDisabled(pageType) || likeGuideShown && followGuideShown) {
            return;
        }
        Set<String> watchedVideoSet = guideStore.getWatched();
        if (watchedVideoSet != null) {
            watchedIds.addAll(watchedVideoSet);
        }
        Log.i("DPDrawFragment", "current watched count ：" + (watchedVideoSet != null ? watchedVideoSet.size() : 0));

    }

    /**
     * Called on show, so a follow guide still on screen keeps playback paused.
     */
    private void pauseForGuide() {
        if (followGuideView != null && followGuideView.getVisibility() == View.VISIBLE) {
            if (drawAdapter != null) {
                drawAdapter.pausePlay();
                LG.i("DPDrawFragment", "DPDrawFragment onUserInvisible when pauseForGuide called");
            }
        }
    }

    /**
     * Page type 100 always reports content type 2; other page types use the params' content type.
     */
    private int getContentType() {
        return pageType == 100 ? 2 : drawParams.mDrawContentType;
    }
}

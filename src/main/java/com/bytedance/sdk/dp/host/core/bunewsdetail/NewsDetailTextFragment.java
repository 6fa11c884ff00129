/*
 * Shows one text news article in a screen made of two web views, the article page and its comment
 * page, stacked in a vertical scroller with two ad slots, a related-items view, search words and a
 * bottom bar of comment, like, favor and share actions. initData creates the event tracker,
 * reports the entry, registers on the event bus and registers and preloads three ad configs.
 * initView then wires the views and listeners and loads both URLs. Script messages from each page
 * come in through its own JsBridge and drive layout refreshes, reply pages, comment deletion and
 * event logging. Resume, pause and scroll callbacks build up stay time and read depth.
 * onFragmentDestroy reports these and then releases the bridges, web views and ads.
 */
package com.bytedance.sdk.dp.host.core.bunewsdetail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.core.LuckInfo;
import com.bytedance.sdk.dp.host.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.host.act.DPSearchActivity;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.DebounceClickListener;
import com.bytedance.sdk.dp.host.core.view.digg.DiggTouchListener;
import com.bytedance.sdk.dp.host.core.view.digg.MultiDiggAttacher;
import com.bytedance.sdk.dp.host.core.view.digg.MultiDiggView;
import com.bytedance.sdk.dp.host.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.host.core.web.NewsSnapshotManager;
import com.bytedance.sdk.dp.host.core.web.WebViewRecycler;
import com.bytedance.sdk.dp.host.core.web.WebViewSettings;
import com.bytedance.sdk.dp.proguard.ad.AdLayoutHelper;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdModel;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.api.CommentApi;
import com.bytedance.sdk.dp.proguard.api.ShortUrlApi;
import com.bytedance.sdk.dp.proguard.jsbridge.BridgeResponse;
import com.bytedance.sdk.dp.proguard.jsbridge.BridgeRegistry;
import com.bytedance.sdk.dp.proguard.jsbridge.JsMessage;
import com.bytedance.sdk.dp.proguard.jsbridge.JsBridge;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.decoration.GridDividerDecoration;
import com.bytedance.sdk.dp.proguard.comment.DeleteCommentDialog;
import com.bytedance.sdk.dp.proguard.comment.ConfirmCallback;
import com.bytedance.sdk.dp.proguard.comment.CommentInputDialog;
import com.bytedance.sdk.dp.proguard.event.AdLoadedEvent;
import com.bytedance.sdk.dp.proguard.event.DetailRenderEvent;
import com.bytedance.sdk.dp.proguard.event.FavorEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.helper.ActionCacheHelper;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.helper.ViewCaptureHelper;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.draw.UserInfoHelper;
import com.bytedance.sdk.dp.proguard.reply.ReplyBaseFragment;
import com.bytedance.sdk.dp.proguard.reply.ReplyFragment;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.response.CommentAddResponse;
import com.bytedance.sdk.dp.proguard.response.CommentDeleteResponse;
import com.bytedance.sdk.dp.proguard.response.ShortUrlRsp;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.proguard.share.ShareDialog;
import com.bytedance.sdk.dp.proguard.share.ShareDialogFactory;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.proguard.nativedata.NewsNativeData;
import com.bytedance.sdk.dp.utils.CacheDirUtils;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.HashUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.DrawHandler;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the view of the detail-text contract. It takes a DrawHandler callback, but handleMsg is
 * empty, so the handler only runs posted Runnables.
 */
public class NewsDetailTextFragment extends BaseFragment implements DetailTextContract.IView, DrawHandler.DrawHandlerCallback {

    /**
     * Ad config for the second (bottom) slot, built in initAdRequests from the second ad code id.
     */
    private AdConfig mAdRequestBottom;
    /**
     * Ad config for ads inside the related list. The related view reads it through its listener,
     * and it is also passed to the presenter.
     */
    private AdConfig mRelatedAdRequest;
    /**
     * Ad fetched for the top slot. It is cached so a retry reuses it instead of asking AdManager
     * again, and it is destroyed in onFragmentDestroy.
     */
    private AdModel mAdView;
    /**
     * Ad fetched for the bottom slot. It follows the same caching and destroy rules as the top
     * one.
     */
    private AdModel mAdViewBottom;
    /**
     * Stays null when its constructor throws in initData, so each use checks it first or falls
     * back to an empty enter_from.
     */
    private NewsEventTracker mEventTracker;
    /**
     * elapsedRealtime taken at initData. reportSnapshot subtracts it to get the page load time.
     */
    private long mCreateTime;
    /**
     * Bridge to the article page. getArticleFoldHeight and getDynamicConfig replies are sent
     * through it, and it is released on destroy.
     */
    private JsBridge mContentBridge;
    /**
     * Bridge to the comment page. It carries the delete and add comment responses, and it is
     * released on destroy.
     */
    private JsBridge mCommentBridge;
    /**
     * Set only while a reply page opened from the comment page is showing. canBackPress closes it
     * before letting the activity go back.
     */
    private ReplyFragment mReplyFragment;
    /**
     * Created lazily on the first share tap and reused on later taps.
     */
    private ShareDialog mShareDialog;
    /**
     * Attached to the host activity once, by the first initLikeAction with likes enabled. The like
     * touch listener forwards gestures to it.
     */
    private MultiDiggView mDiggView;
    /**
     * Icon sizes are read from dimensions in the matching init*Action method and reused each time
     * the button is toggled, so those methods must run before a toggle.
     */
    private int mActionLikeWidth;
    private int mActionLikeHeight;
    private int mActionCollectWidth;
    private int mActionCollectHeight;
    private int mActionShareWidth;
    private int mActionShareHeight;
    /**
     * Read from PersonalSetting at the end of initData. initBottomActions and showBottomLayout
     * depend on them, so they must be set before the view is built.
     */
    private boolean mLikeEnabled;
    private boolean mFavorEnabled;
    private boolean mShareEnabled;
    /**
     * Search word grid. It stays hidden until onSearchWordsLoaded gets a non-empty list.
     */
    private RecyclerView mSearchRecyclerView;
    private SearchWordAdapter mSearchWordAdapter;
    private TextView mSearchTitle;
    /**
     * Vertical container holding both web views, the ads, the related view and the search section.
     * Its updateLayout is called through refreshLayoutDelayed whenever a child changes height.
     */
    private DPScrollerLayout mScrollerLayout;
    private TextView mTitle;
    private TextView mSource;
    private DPWebView mContentWebView;
    private DPWebView mCommentWebView;
    /**
     * Loading, error and retry overlays for the article page and the comment page.
     */
    private DPNewsStatusView mContentStatusView;
    private DPNewsStatusView mCommentStatusView;
    private FrameLayout mAdLayout;
    private FrameLayout mAdLayoutBottom;
    private DPNewsRelatedView mRelatedView;
    private ActionButton mLikeAction;
    private ActionButton mCollectAction;
    private ActionButton mShareAction;
    /**
     * Comment input bar. It is inflated in initView but added to the bottom container only when
     * the comment bar is enabled.
     */
    private FrameLayout mCommentLayout;
    private LinearLayout mBottomContainer;
    private View mBottomDiver;
    private FrameLayout mCommentScrollLayout;
    /**
     * Code ids of the top and bottom slots, compared against AdLoadedEvent.getCodeId to decide
     * which slot a loaded ad belongs to.
     */
    private String mAdCodeId;
    private String mAdCodeIdBottom;
    private AdConfig mAdRequest;
    /**
     * Set once a slot's ad has been fetched, so showTopAd and showBottomAd place an ad at most
     * once. When both are true, the bus listener unregisters itself.
     */
    private boolean mAdRequested = false;
    private boolean mAdRequestedBottom = false;
    /**
     * Milliseconds spent resumed, accumulated across resume and pause pairs. mResumeTime is 0
     * while paused, which stops the same span from being counted twice.
     */
    private long mStayDuration = 0L;
    private long mResumeTime = 0L;
    /**
     * Total content height reported by the article page through syncTotalHeight, in unscaled web
     * units. updateReadPercent multiplies it by the web view scale.
     */
    private int mContentTotalHeight = 0;
    /**
     * Tallest visible rect of the article web view seen so far with a non-negative top. The first
     * read-percent case uses its bottom edge.
     */
    private Rect mRect = new Rect();
    /**
     * Highest read percent reached, from 0 to 100. onFragmentDestroy hands it to the tracker and
     * the host listener.
     */
    private int mScrollDepthCache = 0;
    /**
     * Set by onReceivedError for the main page URL and cleared by the retry buttons. While a flag
     * is set, page-finished and progress callbacks leave the error status visible.
     */
    private boolean mContentGetFailed = false;
    private boolean mCommentGetFailed = false;
    /**
     * Runs on the main looper for delayed layout refreshes and the delayed presenter start. Its
     * queue is cleared in onFragmentDestroyView and onFragmentDestroy.
     */
    DrawHandler handler = new DrawHandler(Looper.getMainLooper(), this);
    /**
     * Set when a related item opens another article. It suppresses the onDPNewsDetailExitOnce
     * report on destroy.
     */
    private boolean mJumpedToRelated = false;
    /**
     * Guards reportSnapshot so the snapshot is taken at most once per fragment.
     */
    private boolean mReported = false;

    /**
     * A click toggles the like state. Touch events go to the digg view so it can run its tap
     * animation.
     */
    private DiggTouchListener mLikeTouchListener = new DiggTouchListener() {
        @Override
        public void onDiggClick(View view) {
            if (detailParams.mNewsItem == null) {
                return;
            }
            long groupId = detailParams.mNewsItem.getGroupId();
            boolean liked;
            // The item counts as liked if either the item flag or the shared action cache says so.
            // For example, item false and cache true is treated as liked, so the tap unlikes it
            // and clears both.
            if (!detailParams.mNewsItem.isLiked() && !ActionCacheHelper.getInstance().isLiked(groupId)) {
                liked = false;
            } else {
                liked = true;
            }
            if (liked) {
                updateAction(mLikeAction,
                        ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable", "ttdp_news_unlike"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_like_text, "string", "ttdp_news_like_text"),
                        mActionLikeWidth, mActionLikeHeight);
                detailParams.mNewsItem.setLiked(false);
                ActionCacheHelper.getInstance().removeLike(groupId);
            } else {
                updateAction(mLikeAction,
                        ZeusTransformUtils.mapRes(R.drawable.ttdp_news_like, "drawable", "ttdp_news_like"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_has_like_text, "string", "ttdp_news_has_like_text"),
                        mActionLikeWidth, mActionLikeHeight);
                detailParams.mNewsItem.setLiked(true);
                ActionCacheHelper.getInstance().addLike(groupId);
            }
            // The reporter gets the new state, which is the opposite of the state read before the
            // toggle.
            new LikeReporter(detailParams.mNewsItem).setGroupId(groupId).setLike(!liked).send();
            // The host is told only when the tracker approves the like report and likes are
            // enabled. is_like is read after setLiked, so it carries the new state.
            if (mEventTracker != null && mEventTracker.reportLike() && detailParams != null && detailParams.mWidgetParams != null
                    && detailParams.mWidgetParams.mListener != null && mLikeEnabled) {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", detailParams.mNewsItem.getGroupId());
                map.put("title", detailParams.mNewsItem.getTitle());
                map.put("content_type", detailParams.mNewsItem.getContentType());
                map.put("video_duration", detailParams.mNewsItem.getVideoDuration());
                map.put("video_size", detailParams.mNewsItem.getVideoSize());
                map.put("category", detailParams.mNewsItem.getCategory());
                if (detailParams.mNewsItem.getAuthor() != null) {
                    map.put("author_name", detailParams.mNewsItem.getAuthor().getName());
                }
                map.put("is_stick", detailParams.mNewsItem.isStick());
                map.put("cover_list", detailParams.mNewsItem.getCoverList());
                map.put("is_like", detailParams.mNewsItem.isLiked());
                detailParams.mWidgetParams.mListener.onDPNewsLike(map,
                        new NewsNativeData(detailParams.mNewsItem, detailParams.mCategory, detailParams.mWidgetParams));
            }
        }

        @Override
        public boolean onDiggTouch(View view, MotionEvent event) {
            MultiDiggView diggView = mDiggView;
            if (diggView != null) {
                // Uses the same either-source rule as onDiggClick, so the animation matches the
                // state a click would flip from. It returns whatever the digg view returns for
                // consuming the event.
                boolean liked = detailParams.mNewsItem != null && (detailParams.mNewsItem.isLiked() || ActionCacheHelper.getInstance().isLiked(detailParams.mNewsItem.getGroupId()));
                return mDiggView.onAnchorTouch(view, liked, event);
            }
            return false;
        }
    };

    // Handles calls coming from the comment page script
    private BridgeRegistry mCommentBridgeListener = new BridgeRegistry() {
        @Override
        public void register(String method, JsMessage message) {
            // Only jumpToPage with pageName replyDetail is handled. The page's url and its
            // pageMeta.replyCount open a ReplyFragment inside the detail container.
            if ("jumpToPage".equals(method)) {
                if ("replyDetail".equals(JSON.getString(message.params, "pageName"))) {
                    String url = JSON.getString(message.params, "url");
                    int replyCount = JSON.getInt(JSON.getJsonObject(message.params, "pageMeta"), "replyCount");
                    ReplyFragment.newInstance(isSupportFragment(), detailParams.mNewsItem, detailParams.mCategory, url, replyCount)
                            .setScene(detailParams.getScene())
                            .setFromDetail(true).setPageListener(new ReplyBaseFragment.OnPageListener() {
                        @Override
                        public void onShow(BaseFragment fragment) {
                            // Keeping the fragment lets a back press close the reply page first.
                            // Activity sliding is turned off while the reply page covers the
                            // detail.
                            if (ZeusTransformUtils.instanceOf(fragment, ReplyFragment.class)) {
                                mReplyFragment = (ReplyFragment) ZeusTransformUtils.preCheckCast(fragment,
                                        ReplyFragment.class, "com.byted.dpsdksp");
                            }
                            if (activityCallback != null) {
                                activityCallback.setSlideEnabled(false);
                            }
                        }

                        @Override
                        public void onHide(BaseFragment fragment) {
                            // Clears the reference and turns sliding back on when the reply page
                            // goes away.
                            if (ZeusTransformUtils.instanceOf(fragment, ReplyFragment.class)
                                    && mReplyFragment != null) {
                                mReplyFragment = null;
                            }
                            if (activityCallback != null) {
                                activityCallback.setSlideEnabled(true);
                            }
                        }
                    }).show(getChildManager(), getChildSupportManager(),
                            ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_container, "id",
                            "ttdp_detail_text_container"));
                }
            } else if ("refreshWebviewHeight".equals(method)) {
                // The comment page's height changed. The 50 ms delay lets the web view resize
                // before the scroller re-measures its children.
                refreshLayoutDelayed(50L);
            } else if ("deleteComment".equals(method)) {
                String commentId = JSON.getString(message.params, "commentId");
                // The callback id is captured so the later asynchronous response answers the same
                // script call. A null or empty comment id shows no dialog.
                final String callbackId = message.callbackId;
                if (commentId != null && !TextUtils.isEmpty(commentId)) {
                    DeleteCommentDialog dialog = DeleteCommentDialog.create(ZeusTransformUtils.getContext(NewsDetailTextFragment.this,
                            "com.byted.dpsdksp"));
                    dialog.setListener(new ConfirmCallback() {
                        @Override
                        public void onDelete(String id) {
                            // Runs only after the user confirms in the dialog, using the id the
                            // dialog hands back.
                            CommentApi.deleteComment(id, new Callback() {
                                @Override
                                public void onError(int code, String msg, Object data) {
                                    onFailed(code, msg, (CommentDeleteResponse) ZeusTransformUtils.preCheckCast(data,
                                            CommentDeleteResponse.class, "com.byted.dpsdksp"));
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    onSuccess((CommentDeleteResponse) ZeusTransformUtils.preCheckCast(data,
                                            CommentDeleteResponse.class, "com.byted.dpsdksp"));
                                }

                                public void onSuccess(CommentDeleteResponse rsp) {
                                    // The page gets the deleted id under both keys plus its
                                    // callback id so it can remove the comment. After that the
                                    // user sees a toast and the tracker counts the deletion.
                                    BridgeResponse.create().putParam("comment_id", rsp.getCommentId())
                                            .putParam("comment_id_str", rsp.getCommentId()).setCallbackId(callbackId).send(mCommentBridge);
                                    ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailTextFragment.this,
                                            "com.byted.dpsdksp"),
                                            ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_success,
                                            "string", "ttdp_comment_delete_success")));
                                    if (mEventTracker != null) {
                                        mEventTracker.reportDeleteComment();
                                    }
                                }

                                // On failure only a toast is shown, and the script call gets no
                                // response.
                                public void onFailed(int code, String msg, CommentDeleteResponse rsp) {
                                    ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailTextFragment.this,
                                            "com.byted.dpsdksp"),
                                            ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_fail,
                                            "string", "ttdp_comment_delete_fail")));
                                }
                            });
                        }

                        @Override
                        public void onCancel() {}
                    });
                    dialog.showForComment(commentId);
                }
            }
        }

        @Override
        public void unregister(String method, JsMessage message) {}
    };

    // Handles calls coming from the article page script
    private BridgeRegistry mNewsBridgeListener = new BridgeRegistry() {
        @Override
        public void register(String method, JsMessage message) {
            // Answers with the article height to show before folding, in dp. For example, screen
            // 2000 px, status bar 60 px and density 2 give 4000 - 60 - 96 - 170 = 3674 px. With
            // both ad slots unmeasured, 400 px each is subtracted, leaving 2874 px, which is 1437
            // dp.
            if ("getArticleFoldHeight".equals(method)) {
                if (message != null && !TextUtils.isEmpty(message.callbackId)) {
                    int foldHeight = ScreenUtils.getScreenHeight(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp")) * 2
                            - ScreenUtils.getStatusBarHeight(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"))
                            - ScreenUtils.dp2px(48.0F) - ScreenUtils.dp2px(85.0F);
                    int defaultAdHeight = ScreenUtils.dp2px(200.0F);
                    // An ad slot counts at its measured height only when taller than 30 dp.
                    // Otherwise a 200 dp placeholder is assumed, so the fold stays stable before
                    // the ads load.
                    int height = foldHeight - (mAdLayout.getMeasuredHeight() > ScreenUtils.dp2px(30.0F) ? mAdLayout.getMeasuredHeight() : defaultAdHeight)
                            - (mAdLayoutBottom.getMeasuredHeight() > ScreenUtils.dp2px(30.0F) ? mAdLayoutBottom.getMeasuredHeight() : defaultAdHeight);
                    // Seeds the tallest visible rect before any scrolling, so the first
                    // read-percent case has a starting value.
                    mContentWebView.getLocalVisibleRect(mRect);
                    refreshLayoutDelayed(50L);
                    BridgeResponse.create().setCallbackId(message.callbackId).putParam("height", Integer.valueOf(ScreenUtils.px2dp(height))).send(mContentBridge);
                }
                // Runs whether or not a callback id was present. It notifies the luck listener
                // unless the widget params disable the luck view.
                if (LuckInfo.sNewsListener != null
                        && (detailParams == null || detailParams.mWidgetParams == null || !detailParams.mWidgetParams.mDisableLuckView)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", detailParams.mNewsItem.getGroupId());
                    map.put("category_name", detailParams.mCategory);
                    map.put("enter_from", mEventTracker == null ? "" : mEventTracker.getEnterFrom());
                    LuckInfo.sNewsListener.onDPNewsDetailLoadingOver(map);
                }
            } else {
                if ("syncTotalHeight".equals(method)) {
                    try {
                        // A missing totalHeight yields 0. Any Throwable is swallowed, which keeps
                        // the previous value.
                        mContentTotalHeight = JSON.getInt(message.params, "totalHeight", 0);
                    } catch (Throwable ignored) {
                    }
                } else if ("trackEvent".equals(method)) {
                    // Forwards page events to the event log with category, scene and end_type.
                    // Every key of the page's params object is copied in, and a null params object
                    // or an empty event name logs nothing.
                    if (message.params != null) {
                        String event = JSON.getString(message.params, "event");
                        if ("click_detail".equals(event)) {
                            // click_detail usually expands the article, so a layout refresh is
                            // scheduled as well as the log.
                            onClickDetail();
                        }
                        if (!TextUtils.isEmpty(event)) {
                            JSONObject params = JSON.getJsonObject(message.params, "params");
                            Map<String, Object> map = new HashMap<>();
                            if (detailParams.mWidgetParams != null) {
                                map.put("end_type", detailParams.mWidgetParams.mIsOutside ? "outside" : "inside");
                            }
                            EventBuilder logEvent = EventBuilder.create(detailParams.mCategory,
                                    event, detailParams.getScene(), map);
                            if (params != null && params.length() > 0) {
                                Iterator<String> iterator = params.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) ZeusTransformUtils.preCheckCast(iterator.next(), String.class,
                                            "com.byted.dpsdksp");
                                    logEvent.put(key, JSON.getObject(params, key));
                                }
                            }
                            if ("click_detail".equals(event)) {
                                // click_detail is enriched with the article ids, source and entry
                                // point. It also gets the category when one is set and the source
                                // group id for related articles.
                                logEvent.put("group_id", detailParams.mNewsItem.getGroupId()).put("item_id", detailParams.mNewsItem.getItemId())
                                        .put("group_source", detailParams.mNewsItem.getGroupSource()).put("enter_from", mEventTracker == null ? "" : mEventTracker.getEnterFrom());
                                if (!TextUtils.isEmpty(detailParams.mCategory)) {
                                    logEvent.put("category_name", detailParams.mCategory);
                                }
                                if (detailParams.mIsRelated) {
                                    logEvent.put("from_gid", detailParams.mFromGid);
                                }
                            }
                            if ("feed_detail_load".equals(event)) {
                                logEvent.put("category_name", detailParams.mCategory);
                            }
                            logEvent.send();
                        }
                    }
                } else if ("getDynamicConfig".equals(method)) {
                    // Replies with theme colors for the page's expand button, taken from
                    // PersonalSetting. Any Throwable is swallowed, so the page gets no reply in
                    // that case.
                    try {
                        JSONObject expandBtn = JSON.build();
                        JSON.putObject(expandBtn, "bgColor", PersonalSetting.getInstance().getExpandBtnBgColor());
                        JSON.putObject(expandBtn, "fontColor", PersonalSetting.getInstance().getExpandBtnFontColor());
                        JSONObject theme = JSON.build();
                        JSON.putObject(theme, "expandBtn", expandBtn);
                        BridgeResponse.create().setCallbackId(message.callbackId).putParam("theme", theme).send(mContentBridge);
                    } catch (Throwable ignored) {
                    }
                } else if ("docIsReady".equals(method) && !mCommentGetFailed && mCommentStatusView != null) {
                    mCommentStatusView.hideStatus();
                }
            }
        }

        @Override
        public void unregister(String method, JsMessage message) {}
    };

    /**
     * A loaded ad whose code id matches a slot is shown in that slot. DetailRenderEvent triggers
     * the one-time snapshot.
     */
    private EventListener mBusListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, AdLoadedEvent.class)) {
                AdLoadedEvent adEvent = (AdLoadedEvent) ZeusTransformUtils.preCheckCast(event,
                        AdLoadedEvent.class, "com.byted.dpsdksp");
                if (mAdCodeId != null && mAdCodeId.equals(adEvent.getCodeId())) {
                    showTopAd();
                } else if (mAdCodeIdBottom != null && mAdCodeIdBottom.equals(adEvent.getCodeId())) {
                    showBottomAd();
                }
                // Non-short-circuit & on two booleans gives the same result as &&. Once both slots
                // have been filled, later ad events are not needed.
                if (mAdRequested & mAdRequestedBottom) {
                    EventBus.getInstance().unregister(this);
                }
            } else if (ZeusTransformUtils.instanceOf(event, DetailRenderEvent.class)) {
                reportSnapshot();
            }
        }
    };

    /**
     * Callbacks for the article web view. They hide the loading overlay, show the bottom bar and
     * relayout once the page is ready, and show the error overlay when the main URL fails.
     */
    private WebPageCallback mContentWebViewCallback = new WebPageCallback() {
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            // The bottom bar appears only after the article loads without error, so it never sits
            // over an error page.
            if (!mContentGetFailed && mContentStatusView != null) {
                mContentStatusView.hideStatus();
                showBottomLayout();
            }
            refreshLayoutDelayed(30L);
            if (detailParams.mWidgetParams != null && detailParams.mWidgetParams.mListener != null) {
                detailParams.mWidgetParams.mListener.onDPNewsDetailLoad();
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            super.onProgressChanged(progress);
            // Progress above 90 is treated as loaded, so the overlay can go before onPageFinished
            // arrives.
            if (progress > 90 && !mContentGetFailed && mContentStatusView != null) {
                mContentStatusView.hideStatus();
                showBottomLayout();
                refreshLayoutDelayed(30L);
            }
        }

        @Override
        public void onReceivedError(String url, int code, String msg) {
            super.onReceivedError(url, code, msg);
            LG.d("DPNewsDetailTextFrag", "news load error: " + code + ", " + msg);
            // Only errors for the article URL itself mark the page failed. Errors from other
            // resources the page loads are logged and ignored.
            if (url != null && url.equals(detailParams.getNewsUrl())) {
                mContentGetFailed = true;
                if (mContentStatusView != null) {
                    mContentStatusView.showError();
                }
                refreshLayoutDelayed(30L);
            }
        }
    };

    /**
     * Same scheme as the article callbacks, but for the comment URL. The bottom bar is not touched
     * here.
     */
    private WebPageCallback mCommentWebViewCallback = new WebPageCallback() {
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!mCommentGetFailed && mCommentStatusView != null) {
                mCommentStatusView.hideStatus();
            }
            refreshLayoutDelayed(30L);
        }

        @Override
        public void onProgressChanged(int progress) {
            super.onProgressChanged(progress);
            if (progress > 90 && !mCommentGetFailed && mCommentStatusView != null) {
                mCommentStatusView.hideStatus();
                refreshLayoutDelayed(30L);
            }
        }

        @Override
        public void onReceivedError(String url, int code, String msg) {
            super.onReceivedError(url, code, msg);
            LG.d("DPNewsDetailTextFrag", "comment load error: " + code + ", " + msg);
            // Only a failure of the comment URL itself shows the comment error overlay.
            if (url != null && url.equals(detailParams.getCommentUrl())) {
                mCommentGetFailed = true;
                if (mCommentStatusView != null) {
                    mCommentStatusView.showError();
                }
                refreshLayoutDelayed(30L);
            }
        }
    };

    private DetailParams detailParams;
    private DPNewsDetailActivity.DetailCallback activityCallback;

    @Override
    public BaseContract.Presenter createPresenter() {
        // The presenter is built from the current field values. See createDetailPresenter for what
        // must be set first.
        return createDetailPresenter();
    }

    /**
     * Keeps the detail parameters and the activity callback that the listeners use later, such as
     * for toggling slide while a reply page shows.
     */
    public NewsDetailTextFragment(DetailParams params, DPNewsDetailActivity.DetailCallback callback) {
        super();
        DPNewsDetailActivity.DetailCallback wrappedCallback = (DPNewsDetailActivity.DetailCallback) ZeusTransformUtils.wrapperContextForParams(callback,
                DPNewsDetailActivity.DetailCallback.class, "com.byted.dpsdksp");
        detailParams = params;
        activityCallback = wrappedCallback;
    }

    @Override
    public Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_detail_text, "layout", "ttdp_frag_detail_text");
    }

    /**
     * Order matters: the tracker and entry report come first, then bus registration, then ad
     * registration, and the action flags are read last. The flags must be set before initView
     * builds the bottom bar.
     */
    @Override
    public void initData(Bundle bundle) {
        mCreateTime = SystemClock.elapsedRealtime();
        // If tracker creation throws, mEventTracker stays null and the tracker-gated reports below
        // are skipped.
        try {
            mEventTracker = new NewsEventTracker(detailParams.mCategory, detailParams.mNewsItem, detailParams.mIsRelated, detailParams.mFromGid,
                    detailParams.getLogExtra(), detailParams.getScene(), getRootGroupId(), detailParams.getExtra());
        } catch (Throwable e) {
            LG.d("DPNewsDetailTextFrag", "detail log error: category or feed");
        }
        NewsEventTracker tracker = mEventTracker;
        // The entry map is built only when the tracker approves a go-detail report. It then goes
        // to the host listener and the luck listener.
        if (tracker != null && tracker.reportGoDetail()) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", detailParams.mNewsItem.getGroupId());
            map.put("category_name", detailParams.mCategory);
            map.put("enter_from", mEventTracker.getEnterFrom());
            map.put("is_stick", detailParams.mNewsItem.isStick());
            map.put("is_stick_protect", detailParams.mNewsItem.isStickProtect());
            map.put("title", detailParams.mNewsItem.getTitle());
            map.put("content_type", detailParams.mNewsItem.getContentType());
            map.put("video_duration", detailParams.mNewsItem.getVideoDuration());
            map.put("video_size", detailParams.mNewsItem.getVideoSize());
            map.put("category", detailParams.mNewsItem.getCategory());
            if (detailParams.mNewsItem.getAuthor() != null) {
                map.put("author_name", detailParams.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", detailParams.mNewsItem.isStick());
            map.put("cover_list", detailParams.mNewsItem.getCoverList());
            map.put("publish_time", detailParams.mNewsItem.getPublishTime());
            AuthorInfo author = detailParams.mNewsItem.getAuthor();
            if (author != null) {
                map.put("author_category", author.getCategory());
                if (author != null && !TextUtils.isEmpty(author.getUserId())) {
                    // Only a shortened hash of the author id is handed out
                    String hash = HashUtils.toHexString(HashUtils.digest(author.getUserId().getBytes()));
                    // Keeps only the first 16 characters when the hex string is longer. A shorter
                    // or empty hash is passed through unchanged.
                    map.put("author_id", !TextUtils.isEmpty(hash) && hash.length() > 16 ? hash.substring(0, 16) : hash);
                }
            }
            DetailParams params = detailParams;
            if (params != null && params.mWidgetParams != null && detailParams.mWidgetParams.mListener != null) {
                detailParams.mWidgetParams.mListener.onDPNewsDetailEnter(map);
            }
            if (LuckInfo.sNewsListener != null) {
                DetailParams luckParams = detailParams;
                // The luck listener is notified unless the widget params disable the luck view. An
                // exception it throws is printed and does not stop initData.
                if (luckParams == null || luckParams.mWidgetParams == null || !detailParams.mWidgetParams.mDisableLuckView) {
                    try {
                        LuckInfo.sNewsListener.onDPNewsDetailEnter(map);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Unregistered in onFragmentDestroy, or earlier by the listener itself once both ad slots
        // are filled.
        EventBus.getInstance().register(mBusListener);
        initAdRequests();
        mLikeEnabled = PersonalSetting.getInstance().isLikeEnabled();
        mFavorEnabled = PersonalSetting.getInstance().isFavorEnabled();
        mShareEnabled = PersonalSetting.getInstance().isShareEnabled();
    }

    /**
     * Without widget params no ad config is built, so the three config fields stay null. The two
     * code ids are saved for matching bus events.
     */
    private void initAdRequests() {
        DetailParams params = detailParams;
        if (params != null && params.mWidgetParams != null) {
            IDPAdListener mAdListener = detailParams.mWidgetParams.mAdListener;
            registerAd(mAdRequest = buildAdRequest(mAdCodeId = detailParams.mWidgetParams.mNewsFirstAdCodeId), mAdListener);
            registerAd(mAdRequestBottom = buildAdRequest(mAdCodeIdBottom = detailParams.mWidgetParams.mNewsSecondAdCodeId), mAdListener);
            registerAd(mRelatedAdRequest = buildAdRequest(detailParams.mWidgetParams.mRelatedAdCodeId), mAdListener);
        }
    }

    private AdConfig buildAdRequest(String codeId) {
        // Width is the screen width in dp minus 8, for example 1080 px at density 3 gives 360 - 8
        // = 352. Height is 0. It is only called when widget params exist, so the hashCode receiver
        // is not null.
        return AdConfig.create(detailParams.getScene()).setCodeId(codeId).setExtra(detailParams.getExtra())
                .setWidgetHash(((Object) detailParams.mWidgetParams).hashCode()).setCategory(detailParams.mCategory)
                .setWidth(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext())) - 8).setHeight(0);
    }

    /**
     * Registers the config with the host's ad listener, then preloads, so an ad may be ready when
     * a show method asks AdManager for it.
     */
    private void registerAd(AdConfig request, IDPAdListener listener) {
        AdManager.getInstance().register(2, request, listener);
        AdManager.getInstance().preload(request, 0);
    }

    @Override
    public void initView(View view) {
        // The close button finishes the host activity, if one is attached.
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_close, "id", "ttdp_detail_text_close"))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }
        });
        mScrollerLayout = (DPScrollerLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_scroller_layout,
                "id", "ttdp_detail_text_scroller_layout")), DPScrollerLayout.class, "com.byted.dpsdksp");
        mContentStatusView = (DPNewsStatusView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_status,
                "id", "ttdp_detail_text_status")), DPNewsStatusView.class, "com.byted.dpsdksp");
        mCommentStatusView = (DPNewsStatusView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_web_comment_error,
                "id", "ttdp_detail_text_web_comment_error")), DPNewsStatusView.class, "com.byted.dpsdksp");
        mTitle = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_title,
                "id", "ttdp_detail_text_title")), TextView.class, "com.byted.dpsdksp");
        mSource = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_source,
                "id", "ttdp_detail_text_source")), TextView.class, "com.byted.dpsdksp");
        mContentWebView = (DPWebView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_web_news,
                "id", "ttdp_detail_text_web_news")), DPWebView.class, "com.byted.dpsdksp");
        mCommentWebView = (DPWebView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_web_comment,
                "id", "ttdp_detail_text_web_comment")), DPWebView.class, "com.byted.dpsdksp");
        mAdLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_ad1,
                "id", "ttdp_detail_text_ad1")), FrameLayout.class, "com.byted.dpsdksp");
        mAdLayoutBottom = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_ad2,
                "id", "ttdp_detail_text_ad2")), FrameLayout.class, "com.byted.dpsdksp");
        mRelatedView = (DPNewsRelatedView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_detail_text_related_view,
                "id", "ttdp_detail_text_related_view")), DPNewsRelatedView.class, "com.byted.dpsdksp");
        mBottomContainer = (LinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_news_bottom_layout,
                "id", "ttdp_news_bottom_layout")), LinearLayout.class, "com.byted.dpsdksp");
        mBottomDiver = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_news_bottom_divide_line, "id", "ttdp_news_bottom_divide_line"));
        mCommentScrollLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_news_comment_scroll_layout,
                "id", "ttdp_news_comment_scroll_layout")), FrameLayout.class, "com.byted.dpsdksp");
        mSearchTitle = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_search_title,
                "id", "ttdp_search_title")), TextView.class, "com.byted.dpsdksp");
        mSearchRecyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_search_recycler_view,
                "id", "ttdp_search_recycler_view")), RecyclerView.class, "com.byted.dpsdksp");
        // The action buttons are created in code. addAction places them in the order
        // initBottomActions picks.
        mLikeAction = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        mCollectAction = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        mShareAction = new ActionButton(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        // Inflated without a parent. initCommentInput gives it layout params before adding it.
        mCommentLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(ZeusTransformUtils.getContext(this,
                "com.byted.dpsdksp")),
                ZeusTransformUtils.mapRes(R.layout.ttdp_comment_view, "layout", "ttdp_comment_view"), null,
                "com.byted.dpsdksp"), FrameLayout.class, "com.byted.dpsdksp");
        // The related view gets its ad config, parameters and group ids through this listener.
        // Opening a related article marks the jump and finishes this activity.
        mRelatedView.setListener(new NewsRelatedAdapter.OnRelatedItemClickListener() {
            @Override
            public AdConfig getAdRequest() {
                return mRelatedAdRequest;
            }

            @Override
            public DetailParams getParams() {
                return detailParams;
            }

            @Override
            public long getSourceGroupId() {
                return NewsDetailTextFragment.this.getRootGroupId();
            }

            @Override
            public void onItemRemove(View view, int position) {
                mRelatedView.removeItem(position);
            }

            @Override
            public long getFeedGroupId() {
                return detailParams.mNewsItem.getGroupId();
            }

            @Override
            public void onJump() {
                mJumpedToRelated = true;
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }
        });
        // On each vertical scroll, the tallest visible rect is kept and the read percent is
        // updated. The scroll is then forwarded to the luck listener and the news listener.
        mScrollerLayout.setOnVerticalScrollChangeListener(new DPScrollerLayout.OnVerticalScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollY, int oldScrollY, int scrollState) {
                Rect rect = new Rect();
                mContentWebView.getLocalVisibleRect(rect);
                // A rect replaces mRect only if its top is non-negative and it is taller. For
                // example, an 800 px tall stored rect is replaced by a 1200 px one with top 0.
                if (rect.top >= 0 && rect.bottom - rect.top > mRect.bottom - mRect.top) {
                    mRect = rect;
                }
                updateReadPercent();
                if (LuckInfo.sNewsListener != null
                        && (detailParams == null || detailParams.mWidgetParams == null || !detailParams.mWidgetParams.mDisableLuckView)) {
                    LuckInfo.sNewsListener.onDPNewsDetailScrollChange(view, scrollY, oldScrollY, scrollState);
                }
                if (detailParams.getNewsListener() != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", detailParams.mNewsItem.getGroupId());
                    map.put("category_name", detailParams.mCategory);
                    map.put("dx", 0);
                    // dx is always 0 because the scroller moves only vertically. dy is the signed
                    // change since the last callback.
                    map.put("dy", scrollY - oldScrollY);
                    map.put("scroll_state", scrollState);
                    detailParams.getNewsListener().onDPNewsOtherD(map);
                }
            }
        });
        // Tapping the title copies the article URL to the clipboard and shows a toast. The
        // debounce stops repeated taps from copying repeatedly.
        mTitle.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onDebounceClick() {
                super.onDebounceClick();
                if (detailParams != null) {
                    String url = detailParams.getNewsUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    ClipboardUtils.copy(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"), url);
                    ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"),
                            ZeusTransformUtils.getResources(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_copy_success, "string",
                            "ttdp_str_copy_success")));
                }
            }
        });
        mCommentStatusView.showLoading();
        // Retry does nothing while offline. Otherwise it reloads the comment page and retries both
        // ad slots, which return at once if already filled.
        mCommentStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"))) {
                    return;
                }
                mCommentGetFailed = false;
                mCommentStatusView.showLoading();
                mCommentWebView.loadUrl(detailParams.getCommentUrl());
                showTopAd();
                showBottomAd();
            }
        });
        mContentStatusView.showLoading();
        // Retrying the article also reloads the comment page if that page failed too.
        mContentStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"))) {
                    return;
                }
                mContentGetFailed = false;
                mContentStatusView.showLoading();
                mContentWebView.loadUrl(detailParams.getNewsUrl());
                if (mCommentGetFailed) {
                    mCommentGetFailed = false;
                    mCommentStatusView.showLoading();
                    mCommentWebView.loadUrl(detailParams.getCommentUrl());
                }
                showTopAd();
                showBottomAd();
            }
        });
        mTitle.setText(detailParams.getTitle());
        mSource.setText(detailParams.getSource());
        // The web view clients and bridges must be installed before loadUrl, or the first load's
        // callbacks and script messages would be missed.
        initBottomActions();
        initWebViews();
        mContentWebView.loadUrl(detailParams.getNewsUrl());
        mCommentWebView.loadUrl(detailParams.getCommentUrl());
        mSearchTitle.setVisibility(View.GONE);
        mSearchRecyclerView.setVisibility(View.GONE);
        // Search words are laid out two per row.
        mSearchRecyclerView.setLayoutManager(new GridLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), 2));
        mSearchRecyclerView.addItemDecoration(new GridDividerDecoration(ZeusTransformUtils.getContext(this,
                "com.byted.dpsdksp"), -1, 8));
        SearchWordAdapter adapter = mSearchWordAdapter = new SearchWordAdapter(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        mSearchRecyclerView.setAdapter(adapter);
        // A tapped search word opens the search activity with its key and text. The group id is -1
        // when there is no item, and a trending_words_click event is logged.
        mSearchWordAdapter.setItemEventListener(new MultiTypeAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, Object data, ItemViewFinder holder, int position) {
                if (ZeusTransformUtils.instanceOf(data, SearchWord.class)) {
                    if (detailParams == null) {
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    if (detailParams.mWidgetParams != null) {
                        map.put("end_type", detailParams.mWidgetParams.mIsOutside ? "outside" : "inside");
                    }
                    DPSearchActivity.start(((SearchWord) ZeusTransformUtils.preCheckCast(data, SearchWord.class, "com.byted.dpsdksp")).key,
                            detailParams.mCategory, mEventTracker == null ? "" : mEventTracker.getEnterFrom(),
                            detailParams.mNewsItem == null ? -1L : detailParams.mNewsItem.getGroupId(),
                            ((SearchWord) ZeusTransformUtils.preCheckCast(data, SearchWord.class, "com.byted.dpsdksp")).text, "tuwen",
                            detailParams.getScene(), detailParams.mCategory, "", "", map);
                    EventBuilder.create(detailParams.mCategory, "trending_words_click", detailParams.getScene(), map)
                            .put("group_id", detailParams.mNewsItem != null ? detailParams.mNewsItem.getGroupId() : -1L)
                            .put("category_name", detailParams.mCategory)
                            .put("enter_from", mEventTracker == null ? "" : mEventTracker.getEnterFrom())
                            .put("words_content",
                            ((SearchWord) ZeusTransformUtils.preCheckCast(data, SearchWord.class, "com.byted.dpsdksp")).text)
                            .put("group_type", "tuwen").put("scene_type", "").put("component_type", "").send();
                }
            }

            @Override
            public boolean onItemLongClick(View view, Object data, ItemViewFinder holder, int position) {
                return false;
            }
        });
        // Ads are hidden for stick items, and for items marked ad-hidden unless ads are forced.
        // Hiding also removes the related view.
        boolean hideAd = detailParams.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (!isStick() && !hideAd) {
            showTopAd();
            showBottomAd();
        } else {
            mAdLayout.setVisibility(View.GONE);
            mAdLayoutBottom.setVisibility(View.GONE);
            mRelatedView.setVisibility(View.GONE);
        }
    }

    /**
     * A root-group item reports its own group id. Otherwise the group id from the detail
     * parameters is used.
     */
    private long getRootGroupId() {
        if (detailParams.mNewsItem != null && detailParams.mNewsItem.isRootGroup()) {
            return detailParams.mNewsItem.getGroupId();
        }
        return detailParams.mGroupId;
    }

    // Orders the like, favor and share buttons depending on which of them are enabled
    private void initBottomActions() {
        if (PersonalSetting.getInstance().isCommentBarEnabled()) {
            initCommentInput();
        }
        boolean likeEnabled = this.mLikeEnabled;
        // Disabled actions add an empty placeholder, so the three equal-width slots keep the
        // enabled buttons to the right. For example, like only gives empty, empty, like, and like
        // plus favor gives empty, like, favor. With all three disabled no branch matches and
        // nothing is added.
        if (likeEnabled && mFavorEnabled && mShareEnabled || !likeEnabled && !mFavorEnabled && mShareEnabled || !likeEnabled && mFavorEnabled && mShareEnabled) {
            initLikeAction();
            initFavorAction();
            initShareAction();
        } else if (likeEnabled && !mFavorEnabled && !mShareEnabled) {
            initShareAction();
            initFavorAction();
            initLikeAction();
        } else if (!likeEnabled && mFavorEnabled && !mShareEnabled || likeEnabled && mFavorEnabled && !mShareEnabled) {
            initShareAction();
            initLikeAction();
            initFavorAction();
        } else if (likeEnabled && !mFavorEnabled && mShareEnabled) {
            initFavorAction();
            initLikeAction();
            initShareAction();
        }
    }

    /**
     * The input bar takes the display width minus a fixed dimension, at the action bar height. It
     * is added before the action slots, so it sits on the left. This needs an attached host
     * activity.
     */
    private void initCommentInput() {
        int width = ((WindowManager) ZeusTransformUtils.preCheckCast(getHostActivity().getSystemService("window"),
                WindowManager.class, "com.byted.dpsdksp")).getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - ZeusTransformUtils.getResources(this,
                "com.byted.dpsdksp")
                .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_comment_other, "dimen",
                "ttdp_comment_other")),
                ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_layout_height, "dimen",
                "ttdp_news_detail_like_layout_height")));
        mCommentLayout.setLayoutParams(params);
        mBottomContainer.addView(mCommentLayout);
        // Tapping the bar opens the input dialog with a hint. Submitted text goes to sendComment,
        // and the tap is counted by the tracker.
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentInputDialog.create(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"),
                        new CommentInputDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(String text) {
                        sendComment(text);
                    }
                }, ZeusTransformUtils.getResources(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_base_msg2, "string",
                        "ttdp_comment_base_msg2"))).show();
                if (mEventTracker != null) {
                    mEventTracker.reportCommentWriteClick();
                }
            }
        });
    }

    /**
     * With likes disabled, only a placeholder is added so the slot layout stays the same.
     */
    private void initLikeAction() {
        if (mLikeEnabled) {
            if (mDiggView == null) {
                mDiggView = MultiDiggAttacher.attachToActivity(getHostActivity());
            }
            // Width and height are both taken from the like image height dimension, so the icon is
            // square.
            mActionLikeWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_img_height, "dimen",
                    "ttdp_news_detail_like_img_height"));
            mActionLikeHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_img_height, "dimen",
                    "ttdp_news_detail_like_img_height"));
            // The initial icon uses the same either-source rule as the click handler.
            if (detailParams.mNewsItem != null && (detailParams.mNewsItem.isLiked() || ActionCacheHelper.getInstance().isLiked(detailParams.mNewsItem.getGroupId()))) {
                updateAction(mLikeAction, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_like, "drawable", "ttdp_news_like"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_has_like_text, "string",
                        "ttdp_news_has_like_text"), mActionLikeWidth, mActionLikeHeight);
            } else {
                updateAction(mLikeAction, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unlike, "drawable",
                        "ttdp_news_unlike"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_like_text, "string",
                        "ttdp_news_like_text"), mActionLikeWidth, mActionLikeHeight);
            }
            addAction(mLikeAction);
            // A touch listener is used instead of a click listener so the digg view sees the whole
            // gesture, including long presses.
            mLikeAction.setOnTouchListener(mLikeTouchListener);
        } else {
            addAction(new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        }
    }

    private void initFavorAction() {
        if (mFavorEnabled) {
            mActionCollectWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_favor_img_width, "dimen",
                    "ttdp_news_detail_favor_img_width"));
            mActionCollectHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_favor_img_height, "dimen",
                    "ttdp_news_detail_favor_img_height"));
            // Like the like button, the favored state is true if the item flag or the action cache
            // says so.
            if (detailParams.mNewsItem != null && (detailParams.mNewsItem.isFavored() || ActionCacheHelper.getInstance().isFavored(detailParams.mNewsItem.getGroupId()))) {
                updateAction(mCollectAction, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_favor, "drawable", "ttdp_news_favor"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_has_favor_text, "string",
                        "ttdp_news_has_favor_text"), mActionCollectWidth, mActionCollectHeight);
            } else {
                updateAction(mCollectAction, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unfavor, "drawable",
                        "ttdp_news_unfavor"),
                        ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_text, "string",
                        "ttdp_news_favor_text"), mActionCollectWidth, mActionCollectHeight);
            }
            addAction(mCollectAction);
            mCollectAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailParams.mNewsItem == null) {
                        return;
                    }
                    long groupId = detailParams.mNewsItem.getGroupId();
                    boolean favored;
                    if (!detailParams.mNewsItem.isFavored() && !ActionCacheHelper.getInstance().isFavored(groupId)) {
                        favored = false;
                    } else {
                        favored = true;
                    }
                    // Flips the favored state in the icon, the item and the cache together, and
                    // shows a toast for the new state.
                    if (favored) {
                        updateAction(mCollectAction,
                                ZeusTransformUtils.mapRes(R.drawable.ttdp_news_unfavor, "drawable",
                                "ttdp_news_unfavor"),
                                ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_text, "string",
                                "ttdp_news_favor_text"), mActionCollectWidth, mActionCollectHeight);
                        detailParams.mNewsItem.setFavored(false);
                        ToastHelper.show(getHostActivity(),
                                ZeusTransformUtils.getResources(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                                .getString(ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_cancel_text, "string",
                                "ttdp_news_favor_cancel_text")));
                        ActionCacheHelper.getInstance().removeFavor(groupId);
                    } else {
                        updateAction(mCollectAction,
                                ZeusTransformUtils.mapRes(R.drawable.ttdp_news_favor, "drawable",
                                "ttdp_news_favor"),
                                ZeusTransformUtils.mapRes(R.string.ttdp_news_has_favor_text, "string",
                                "ttdp_news_has_favor_text"), mActionCollectWidth, mActionCollectHeight);
                        detailParams.mNewsItem.setFavored(true);
                        ToastHelper.show(getHostActivity(),
                                ZeusTransformUtils.getResources(NewsDetailTextFragment.this, "com.byted.dpsdksp")
                                .getString(ZeusTransformUtils.mapRes(R.string.ttdp_news_favor_success_text, "string",
                                "ttdp_news_favor_success_text")));
                        ActionCacheHelper.getInstance().addFavor(groupId);
                    }
                    // The favor event and the host map carry the new state. The host is told only
                    // when the tracker approves and favoring is enabled.
                    new FavorEvent().setGroupId(groupId).setFavor(!favored).send();
                    if (mEventTracker != null && mEventTracker.reportFavor() && detailParams != null && detailParams.mWidgetParams != null
                            && detailParams.mWidgetParams.mListener != null && mFavorEnabled) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("group_id", detailParams.mNewsItem.getGroupId());
                        map.put("title", detailParams.mNewsItem.getTitle());
                        map.put("content_type", detailParams.mNewsItem.getContentType());
                        map.put("video_duration", detailParams.mNewsItem.getVideoDuration());
                        map.put("video_size", detailParams.mNewsItem.getVideoSize());
                        map.put("category", detailParams.mNewsItem.getCategory());
                        if (detailParams.mNewsItem.getAuthor() != null) {
                            map.put("author_name", detailParams.mNewsItem.getAuthor().getName());
                        }
                        map.put("is_stick", detailParams.mNewsItem.isStick());
                        map.put("cover_list", detailParams.mNewsItem.getCoverList());
                        map.put("is_favor", detailParams.mNewsItem.isFavored());
                        detailParams.mWidgetParams.mListener.onDPNewsFavor(map,
                                new NewsNativeData(detailParams.mNewsItem, detailParams.mCategory, detailParams.mWidgetParams));
                    }
                }
            });
        } else {
            addAction(new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        }
    }

    /**
     * The share button opens a shared dialog whose item listener is set again on each tap. Only
     * privacy settings and copy link are handled.
     */
    private void initShareAction() {
        if (mShareEnabled) {
            mActionShareWidth = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_share_img_width, "dimen",
                    "ttdp_news_detail_share_img_width"));
            mActionShareHeight = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                    .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_share_img_height, "dimen",
                    "ttdp_news_detail_share_img_height"));
            updateAction(mShareAction, ZeusTransformUtils.mapRes(R.drawable.ttdp_news_share, "drawable", "ttdp_news_share"),
                    ZeusTransformUtils.mapRes(R.string.ttdp_news_share_text, "string", "ttdp_news_share_text"),
                    mActionShareWidth, mActionShareHeight);
            addAction(mShareAction);
            mShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mShareDialog == null) {
                        mShareDialog = ShareDialogFactory.create(getHostActivity());
                    }
                    mShareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(String type) {
                            switch (type) {
                                case "privacy_setting":
                                    DPPrivacySettingActivity.start(detailParams.mCategory, detailParams.getScene());
                                    break;
                                case "copy_link":
                                    // Copy link asks the short-URL service for the item's share
                                    // URL. It does nothing when there is no item or no share URL,
                                    // and any Throwable while requesting is swallowed.
                                    try {
                                        if (detailParams.mNewsItem == null) {
                                            return;
                                        }
                                        String shareUrl = detailParams.mNewsItem.getShareUrl();
                                        if (TextUtils.isEmpty(shareUrl)) {
                                            return;
                                        }
                                        ShortUrlApi.request(shareUrl, new Callback() {
                                            @Override
                                            public void onError(int code, String msg, Object data) {
                                                onFailed(code, msg, (ShortUrlRsp) ZeusTransformUtils.preCheckCast(data,
                                                        ShortUrlRsp.class, "com.byted.dpsdksp"));
                                            }

                                            @Override
                                            public void onSuccess(Object data) {
                                                onSuccess((ShortUrlRsp) ZeusTransformUtils.preCheckCast(data,
                                                        ShortUrlRsp.class, "com.byted.dpsdksp"));
                                            }

                                            public void onSuccess(ShortUrlRsp rsp) {
                                                List<ShortUrlRsp.Item> items;
                                                ShortUrlRsp.Item item;
                                                String shortUrl;
                                                // Only the first returned item's short URL is used.
                                                // A null response, empty list or empty URL copies
                                                // nothing and shows no toast.
                                                if (rsp != null && (items = rsp.getItems()) != null && !items.isEmpty()
                                                        && (item = (ShortUrlRsp.Item) ZeusTransformUtils.preCheckCast(items.get(0),
                                                        ShortUrlRsp.Item.class, "com.byted.dpsdksp"))
                                                        != null) {
                                                    shortUrl = item.getShortUrl();
                                                } else {
                                                    shortUrl = null;
                                                }
                                                if (!TextUtils.isEmpty(shortUrl)) {
                                                    ClipboardUtils.copy(InnerManager.getContext(), shortUrl);
                                                    Context context = InnerManager.getContext();
                                                    ToastHelper.show(NewsDetailTextFragment.this.getHostActivity(),
                                                            ZeusTransformUtils.getResources(context,
                                                            "com.byted.dpsdksp")
                                                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_copy_success,
                                                            "string", "ttdp_str_copy_success")));
                                                }
                                            }

                                            // Failure is silent, so the user gets no feedback when
                                            // shortening fails.
                                            public void onFailed(int code, String msg, ShortUrlRsp rsp) {}
                                        });
                                    } catch (Throwable ignored) {}
                                    break;
                            }
                        }
                    });
                    // Report, dislike and block are hidden. Copy link is offered only when there
                    // is a news item to take the URL from.
                    mShareDialog.setReportVisible(false);
                    mShareDialog.setCopyLinkVisible(detailParams.mNewsItem != null);
                    mShareDialog.setDislikeVisible(false);
                    mShareDialog.setBlockVisible(false);
                    mShareDialog.show();
                }
            });
        } else {
            addAction(new EmptyActionView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        }
    }

    /**
     * A null button is ignored. With the comment bar enabled the label is cleared and only the
     * icon shows, leaving room for the input bar.
     */
    private void updateAction(ActionButton action, int iconRes, int textRes, int width, int height) {
        if (action == null) {
            return;
        }
        if (PersonalSetting.getInstance().isCommentBarEnabled()) {
            action.setText("");
        } else {
            action.setText(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp").getString(textRes));
        }
        action.setIcon(iconRes);
        action.setIconSize(width, height);
    }

    /**
     * Width 0 with weight 1 gives each slot an equal share of the width the comment input leaves.
     */
    private void addAction(FrameLayout layout) {
        if (layout == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_news_detail_like_layout_height, "dimen",
                "ttdp_news_detail_like_layout_height")));
        params.weight = 1.0F;
        layout.setLayoutParams(params);
        mBottomContainer.addView(layout);
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        // Records the last scroll position before the fragment stops, so the final read depth is
        // counted.
        updateReadPercent();
    }

    // Keeps the highest read percent of the article, clamped to 0..100
    private void updateReadPercent() {
        int ownScrollY = mScrollerLayout.getScrollY();
        // The content height in pixels is the larger of the web view's own content height and the
        // page-reported total, each times the scale. For example, 3000 × 2 and 3500 × 2 give 7000.
        int max = Math.max(Math.round(mContentWebView.getContentHeight() * mContentWebView.getScale()),
                Float.valueOf(mContentTotalHeight * mContentWebView.getScale()).intValue());
        // Guards the division when nothing has been measured yet.
        if (max <= 0) {
            max = 1;
        }
        int percent;
        // Before the scroller passes the article's top, depth comes from the tallest visible rect,
        // for example bottom 1400 of 7000 gives 20. Past the top with the web view scrolled, it is
        // (1800 + 3400) / 7000, which gives 74. Otherwise it is 0.
        if (ownScrollY >= 0 && ownScrollY <= mContentWebView.getTop()) {
            percent = Math.round(mRect.bottom * 100.0F / max);
        } else if (ownScrollY > mContentWebView.getTop() && mContentWebView.getScrollY() > 0) {
            percent = Math.round((mContentWebView.getMeasuredHeight() + mContentWebView.getScrollY()) * 100.0F / max);
        } else {
            percent = 0;
        }
        if (percent > mScrollDepthCache) {
            mScrollDepthCache = percent;
            if (percent < 0) {
                mScrollDepthCache = 0;
            } else if (percent > 100) {
                mScrollDepthCache = 100;
            }
        }
    }

    /**
     * Places the bottom ad at most once. It uses the cached ad or fetches one from AdManager. If
     * no ad is ready, it returns without marking the slot, so a later AdLoadedEvent or retry can
     * fill it.
     */
    private void showBottomAd() {
        boolean hideAd = detailParams.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (!isStick() && !hideAd) {
            if (mAdRequestedBottom) {
                return;
            }
            AdModel ad = mAdViewBottom;
            if (ad == null) {
                ad = AdManager.getInstance().getAd(mAdRequestBottom);
                if (ad == null) {
                    return;
                }
                mAdViewBottom = ad;
            }
            // Marked before the view check, so an ad without a view hides the slot and is not
            // tried again.
            mAdRequestedBottom = true;
            View view = ad.getAdView();
            if (view != null) {
                mAdLayoutBottom.removeAllViews();
                mAdLayoutBottom.addView(view);
                AdLayoutHelper.adjust(mAdLayoutBottom);
            }
            if (view == null) {
                mAdLayoutBottom.setVisibility(View.GONE);
                return;
            }
            // Registers the slot for the ad's show and click handling. The listener methods are
            // empty, so nothing extra happens here on show or click.
            ad.registerViewForInteraction(mAdLayoutBottom, Collections.singletonList(view), null, new AdModel.InteractionListener() {
                @Override
                public void onAdShow(AdModel ad) {}

                @Override
                public void onAdClicked(View view, AdModel ad) {}

                @Override
                public void onCreativeClick(View view, AdModel ad) {}
            });
        }
    }

    /**
     * Same flow as showBottomAd for the top slot, using mAdRequest, mAdView and mAdRequested.
     */
    private void showTopAd() {
        boolean hideAd = detailParams.isAdHidden() && !PersonalSetting.getInstance().isAdForced();
        if (!isStick() && !hideAd) {
            if (mAdRequested) {
                return;
            }
            AdModel ad = mAdView;
            if (ad == null) {
                ad = AdManager.getInstance().getAd(mAdRequest);
                if (ad == null) {
                    return;
                }
                mAdView = ad;
            }
            mAdRequested = true;
            View view = ad.getAdView();
            if (view != null) {
                mAdLayout.removeAllViews();
                mAdLayout.addView(view);
                AdLayoutHelper.adjust(mAdLayout);
            }
            if (view == null) {
                mAdLayout.setVisibility(View.GONE);
                return;
            }
            ad.registerViewForInteraction(mAdLayout, Collections.singletonList(view), null, new AdModel.InteractionListener() {
                @Override
                public void onAdShow(AdModel ad) {}

                @Override
                public void onAdClicked(View view, AdModel ad) {}

                @Override
                public void onCreativeClick(View view, AdModel ad) {}
            });
        }
    }

    private void initWebViews() {
        // Both web views get the shared settings with cache and zoom disabled. Each then gets its
        // own page callbacks and bridge listener.
        WebViewSettings.with(getHostActivity()).setCacheEnabled(false).setZoomEnabled(false).apply(mContentWebView);
        // This explicit cache mode comes after the shared settings, so it is the one left in
        // effect (the platform dropped the app cache the page also set). LOAD_CACHE_ELSE_NETWORK
        // prefers cached copies over the network. Any Throwable from these calls is swallowed,
        // leaving the shared settings in place.
        WebSettings settings = mContentWebView.getSettings();
        if (settings != null) {
            try {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Throwable ignored) {}
        }
        mContentWebView.setWebViewClient(new BrowserWebViewClient(mContentWebViewCallback));
        mContentWebView.setWebChromeClient(new BrowserWebChromeClient(mContentWebViewCallback));
        // The bridge is created after the clients are set, and the article page's script messages
        // go to mNewsBridgeListener.
        mContentBridge = JsBridge.create(mContentWebView).setMessageListener(mNewsBridgeListener);
        WebViewSettings.with(getHostActivity()).setCacheEnabled(false).setZoomEnabled(false).apply(mCommentWebView);
        mCommentWebView.setWebViewClient(new BrowserWebViewClient(mCommentWebViewCallback));
        mCommentWebView.setWebChromeClient(new BrowserWebChromeClient(mCommentWebViewCallback));
        // The comment page's script messages go to mCommentBridgeListener.
        mCommentBridge = JsBridge.create(mCommentWebView).setMessageListener(mCommentBridgeListener);
    }

    /**
     * The current value of mRelatedAdRequest is passed, so it carries a config only if
     * initAdRequests has already run. Stick items are not prepared.
     */
    public DetailTextPresenter createDetailPresenter() {
        DetailTextPresenter presenter = new DetailTextPresenter();
        presenter.setDetailParams(detailParams);
        presenter.setRelatedAdRequest(mRelatedAdRequest);
        if (!isStick()) {
            presenter.prepare();
        }
        return presenter;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (!isStick()) {
            // The presenter starts 100 ms later on the main handler. Stick items never start it,
            // and destroying the view removes a pending start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DetailTextPresenter) ZeusTransformUtils.preCheckCast(presenter, DetailTextPresenter.class, "com.byted.dpsdksp")).start();
                }
            }, 100L);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Adds the time since the last resume if no pause closed it, then starts a new span. For
        // example, resume at 1000 and pause at 4000 adds 3000.
        if (mResumeTime > 0L) {
            mStayDuration += System.currentTimeMillis() - mResumeTime;
        }
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Closes the open span and zeroes mResumeTime, so a second pause or the destroy step adds
        // nothing more.
        if (mResumeTime > 0L) {
            mStayDuration += System.currentTimeMillis() - mResumeTime;
            mResumeTime = 0L;
        }
    }

    @Override
    public void onFragmentDestroyView() {
        super.onFragmentDestroyView();
        // Removes pending layout refreshes and the delayed presenter start, so none runs after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFragmentDestroy() {
        // Stay time is closed first. Then read depth, stay page and exit-once are reported, and
        // only after that are the bridges, bus listener, web views and ads released.
        super.onFragmentDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mResumeTime > 0L) {
            mStayDuration += System.currentTimeMillis() - mResumeTime;
            mResumeTime = 0L;
        }
        NewsEventTracker tracker = mEventTracker;
        // Read depth goes to the host only when the tracker approves reporting this percent.
        if (tracker != null && tracker.reportReadPct(mScrollDepthCache)) {
            DetailParams params = detailParams;
            if (params != null && params.mWidgetParams != null && detailParams.mWidgetParams.mListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", detailParams.mNewsItem.getGroupId());
                map.put("percent", mScrollDepthCache);
                map.put("category_name", detailParams.mCategory);
                map.put("enter_from", mEventTracker.getEnterFrom());
                detailParams.mWidgetParams.mListener.onDPNewsOtherA(map);
            }
        }
        NewsEventTracker stayTracker = mEventTracker;
        // The exit map goes to both the host listener and the luck listener when the tracker
        // approves the stay report. The luck listener is skipped when the luck view is disabled.
        if (stayTracker != null && stayTracker.reportStayPage(mStayDuration)) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", detailParams.mNewsItem.getGroupId());
            map.put("category_name", detailParams.mCategory);
            map.put("enter_from", mEventTracker.getEnterFrom());
            map.put("title", detailParams.mNewsItem.getTitle());
            map.put("content_type", detailParams.mNewsItem.getContentType());
            map.put("video_duration", detailParams.mNewsItem.getVideoDuration());
            map.put("video_size", detailParams.mNewsItem.getVideoSize());
            map.put("category", detailParams.mNewsItem.getCategory());
            if (detailParams.mNewsItem.getAuthor() != null) {
                map.put("author_name", detailParams.mNewsItem.getAuthor().getName());
            }
            map.put("is_stick", detailParams.mNewsItem.isStick());
            map.put("cover_list", detailParams.mNewsItem.getCoverList());
            DetailParams params = detailParams;
            if (params != null && params.mWidgetParams != null && detailParams.mWidgetParams.mListener != null) {
                detailParams.mWidgetParams.mListener.onDPNewsDetailExit(map);
            }
            if (LuckInfo.sNewsListener != null) {
                DetailParams luckParams = detailParams;
                if (luckParams == null || luckParams.mWidgetParams == null || !detailParams.mWidgetParams.mDisableLuckView) {
                    LuckInfo.sNewsListener.onDPNewsDetailExit(map);
                }
            }
        }
        // Leaving through a related article skips the exit-once report.
        if (!mJumpedToRelated) {
            DetailParams params = detailParams;
            if (params != null && params.mWidgetParams != null && detailParams.mWidgetParams.mListener != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", detailParams.mNewsItem.getGroupId());
                map.put("category_name", detailParams.mCategory);
                map.put("enter_from", mEventTracker == null ? "" : mEventTracker.getEnterFrom());
                detailParams.mWidgetParams.mListener.onDPNewsDetailExitOnce(map);
            }
        }
        // Bridges are released before their web views are destroyed.
        JsBridge contentBridge = mContentBridge;
        if (contentBridge != null) {
            contentBridge.release();
        }
        JsBridge commentBridge = mCommentBridge;
        if (commentBridge != null) {
            commentBridge.release();
        }
        EventBus.getInstance().unregister(mBusListener);
        // Each web view is cleared and destroyed, then its field is nulled.
        WebViewRecycler.clear(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), mContentWebView);
        WebViewRecycler.destroy(mContentWebView);
        WebViewRecycler.clear(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), mCommentWebView);
        WebViewRecycler.destroy(mCommentWebView);
        mContentWebView = null;
        mCommentWebView = null;
        AdModel adView = mAdView;
        if (adView != null) {
            adView.destroy();
            mAdView = null;
        }
        AdModel adViewBottom = mAdViewBottom;
        if (adViewBottom != null) {
            adViewBottom.destroy();
            mAdViewBottom = null;
        }
        mReplyFragment = null;
        // Drops the related list data so the adapter no longer holds the items.
        if (mRelatedView != null) {
            mRelatedView.setData(null);
        }
    }

    private void onClickDetail() {
        // The article may have expanded, so the scroller re-measures after 50 ms.
        refreshLayoutDelayed(50L);
    }

    private void showBottomLayout() {
        // The bar and divider are shown only if at least one action is enabled. The 44 dp bottom
        // padding keeps the bar from covering the end of the comments.
        if (mLikeEnabled || mFavorEnabled || mShareEnabled) {
            mBottomContainer.setVisibility(View.VISIBLE);
            mBottomDiver.setVisibility(View.VISIBLE);
            mCommentScrollLayout.setPadding(0, 0, 0, ScreenUtils.dp2px(44.0F));
        }
    }

    /**
     * Each call posts its own Runnable, so several close calls relayout several times. A Runnable
     * that fires after the fragment is removed does nothing.
     */
    private void refreshLayoutDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFragmentAdded()) {
                    return;
                }
                if (mScrollerLayout != null) {
                    mScrollerLayout.updateLayout();
                }
            }
        }, delay);
    }

    @Override
    public void onRelatedLoaded(List list) {
        List data = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
        // Results that arrive after the fragment is removed or the activity starts finishing are
        // dropped.
        if (isFragmentAdded() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            mRelatedView.setData(data);
            refreshLayoutDelayed(50L);
        }
    }

    @Override
    public void onSearchWordsLoaded(List list) {
        List data = (List) ZeusTransformUtils.wrapperContextForParams(list, List.class, "com.byted.dpsdksp");
        if (isFragmentAdded() && getHostActivity() != null && !getHostActivity().isFinishing()) {
            // The search section appears only for a non-empty list. The layout is refreshed either
            // way.
            if (data != null && !data.isEmpty()) {
                mSearchRecyclerView.setVisibility(View.VISIBLE);
                mSearchTitle.setVisibility(View.VISIBLE);
                mSearchWordAdapter.setItems(data);
            }
            refreshLayoutDelayed(50L);
        }
    }

    @Override
    public boolean canBackPress() {
        // An open reply page is closed first, and false keeps the activity from handling this back
        // press.
        ReplyFragment replyFragment = mReplyFragment;
        if (replyFragment != null) {
            replyFragment.close();
            return false;
        }
        return true;
    }

    private void reportSnapshot() {
        // The flag is set before the settings check, so with snapshots disabled it is still never
        // tried again.
        if (mReported) {
            return;
        }
        mReported = true;
        if (PersonalSetting.getInstance().isSnapshotEnabled()) {
            // Stores a bitmap of the article web view with a white background, the item, the
            // category and the time since initData.
            NewsSnapshotManager.getInstance()
                    .put(NewsSnapshotManager.newEntry(detailParams.getScene(), detailParams.getExtra()).setBitmap(ViewCaptureHelper.capture(mContentWebView))
                    .setBgColor(ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp")
                    .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color",
                    "ttdp_white_color"))).setFeed(detailParams.mNewsItem).setCategory(detailParams.mCategory)
                    .setLoadTime(SystemClock.elapsedRealtime() - mCreateTime));
        }
    }

    // Stick items show no ads and load no related content
    private boolean isStick() {
        return detailParams.mNewsItem.isStick();
    }

    private void sendComment(String text) {
        long groupId = detailParams.mNewsItem.getGroupId();
        // Nothing is sent for group id 0 or empty text.
        if (groupId != 0L && text != null && !TextUtils.isEmpty(text)) {
            CommentApi.addComment(groupId, text, new Callback() {
                @Override
                public void onError(int code, String msg, Object data) {
                    onFailed(code, msg, (CommentAddResponse) ZeusTransformUtils.preCheckCast(data,
                            CommentAddResponse.class, "com.byted.dpsdksp"));
                }

                @Override
                public void onSuccess(Object data) {
                    onSuccess((CommentAddResponse) ZeusTransformUtils.preCheckCast(data,
                            CommentAddResponse.class, "com.byted.dpsdksp"));
                }

                public void onSuccess(CommentAddResponse rsp) {
                    Long createTime = rsp.getCreateTime();
                    // The comment page gets the new comment and the user's avatar and name through
                    // an addComment call. The scroller then moves to the comment section and the
                    // tracker counts the post.
                    BridgeResponse.create().putParam("comment_id", rsp.getCommentId()).putParam("comment_id_str", rsp.getCommentId())
                            .putParam("create_time", rsp.getCreateTime()).putParam("comment_text", rsp.getText())
                            .putParam("user_avatar", UserInfoHelper.getInstance().getAvatar(createTime))
                            .putParam("user_name", UserInfoHelper.getInstance().getUserName(createTime)).respond("addComment", mCommentBridge);
                    mScrollerLayout.smoothScrollTo(0, mCommentScrollLayout.getTop());
                    if (mEventTracker != null) {
                        mEventTracker.reportPostComment();
                    }
                }

                // A failed post only shows a toast, and the page is not told.
                public void onFailed(int code, String msg, CommentAddResponse rsp) {
                    ToastHelper.show(ZeusTransformUtils.getContext(NewsDetailTextFragment.this, "com.byted.dpsdksp"),
                            ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp")
                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_add_fail, "string",
                            "ttdp_comment_add_fail")));
                }
            });
        }
    }

    /**
     * Nothing is dispatched through messages. The handler is used only for posted Runnables.
     */
    @Override
    public void handleMsg(Message message) {}
}

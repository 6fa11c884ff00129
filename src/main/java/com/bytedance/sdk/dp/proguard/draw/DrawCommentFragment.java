/*
 * Shows a feed item's comments in a WebView panel and connects messages from the page to native
 * dialogs, comment network calls, event tracking and stats reporting. newInstance builds the page
 * URL and stores the count, URL and group id in the arguments. initData reads these back and
 * passes logExtra, source and extraParams to the stats reporter, so setter values applied after
 * initData do not reach it. initView binds the views and wires every close path to closeComment.
 * loadData then loads the URL or shows the error view. Successful adds and deletes change
 * commentCount, rewrite the title and notify the CommentCountListener.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.DPDrawDragView;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.core.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.host.core.view.swipe.DPSwipeBackLayout;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.host.core.web.WebReporter;
import com.bytedance.sdk.dp.host.core.web.WebViewSettings;
import com.bytedance.sdk.dp.host.core.web.WebViewRecycler;
import com.bytedance.sdk.dp.proguard.api.CommentApi;
import com.bytedance.sdk.dp.proguard.jsbridge.JsBridge;
import com.bytedance.sdk.dp.proguard.comment.CommentInputDialog;
import com.bytedance.sdk.dp.proguard.comment.ConfirmCallback;
import com.bytedance.sdk.dp.proguard.comment.DeleteCommentDialog;
import com.bytedance.sdk.dp.proguard.comment.KeyboardHeightWatcher;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.helper.WebViewHolderUtils;
import com.bytedance.sdk.dp.proguard.response.CommentAddResponse;
import com.bytedance.sdk.dp.proguard.response.CommentDeleteResponse;
import com.bytedance.sdk.dp.proguard.api.Callback;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.settings.DPSettings;
import com.bytedance.sdk.dp.proguard.api.CommentUrlBuilder;
import com.bytedance.sdk.dp.proguard.url.UrlCodec;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.JSON;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawCommentFragment extends BaseFragment {

    /**
     * Comment page URL taken from the arguments. onReceivedError compares failing URLs against it,
     * and the retry button reloads it.
     */
    private String url;
    private DPWebView webView;
    private TextView titleView;
    private ImageView closeButton;
    /**
     * Group id from the arguments; addComment does nothing while it is 0.
     */
    private long groupId;
    /**
     * Starts from the "key_count" argument and is raised or lowered by one for each successful add
     * or delete. The title shows it through ClipboardUtils.formatCount(commentCount, 2).
     */
    private int commentCount;
    private CommentInputDialog commentDialog;
    private String source;
    private int position;
    private FeedItem feedItem;
    private FragmentStateListener fragmentListener;
    private CommentCountListener commentCountListener;
    private String logExtra;
    private FrameLayout commentButton;
    private DPDmtLoadingLayout loadingView;
    private DPErrorView errorView;
    private DPDrawDragView dragView;
    private DPSwipeBackLayout swipeBackLayout;
    /**
     * One-shot flag so that only the first WebView scroll of this panel is reported.
     */
    private boolean scrollReported = false;
    /**
     * Read once in initView by swipeBackLayout.setEnableGesture, so changing it afterwards does
     * not reach the layout.
     */
    private boolean gestureEnabled = false;
    private Map<String, Object> extraParams;
    private JsBridge jsBridge;
    /**
     * Reply-detail fragment while it is attached. It is set and cleared by the listener given in
     * jumpToPage, and onBackPressed closes it before this panel.
     */
    private DrawComment2Fragment childFragment;
    private DPWidgetDrawParams drawParams;
    /**
     * Elapsed-realtime stamp from initData; closeComment reports the time since then as the
     * panel's duration.
     */
    private long startTime;
    private com.bytedance.sdk.dp.proguard.draw.CommentStatsReporter statsReporter = new com.bytedance.sdk.dp.proguard.draw.CommentStatsReporter();
    /**
     * Never reset, so each instance plays the exit animation at most once.
     */
    private AtomicBoolean closeClicked = new AtomicBoolean(false);

    /**
     * Passed with feedItem and position to every statsReporter call.
     */
    private int itemIndex;

    /**
     * Shared by the close button and the outside area bound in initView, so both take the same
     * guarded exit path.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first click starts the exit animation
            if (closeClicked.get()) return;
            closeClicked.set(true);

            // closeComment runs only when this animation ends, not when the click happens.
            showExitAnimation();
        }
    };

    /**
     * The same instance is given to both the WebViewClient and the WebChromeClient in initWebView.
     */
    private WebPageCallback webViewCallback = new WebPageCallback() {
        @Override
        public void onPageStarted(String command) {
            super.onPageStarted(command);
            // Undoes the offline state left by loadData, where the WebView is GONE and the error
            // view is shown, once a retry starts a page.
            errorView.show(false);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
            loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(String url, int errorCode, String description) {
            super.onReceivedError(url, errorCode, description);
            LG.d("DrawCommentFragment", "comment load error: " + errorCode + ", " + description);
            // Only a failure of the main comment URL switches to the error view. A failed load of
            // any other URL, such as a subresource, is just logged.
            if (url == null || !url.equals(DrawCommentFragment.this.url) || errorView == null) {
                return;
            }

            loadingView.setVisibility(View.INVISIBLE);
            errorView.show(true);
        }
    };

    /**
     * Handles messages from the page by method name. Unknown methods are ignored, and unregister
     * does nothing.
     */
    private com.bytedance.sdk.dp.proguard.jsbridge.BridgeRegistry jsMessageListener = new com.bytedance.sdk.dp.proguard.jsbridge.BridgeRegistry() {
        @Override
        public void register(String method, com.bytedance.sdk.dp.proguard.jsbridge.JsMessage message) {
            // jumpToPage opens a reply detail only when pageName is "replyDetail". Other page
            // names are ignored.
            if ("jumpToPage".equals(method)) {
                String pageName = JSON.getString(message.params, "pageName");
                if ("replyDetail".equals(pageName)) {
                    String replyUrl = JSON.getString(message.params, "url");
                    // replyCount is read from the nested "pageMeta" object, not from the top-level
                    // params.
                    int count = JSON.getInt(JSON.getJsonObject(message.params, "pageMeta"), "replyCount");
                    // The reply page goes into the ttdp_draw_comment_container_layout view through
                    // this fragment's child managers.
                    DrawComment2Fragment fragment = DrawComment2Fragment.newInstance(
                            isSupportFragment(),
                            feedItem,
                            source,
                            replyUrl,
                            count)
                            .setItemId(logExtra)
                            .setCompact()
                            .setListener(new FragmentStateListener() {
                                @Override
                                public void onFragmentAttached(BaseFragment fragment) {
                                    // Tracking the child lets onBackPressed close the reply page
                                    // instead of the whole panel.
                                    if (ZeusTransformUtils.instanceOf(fragment, DrawComment2Fragment.class)) {
                                        childFragment = (DrawComment2Fragment) ZeusTransformUtils.preCheckCast(fragment, DrawComment2Fragment.class, "com.byted.dpsdksp");
                                    }
                                }

                                @Override
                                public void onFragmentDetached(BaseFragment fragment) {
                                    if (ZeusTransformUtils.instanceOf(fragment, DrawComment2Fragment.class)) {
                                        if (childFragment != null) {
                                            childFragment = null;
                                        }
                                    }
                                }
                            });
                    fragment.show(getChildSupportManager(), getChildManager(), ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_container_layout, "id", "ttdp_draw_comment_container_layout"));
                }
            } else if ("commentUpdateStatus".equals(method)) {
                // Params map comment ids to digg flags, for example {"987": true}. Each non-empty
                // key is stored under this feed item's group id in CommentDiggStore.
                if (message.params != null) {
                    Iterator<String> keys = message.params.keys();
                    while (keys.hasNext()) {
                        String gid = (String) ZeusTransformUtils.preCheckCast(keys.next(), String.class, "com.byted.dpsdksp");
                        if (!TextUtils.isEmpty(gid)) {
                            boolean digg = JSON.getBoolean(message.params, gid, false);
                            // feedItem must be set through setFeedItem before the page sends this
                            // message, because getGroupId is called on it directly.
                            CommentDiggStore.getInstance().setDigg(String.valueOf(feedItem.getGroupId()), gid, digg);
                        }
                    }
                }
            } else if ("getDiggedCommentListFor".equals(method)) {
                // Answers with the ids CommentDiggStore holds for the given gid. A null list
                // yields an empty JSON array rather than no reply.
                String gid = JSON.getString(message.params, "gid", null);
                List<String> list = CommentDiggStore.getInstance().getDiggedList(gid);
                JSONArray jsonArray = new JSONArray();
                if (list != null) {
                    for (String item : list) {
                        jsonArray.put((String) ZeusTransformUtils.preCheckCast(item, String.class, "com.byted.dpsdksp"));
                    }
                }

                // The reply carries the page's callbackId so the page can match it to its request.
                com.bytedance.sdk.dp.proguard.jsbridge.BridgeResponse.create()
                        .putParam("diggedCommentList", jsonArray)
                        .setCallbackId(message.callbackId)
                        .send(jsBridge);
            } else if ("trackEvent".equals(method)) {
                // Any trackEvent message also hides the loading spinner, even one without params
                // or an event name.
                loadingView.setVisibility(View.INVISIBLE);
                if (message.params != null) {
                    String eventName = JSON.getString(message.params, "event");
                    if (!TextUtils.isEmpty(eventName)) {
                        JSONObject paramsObj = JSON.getJsonObject(message.params, "params");
                        // Events are built with this panel's source, logExtra and extraParams.
                        // Each key of the page's "params" object is then copied onto the event one
                        // by one.
                        EventBuilder builder = EventBuilder.create(source, eventName, logExtra, extraParams);
                        if (paramsObj != null && paramsObj.length() > 0) {
                            Iterator<String> keys = paramsObj.keys();
                            while (keys.hasNext()) {
                                String eventParam = (String) ZeusTransformUtils.preCheckCast(keys.next(), String.class, "com.byted.dpsdksp");
                                builder.put(eventParam, JSON.getObject(paramsObj, eventParam));
                            }
                        }
                        builder.send();
                    }
                }
            } else if ("deleteComment".equals(method)) {
                // Deletion waits for the user to confirm in DeleteCommentDialog. callbackId is
                // captured final so the asynchronous network reply can still address the page's
                // request.
                String commentId = JSON.getString(message.params, "commentId");
                final String callbackId = message.callbackId;
                if (commentId != null && !TextUtils.isEmpty(commentId)) {
                    DeleteCommentDialog dialog = DeleteCommentDialog.create(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"));
                    dialog.setListener(new ConfirmCallback() {
                        @Override
                        public void onDelete(String commentId) {
                            // The id used here is the one the dialog hands back in onDelete, which
                            // shadows the commentId read from the message.
                            CommentApi.deleteComment(commentId, new Callback() {
                                @Override
                                public void onSuccess(Object response) {
                                    deleteSucceeded((CommentDeleteResponse) ZeusTransformUtils.preCheckCast(response, CommentDeleteResponse.class, "com.byted.dpsdksp"));
                                }

                                @Override
                                public void onError(int code, String msg, Object response) {
                                    deleteFailed(code, msg, (CommentDeleteResponse) ZeusTransformUtils.preCheckCast(response, CommentDeleteResponse.class, "com.byted.dpsdksp"));
                                }

                                // Replies to the page under the original callbackId, then shows a
                                // toast, decrements the count, notifies the listener, rewrites the
                                // title and reports stats, in that order.
                                public void deleteSucceeded(CommentDeleteResponse result) {
                                    com.bytedance.sdk.dp.proguard.jsbridge.BridgeResponse.create()
                                            .putParam("comment_id", result.getCommentId())
                                            .putParam("comment_id_str", result.getCommentId())
                                            .setCallbackId(callbackId)
                                            .send(jsBridge);

                                    ToastHelper.show(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_success, "string", "ttdp_comment_delete_success")));
                                    commentCount--;
                                    if (commentCountListener != null) {
                                        commentCountListener.onCommentDeleted();
                                    }

                                    // titleView is null after destroy, so a late network reply
                                    // skips the title update.
                                    if (titleView != null) {
                                        String content = ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_comment_count, "string", "ttdp_str_comment_count"), ClipboardUtils.formatCount(commentCount, 2));
                                        titleView.setText(content);
                                    }
                                    statsReporter.reportCommentDeleted(feedItem, position, itemIndex);
                                }

                                // Only a toast is shown. No bridge reply is sent, so the page gets
                                // no answer for this callbackId.
                                public void deleteFailed(int code, String msg, CommentDeleteResponse result) {
                                    ToastHelper.show(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_delete_fail, "string", "ttdp_comment_delete_fail")));
                                }
                            });
                        }

                        // Cancelling sends nothing back to the page.
                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showForComment(commentId);
                }
            }
        }

        @Override
        public void unregister(String method, com.bytedance.sdk.dp.proguard.jsbridge.JsMessage message) {

        }
    };

    /**
     * extraParams are passed through ZeusTransformUtils.wrapperContextForParams before being
     * stored, the same way as the listeners in the setters.
     */
    public DrawCommentFragment(Map<String, Object> extraParams) {
        this.extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
    }

    /**
     * An empty url is replaced by CommentUrlBuilder.build(logExtra, groupId). Both a built URL and
     * a given one then pass through UrlCodec.process. showTransparentBg decides between
     * getFragment and getFragment2. Count, URL and group id travel in the Bundle under the keys
     * initData reads.
     */
    public static DrawCommentFragment newInstance(boolean showTransparentBg, int commentCount,
                                                  String url, long groupId, String logExtra, Map<String, Object> extraParams) {
        extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
        // Without a given url the comment page url is built from the group id
        if (TextUtils.isEmpty(url)) {
            url = CommentUrlBuilder.build(logExtra, groupId);
        }
        url = UrlCodec.process(url);
        DrawCommentFragment fragment = new DrawCommentFragment(extraParams);
        if (showTransparentBg) {
            fragment.getFragment();
        } else {
            fragment.getFragment2();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("key_count", commentCount);
        bundle.putString("key_url", url);
        bundle.putLong("key_group_id", groupId);
        fragment.setArgs(bundle);
        return fragment;
    }

    /**
     * The setters return this for chaining. source, logExtra and the listeners are used from
     * initData and loadData onward, so they need to be set before the fragment starts.
     */
    public DrawCommentFragment setSource(String source) {
        this.source = source;
        return this;
    }

    public DrawCommentFragment setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
        return this;
    }

    public DrawCommentFragment setPosition(int position) {
        this.position = position;
        return this;
    }

    public DrawCommentFragment setLogExtra(String logExtra) {
        this.logExtra = logExtra;
        return this;
    }

    public DrawCommentFragment setFragmentListener(FragmentStateListener listener) {
        this.fragmentListener = (FragmentStateListener) ZeusTransformUtils.wrapperContextForParams(listener, FragmentStateListener.class, "com.byted.dpsdksp");
        return this;
    }

    public DrawCommentFragment setCommentCountListener(CommentCountListener listener) {
        this.commentCountListener = (CommentCountListener) ZeusTransformUtils.wrapperContextForParams(listener, CommentCountListener.class, "com.byted.dpsdksp");
        return this;
    }

    public DrawCommentFragment setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
        return this;
    }

    public DrawCommentFragment setDrawParams(DPWidgetDrawParams params) {
        this.drawParams = params;
        return this;
    }

    @Override
    public Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_draw_comment, "layout", "ttdp_frag_draw_comment");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        if (getArgs() != null) {
            commentCount = getArgs().getInt("key_count");
            url = getArgs().getString("key_url");
            groupId = getArgs().getLong("key_group_id");
        }

        // The reporter captures logExtra and source at this point; later setter calls do not
        // update it.
        statsReporter.setParams(logExtra, source, extraParams);
    }

    @Override
    public void initView(View root) {
        // Runs before any view lookup. Its own null check on rootView makes it a no-op when there
        // is no root.
        showEnterAnimation();
        dragView = (DPDrawDragView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_container, "id", "ttdp_draw_comment_container")), DPDrawDragView.class, "com.byted.dpsdksp");
        swipeBackLayout = (DPSwipeBackLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_swipeback, "id", "ttdp_draw_comment_swipeback")), DPSwipeBackLayout.class, "com.byted.dpsdksp");
        webView = (DPWebView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_web, "id", "ttdp_draw_comment_web")), DPWebView.class, "com.byted.dpsdksp");
        loadingView = (DPDmtLoadingLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_loading_view, "id", "ttdp_loading_view")), DPDmtLoadingLayout.class, "com.byted.dpsdksp");
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_error_view, "id", "ttdp_draw_comment_error_view")), DPErrorView.class, "com.byted.dpsdksp");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_title, "id", "ttdp_draw_comment_title")), TextView.class, "com.byted.dpsdksp");
        closeButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_close, "id", "ttdp_draw_comment_close")), ImageView.class, "com.byted.dpsdksp");
        commentButton = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.fl_comment, "id", "fl_comment")), FrameLayout.class, "com.byted.dpsdksp");
        // Same title format used after each add and delete, with the count formatted to two as the
        // second argument.
        String content = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_comment_count, "string", "ttdp_str_comment_count"), ClipboardUtils.formatCount(commentCount, 2));
        titleView.setText(content);

        swipeBackLayout.setEnableGesture(gestureEnabled);
        // dragView is the swipe content. Finishing a swipe or sliding the drag view out calls
        // closeComment directly, without the exit animation that the close button plays.
        swipeBackLayout.setContentView(dragView);
        swipeBackLayout.setEnableShadow(false);
        swipeBackLayout.addSwipeListener(new DPSwipeBackLayout.SwipeListener() {
            @Override
            public void onFinish() {
                closeComment();
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
            }
        });
        dragView.setListener(new DPDrawDragView.OnSlideOutListener() {
            @Override
            public void onSlideOut() {
                closeComment();
            }
        });

        closeButton.setOnClickListener(closeClickListener);
        // Tapping the area outside the panel closes it exactly like the close button.
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_out, "id", "ttdp_draw_comment_out")).setOnClickListener(closeClickListener);

        errorView.setBackgroundColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color")));
        errorView.setTipText(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_draw_comment_error, "string", "ttdp_str_draw_comment_error")));
        errorView.setTipColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_webview_error_text_color, "color", "ttdp_webview_error_text_color")));
        errorView.setBtnTvColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_draw_comment_error_btn_color, "color", "ttdp_draw_comment_error_btn_color")));
        errorView.setBtnBackground(ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_draw_error_btn_white_bg, "drawable", "ttdp_shape_draw_error_btn_white_bg"));
        // Retry reloads only while the network is active. Otherwise a no-network toast is shown
        // and the error view stays up.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isActive(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"))) {
                    webView.loadUrl(url);
                } else {
                    ToastHelper.show(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(DrawCommentFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_no_network_tip, "string", "ttdp_report_no_network_tip")));
                }
            }
        });
        // The bridge and clients must exist before loadData calls loadUrl, so that page messages
        // and load callbacks are received.
        initWebView();
        // The spinner stays visible until onPageFinished, a main-URL error, a trackEvent message
        // or the offline branch of loadData hides it.
        loadingView.setVisibility(View.VISIBLE);

        // The input button is shown only when DPSettings enables comment input. The dialog is
        // created on the first tap and reused afterward, and a submit goes to addComment.
        if (DPSettings.getInstance().isCommentInputEnabled()) {
            commentButton.setVisibility(View.VISIBLE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentDialog == null) {
                        commentDialog = CommentInputDialog.create(getHostActivity(), new CommentInputDialog.OnSubmitListener() {
                            @Override
                            public void onSubmit(String comment) {
                                addComment(comment);
                            }
                        }, ZeusTransformUtils.getResources(DrawCommentFragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_base_msg, "string", "ttdp_comment_base_msg")));
                    }

                    commentDialog.show();
                    // Reported on every tap, not just the one that creates the dialog.
                    statsReporter.reportInputClick(feedItem, position, itemIndex);
                }
            });
        } else {
            commentButton.setVisibility(View.GONE);
        }

        // When the keyboard hides, the input dialog is dismissed with it, so the dialog does not
        // stay open without a keyboard.
        new KeyboardHeightWatcher(commentButton).addListener(new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onShown(int keyboardHeightPx) {

            }

            @Override
            public void onHidden() {
                if (commentDialog != null) {
                    commentDialog.dismiss();
                }
            }
        });
    }

    private void showEnterAnimation() {
        if (rootView == null) return;
        rootView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.anim.ttdp_anim_comment_in, "anim", "ttdp_anim_comment_in"));
        // setFillAfter keeps the last animation frame on the root instead of snapping back.
        animation.setFillAfter(true);
        rootView.startAnimation(animation);
    }

    /**
     * Reached only from closeClickListener. Its end callback is the one place where a button or
     * outside tap leads to closeComment.
     */
    private void showExitAnimation() {
        rootView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.anim.ttdp_anim_comment_out, "anim", "ttdp_anim_comment_out"));
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeComment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * True while the comment input dialog is on screen.
     */
    public boolean isInputShowing() {
        return commentDialog != null && commentDialog.isShowing();
    }

    /**
     * With a reply page open, only that page is closed and false is returned. Otherwise the close
     * button is clicked, which goes through the one-shot guard, and true is returned.
     */
    public boolean onBackPressed() {
        if (childFragment != null) {
            childFragment.clickClose();
            return false;
        }

        if (closeButton != null) {
            closeButton.performClick();
        }

        return true;
    }

    /**
     * When web monitoring is enabled, reports the WebView state, source, feed item, background
     * colour and open duration. It then removes the fragment tagged "dp_draw_comment_tag" from the
     * parent and child managers of whichever host fragment exists, and finally notifies the
     * FragmentStateListener.
     */
    private void closeComment() {
        if (DPSettings.getInstance().isWebMonitorEnabled()) {
            // Runs before the removal, because webView is nulled later in destroy.
            WebReporter.getInstance().report(WebReporter.newBuilder(logExtra, extraParams)
                    .setWebInfo(WebViewHolderUtils.collect(webView))
                    .setSource(source)
                    .setBackgroundColor(ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color")))
                    .setFeedItem(feedItem)
                    .setDuration(SystemClock.elapsedRealtime() - startTime)
            );
        }

        // Remove this fragment from whichever fragment manager hosts it
        if (supportFragment != null) {
            if (supportFragment.getFragmentManager() != null) {
                android.support.v4.app.Fragment fragment = supportFragment.getFragmentManager().findFragmentByTag("dp_draw_comment_tag");
                if (fragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the host has
                    // saved its state, where a plain commit would throw.
                    supportFragment.getFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
            if (supportFragment.getChildFragmentManager() != null) {
                android.support.v4.app.Fragment fragment = supportFragment.getChildFragmentManager().findFragmentByTag("dp_draw_comment_tag");
                if (fragment != null) {
                    supportFragment.getChildFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        } else if (frameworkFragment != null) {
            if (frameworkFragment.getFragmentManager() != null) {
                android.app.Fragment fragment = frameworkFragment.getFragmentManager().findFragmentByTag("dp_draw_comment_tag");
                if (fragment != null) {
                    frameworkFragment.getFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
            // Framework fragments only have getChildFragmentManager from API 17 on, so older
            // devices check only the parent manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (frameworkFragment.getChildFragmentManager() != null) {
                    android.app.Fragment fragment = frameworkFragment.getChildFragmentManager().findFragmentByTag("dp_draw_comment_tag");
                    if (fragment != null) {
                        frameworkFragment.getChildFragmentManager()
                                .beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }

        // Called after the removal requests are committed, so the listener sees the panel as
        // already leaving.
        if (fragmentListener != null) {
            fragmentListener.onFragmentDetached(this);
        }
    }

    /**
     * Scroll reporting is one-shot through scrollReported. The cache and zoom are turned off, and
     * the bridge is created on this WebView with jsMessageListener so page messages reach it.
     */
    private void initWebView() {
        webView.setOnScrollListener(new DPWebView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (!scrollReported) {
                    scrollReported = true;
                    statsReporter.reportScroll(feedItem, position, itemIndex);
                }
            }
        });

        WebViewSettings.with(getHostActivity())
                .setCacheEnabled(false)
                .setZoomEnabled(false)
                .apply(webView);

        jsBridge = JsBridge.create(webView).setMessageListener(jsMessageListener);
        webView.setWebViewClient(new BrowserWebViewClient(webViewCallback));
        webView.setWebChromeClient(new BrowserWebChromeClient(webViewCallback));
    }

    @Override
    public void loadData() {
        if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))) {
            webView.setVisibility(View.GONE);
            errorView.show(true);
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }

        webView.loadUrl(url);
        if (fragmentListener != null) {
            fragmentListener.onFragmentAttached(this);
        }
    }

    @Override
    public void destroy() {
        if (jsBridge != null) {
            jsBridge.release();
        }

        WebViewRecycler.clear(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), webView);
        WebViewRecycler.destroy(webView);
        webView = null;
        titleView = null;
        closeButton = null;
        rootView = null;
        super.destroy();
    }

    /**
     * Does nothing when groupId is 0 or the text is null or empty, for example when the arguments
     * were missing.
     */
    private void addComment(String comment) {
        if (groupId == 0 || comment == null || TextUtils.isEmpty(comment)) {
            return;
        }

        // On success the page is sent an unsolicited addComment message, not a callback reply. The
        // comment id and text come from the answer, and avatar and name are looked up by its
        // creation time.
        CommentApi.addComment(groupId, comment, new Callback() {
            @Override
            public void onSuccess(Object response) {
                addSucceeded((CommentAddResponse) ZeusTransformUtils.preCheckCast(response, CommentAddResponse.class, "com.byted.dpsdksp"));
            }

            @Override
            public void onError(int code, String msg, Object response) {
                addFailed(code, msg, (CommentAddResponse) ZeusTransformUtils.preCheckCast(response, CommentAddResponse.class, "com.byted.dpsdksp"));
            }

            public void addSucceeded(CommentAddResponse result) {
                // The creation time is the key used to look up the avatar and user name sent to
                // the page.
                Long time = result.getCreateTime();
                com.bytedance.sdk.dp.proguard.jsbridge.BridgeResponse.create()
                        .putParam("comment_id", result.getCommentId())
                        .putParam("comment_id_str", result.getCommentId())
                        .putParam("create_time", result.getCreateTime())
                        .putParam("comment_text", result.getText())
                        .putParam("user_avatar", UserInfoHelper.getInstance().getAvatar(time))
                        .putParam("user_name", UserInfoHelper.getInstance().getUserName(time))
                        .respond("addComment", jsBridge);

                // Mirrors the delete path in reverse: count up by one, listener, title, then
                // stats.
                commentCount++;
                if (commentCountListener != null) {
                    commentCountListener.onCommentAdded();
                }

                if (titleView != null) {
                    String content = ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_comment_count, "string", "ttdp_str_comment_count"), ClipboardUtils.formatCount(commentCount, 2));
                    titleView.setText(content);
                }
                statsReporter.reportCommentAdded(feedItem, position, itemIndex);
            }

            // Only a toast is shown; the page is not told about the failure.
            public void addFailed(int code, String msg, CommentAddResponse result) {
                ToastHelper.show(ZeusTransformUtils.getContext(DrawCommentFragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_comment_add_fail, "string", "ttdp_comment_add_fail")));
            }
        });
    }

    /**
     * Called once per successful add or delete, right after commentCount changes and before the
     * title is rewritten.
     */
    public interface CommentCountListener {
        void onCommentAdded();

        void onCommentDeleted();
    }

    /**
     * onFragmentAttached fires from loadData when a load starts, and onFragmentDetached from
     * closeComment. The same interface lets this panel track its reply-detail child.
     */
    public interface FragmentStateListener {
        void onFragmentAttached(BaseFragment fragment);

        void onFragmentDetached(BaseFragment fragment);
    }
}

/*
 * Shows a comment panel as a fragment that loads a web page for a given URL and title count, and
 * can be closed by swiping, dragging, tapping close or tapping outside. newInstance fills the
 * fields and calls getFragment or getFragment2, and show places the matching fragment into a
 * container under the tag "dp_draw_comment2_tag". initView builds the panel and loadData starts
 * the page load. A close or outside tap runs the exit animation once, then dismiss removes the
 * tagged fragment and tells the listener. onFragmentDestroy releases the web view.
 */
package com.bytedance.sdk.dp.proguard.draw;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.DPDrawDragView;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.core.view.swipe.DPSwipeBackLayout;
import com.bytedance.sdk.dp.host.core.web.DPWebView;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.BrowserWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebPageCallback;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 评论面板 Fragment，通过 WebView 加载评论页
 */
public class DrawComment2Fragment extends BaseFragment {

    /**
     * Receives onFragmentAttached when a load starts in loadData, and onFragmentDetached from
     * every dismiss.
     */
    private DrawCommentFragment.FragmentStateListener listener;

    private String contentId;
    private FeedItem item;
    private String itemId;
    private String url;
    private int commentCount;

    private DPSwipeBackLayout swipeBackLayout;
    private DPDrawDragView drawDragView;
    private DPWebView webView;
    private DPErrorView errorView;
    private TextView titleView;
    private ImageView closeView;
    private View lineView;

    /**
     * Set by the first close or outside tap so that later taps in the same panel do not restart
     * the exit animation; nothing here sets it back to false.
     */
    private AtomicBoolean closing = new AtomicBoolean(false);
    /**
     * Read only in initView, so setCompact must be called before the views are built.
     */
    private boolean compact = false;
    private boolean gestureEnabled = false;

    /**
     * isSupport decides whether getFragment or getFragment2 is called; show, by contrast, picks
     * between them by which manager is non-null.
     */
    public static DrawComment2Fragment newInstance(boolean isSupport, FeedItem item, String scene, String mUrl, int count) {
        DrawComment2Fragment fragment = new DrawComment2Fragment();
        fragment.setData(item)
                .setContentId(scene)
                .setUrl(mUrl)
                .setCommentCount(count);
        if (isSupport) {
            fragment.getFragment();
        } else {
            fragment.getFragment2();
        }

        return fragment;
    }

    /**
     * The support manager wins when both managers are given; with both null nothing is shown.
     * replace removes whatever is in resId, and the fixed tag is what dismiss later searches for.
     */
    public void show(FragmentManager fragmentManager, android.app.FragmentManager appFragmentManager, int resId) {
        if (fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(resId, getFragment(), "dp_draw_comment2_tag")
                    .commitAllowingStateLoss();
        } else if (appFragmentManager != null) {
            appFragmentManager.beginTransaction()
                    .replace(resId, getFragment2(), "dp_draw_comment2_tag")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Goes through the same click listener as the close button, so it plays the exit animation and
     * respects the closing flag; it does nothing before initView has run.
     */
    public void clickClose() {
        if (closeView != null) {
            closeView.performClick();
        }
    }

    public DrawComment2Fragment setListener(DrawCommentFragment.FragmentStateListener listener) {
        this.listener = (DrawCommentFragment.FragmentStateListener) ZeusTransformUtils.wrapperContextForParams(listener, DrawCommentFragment.FragmentStateListener.class, "com.byted.dpsdksp");
        return this;
    }

    public DrawComment2Fragment setData(FeedItem item) {
        this.item = item;
        return this;
    }

    public DrawComment2Fragment setContentId(String scene) {
        this.contentId = scene;
        return this;
    }

    public DrawComment2Fragment setCompact() {
        this.compact = true;
        return this;
    }

    public DrawComment2Fragment setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public DrawComment2Fragment setUrl(String url) {
        this.url = url;
        return this;
    }

    public DrawComment2Fragment setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        return this;
    }

    /**
     * The value is stored so that initView applies it if the views do not exist yet, and it is
     * passed on at once when they already exist.
     */
    public DrawComment2Fragment setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(gestureEnabled);
        }
        return this;
    }

    @Override
    public Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_draw_comment2, "layout", "ttdp_frag_draw_comment2");
    }

    @Override
    public void initView(View view) {
        // Runs before the views are looked up and does nothing when rootView is null.
        playEnterAnimation();

        // Each view is looked up by resource id; a missing id would leave a null field and make
        // the setup below throw.
        drawDragView = (DPDrawDragView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_container, "id", "ttdp_draw_comment_container")), DPDrawDragView.class, "com.byted.dpsdksp");
        swipeBackLayout = (DPSwipeBackLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_swipeback, "id", "ttdp_draw_comment_swipeback")), DPSwipeBackLayout.class, "com.byted.dpsdksp");
        webView = (DPWebView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_web, "id", "ttdp_draw_comment_web")), DPWebView.class, "com.byted.dpsdksp");
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_error_view, "id", "ttdp_draw_comment_error_view")), DPErrorView.class, "com.byted.dpsdksp");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_title, "id", "ttdp_draw_comment_title")), TextView.class, "com.byted.dpsdksp");
        closeView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_close, "id", "ttdp_draw_comment_close")), ImageView.class, "com.byted.dpsdksp");
        lineView = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_line, "id", "ttdp_draw_comment_line"));

        // commentCount is inserted as text into the format string, for example 12 becomes "12", so
        // the title is built from the count set before the view exists.
        String title = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_comment_count2, "string", "ttdp_str_comment_count2"), String.valueOf(commentCount));
        titleView.setText(title);

        // Swipe-back and drag-out both call dismiss directly, without the exit animation, because
        // the gesture has already moved the panel away.
        swipeBackLayout.setEnableGesture(gestureEnabled);
        swipeBackLayout.setContentView(drawDragView);
        swipeBackLayout.setEnableShadow(false);
        swipeBackLayout.addSwipeListener(new DPSwipeBackLayout.SwipeListener() {
            @Override
            public void onFinish() {
                dismiss();
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
        drawDragView.setListener(new DPDrawDragView.OnSlideOutListener() {
            @Override
            public void onSlideOut() {
                dismiss();
            }
        });
        closeView.setOnClickListener(closeClickListener);
        // Compact mode hides the divider and gives a 13sp title in a 43dp bar, while normal mode
        // uses a 17sp title in a 54dp bar; both assume the title's parent is a FrameLayout.
        if (compact) {
            lineView.setVisibility(View.GONE);
            titleView.setTextSize(13);
            FrameLayout titleFrame = (FrameLayout) ZeusTransformUtils.preCheckCast(titleView.getParent(), FrameLayout.class, "com.byted.dpsdksp");
            ViewGroup.LayoutParams layoutParams = titleFrame.getLayoutParams();
            layoutParams.height = ScreenUtils.dp2px(43);
            titleFrame.setLayoutParams(layoutParams);
        } else {
            lineView.setVisibility(View.VISIBLE);
            titleView.setTextSize(17);
            FrameLayout titleFrame = (FrameLayout) ZeusTransformUtils.preCheckCast(titleView.getParent(), FrameLayout.class, "com.byted.dpsdksp");
            ViewGroup.LayoutParams layoutParams = titleFrame.getLayoutParams();
            layoutParams.height = ScreenUtils.dp2px(54);
            titleFrame.setLayoutParams(layoutParams);
        }
        // The outside area closes the panel like the close button does. A weight of 0 gives it no
        // share of spare height, while 230 gives it a share set against the other children's
        // weights. If its params are not LinearLayout params, the catch leaves the weight as it
        // was.
        View out = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_comment_out, "id", "ttdp_draw_comment_out"));
        out.setOnClickListener(closeClickListener);
        try {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(out.getLayoutParams(), LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
            if (compact) {
                linearLayoutParams.weight = 230;
            } else {
                linearLayoutParams.weight = 0;
            }
            out.setLayoutParams(linearLayoutParams);
        } catch (Throwable e) {

        }

        errorView.setBackgroundColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color")));
        errorView.setTipText(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_draw_comment_error, "string", "ttdp_str_draw_comment_error")));
        errorView.setTipColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_webview_error_text_color, "color", "ttdp_webview_error_text_color")));
        errorView.setBtnTvColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_draw_comment_error_btn_color, "color", "ttdp_draw_comment_error_btn_color")));
        errorView.setBtnBackground(ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_draw_error_btn_white_bg, "drawable", "ttdp_shape_draw_error_btn_white_bg"));
        // Retry reloads the URL only when the network is active, and otherwise shows a no-network
        // toast, so the error view stays up until onPageFinished hides it.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isActive(ZeusTransformUtils.getContext(DrawComment2Fragment.this, "com.byted.dpsdksp"))) {
                    webView.loadUrl(url);
                } else {
                    ToastHelper.show(ZeusTransformUtils.getContext(DrawComment2Fragment.this, "com.byted.dpsdksp"), ZeusTransformUtils.getResources(DrawComment2Fragment.this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_report_no_network_tip, "string", "ttdp_report_no_network_tip")));
                }
            }
        });

        // Must run after webView is found, since it puts the shared page callback on both clients.
        setupWebView();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * The null check lets initView call this before rootView exists, and fillAfter keeps the end
     * state of the animation on screen.
     */
    private void playEnterAnimation() {
        if (rootView != null) {
            rootView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.anim.ttdp_anim_comment_in, "anim", "ttdp_anim_comment_in"));
            animation.setFillAfter(true);
            rootView.startAnimation(animation);
        }
    }

    /**
     * dismiss runs only when the exit animation ends, so the panel slides out before it is
     * removed; rootView must still be set when this is called.
     */
    private void playExitAnimation() {
        rootView.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.anim.ttdp_anim_comment_out, "anim", "ttdp_anim_comment_out"));
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * The tagged fragment is looked up in both the parent and the child manager because show may
     * have placed it in either, and each removal commits allowing state loss. The framework child
     * manager is only queried from API 17, where getChildFragmentManager exists. The listener is
     * told even when no fragment was found.
     */
    private void dismiss() {
        if (supportFragment != null) {
            if (supportFragment.getFragmentManager() != null) {
                Fragment temp = supportFragment.getFragmentManager().findFragmentByTag("dp_draw_comment2_tag");
                if (temp != null) {
                    supportFragment.getFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
                }
            }
            if (supportFragment.getChildFragmentManager() != null) {
                Fragment temp = supportFragment.getChildFragmentManager().findFragmentByTag("dp_draw_comment2_tag");
                if (temp != null) {
                    supportFragment.getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
                }
            }
        } else if (frameworkFragment != null) {
            if (frameworkFragment.getFragmentManager() != null) {
                android.app.Fragment temp = frameworkFragment.getFragmentManager().findFragmentByTag("dp_draw_comment2_tag");
                if (temp != null) {
                    frameworkFragment.getFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
                }
            }
            if (Build.VERSION.SDK_INT >= 17) {
                if (frameworkFragment.getChildFragmentManager() != null) {
                    android.app.Fragment temp = frameworkFragment.getChildFragmentManager().findFragmentByTag("dp_draw_comment2_tag");
                    if (temp != null) {
                        frameworkFragment.getChildFragmentManager().beginTransaction().remove(temp).commitAllowingStateLoss();
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFragmentDetached(this);
        }
    }

    // 防止重复触发关闭动画
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (closing.get()) {
                return;
            }
            closing.set(true);
            playExitAnimation();
        }
    };

    /**
     * Offline, the web view is hidden and the error view shown, and the listener is not told it is
     * attached. Online, the URL loads and onFragmentAttached follows.
     */
    @Override
    public void loadData() {
        if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))) {
            webView.setVisibility(View.GONE);
            errorView.show(true);
        } else {
            webView.loadUrl(url);
            if (listener != null) {
                listener.onFragmentAttached(this);
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        // The web view is cleared and destroyed before the references are dropped; rootView is
        // nulled before the base class runs its own teardown.
        com.bytedance.sdk.dp.host.core.web.WebViewRecycler.clear(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), webView);
        com.bytedance.sdk.dp.host.core.web.WebViewRecycler.destroy(webView);
        webView = null;
        titleView = null;
        closeView = null;
        rootView = null;
        super.onFragmentDestroy();
    }

    /**
     * One callback is shared by the web view client and the chrome client set in setupWebView.
     */
    private WebPageCallback webListener = new WebPageCallback() {
        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            // Any finished page hides the error view and shows the web view again, which undoes
            // the offline state set in loadData or the error state set below.
            errorView.show(false);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(String url, int errorCode, String errorMsg) {
            super.onReceivedError(url, errorCode, errorMsg);
            LG.d("DrawComment2Fragment", "comment2 load error: " + errorCode + ", " + errorMsg);
            // Only an error for the panel's own URL shows the error view; errors reported for any
            // other URL are logged and nothing else happens.
            if (url != null && url.equals(DrawComment2Fragment.this.url) && errorView != null) {
                errorView.show(true);
            }
        }
    };

    private void setupWebView() {
        // Zoom and caching are turned off before the clients are set, so each load fetches the
        // page again.
        com.bytedance.sdk.dp.host.core.web.WebViewSettings.with(getContext()).setZoomEnabled(false).setCacheEnabled(false).apply(webView);
        webView.setWebViewClient(new BrowserWebViewClient(webListener));
        webView.setWebChromeClient(new BrowserWebChromeClient(webListener));
    }
}

/*
 * Inflates the draw-feed title bar layout into itself and keeps references to its tab strip,
 * loading indicator, top row, and close, live and search icons. Callers configure it after
 * construction. applyParams sets the margins from a DPWidgetDrawParams and picks the close icon
 * and its visibility. The set*ClickListener methods attach handlers and choose which icons show,
 * and setLoadingVisible toggles the loading indicator. Every context, listener, cast and resource
 * id passes through ZeusTransformUtils with the "com.byted.dpsdksp" package name before it reaches
 * the Android APIs, and the tab strip is handed out through getTabsSlidingView for the caller to
 * bind.
 */
package com.bytedance.sdk.dp.host.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.core.view.loading.DPDoubleColorBallAnimationView;
import com.bytedance.sdk.dp.host.core.view.tab.NewsPagerSlidingTab;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.utils.ScreenUtils;

public class DPDrawTitleBar extends FrameLayout {

    private DPDoubleColorBallAnimationView loadingView;
    private NewsPagerSlidingTab tabsView;
    private RelativeLayout tabsLayout;
    private LinearLayout topLayout;
    private ImageView closeButton;
    private ImageView liveIcon;
    private ImageView searchButton;

    /**
     * The context is wrapped once for the superclass and again for initViews, so inflation also
     * works from the wrapped context rather than the raw one.
     */
    public DPDrawTitleBar(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "com.byted.dpsdksp"));
        initViews((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    /**
     * Runs from the constructor, so every view field is set before any public method can be
     * called. The layout is attached directly to this FrameLayout, and each id is mapped through
     * ZeusTransformUtils.mapRes before findViewById.
     */
    private void initViews(Context context) {
        inflate((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"), ZeusTransformUtils.mapRes(R.layout.ttdp_view_draw_title_bar, "layout", "ttdp_view_draw_title_bar"), this);
        tabsLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_tabs_layout, "id", "ttdp_draw_title_bar_tabs_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        tabsView = (NewsPagerSlidingTab) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_tabs, "id", "ttdp_draw_title_bar_tabs")), NewsPagerSlidingTab.class, "com.byted.dpsdksp");
        loadingView = (DPDoubleColorBallAnimationView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_loading, "id", "ttdp_draw_title_bar_loading")), DPDoubleColorBallAnimationView.class, "com.byted.dpsdksp");
        topLayout = (LinearLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_top_layout, "id", "ttdp_draw_title_bar_top_layout")), LinearLayout.class, "com.byted.dpsdksp");
        closeButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_close, "id", "ttdp_draw_title_bar_close")), ImageView.class, "com.byted.dpsdksp");
        liveIcon = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_enter_live_icon, "id", "ttdp_draw_title_bar_enter_live_icon")), ImageView.class, "com.byted.dpsdksp");
        searchButton = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_draw_title_bar_search, "id", "ttdp_draw_title_bar_search")), ImageView.class, "com.byted.dpsdksp");
    }

    /**
     * Shows the loading indicator or removes it with GONE. In either case it hides the search
     * button with INVISIBLE, so a later setSearchClickListener call with canShow true is what
     * brings that button back.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (searchButton != null) {
            searchButton.setVisibility(View.INVISIBLE);
        }
    }

    public NewsPagerSlidingTab getTabsSlidingView() {
        return tabsView;
    }

    /**
     * Only the listener is applied here; canShow has no effect, and whether the close button shows
     * is decided by applyParams.
     */
    public void setCloseClickListener(boolean canShow, OnClickListener listener) {
        OnClickListener onClickListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "com.byted.dpsdksp");
        if (closeButton != null) {
            closeButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hidden icons use INVISIBLE rather than GONE, so they keep their space in the layout and the
     * neighbouring views do not shift.
     */
    public void setSearchClickListener(boolean canShow, OnClickListener listener) {
        OnClickListener onClickListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "com.byted.dpsdksp");
        if (searchButton != null) {
            searchButton.setVisibility(canShow ? View.VISIBLE : View.INVISIBLE);
            searchButton.setOnClickListener(onClickListener);
        }
    }

    public void setLiveClickListener(boolean canShow, OnClickListener listener) {
        OnClickListener onClickListener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "com.byted.dpsdksp");
        if (liveIcon != null) {
            liveIcon.setVisibility(canShow ? View.VISIBLE : View.INVISIBLE);
            liveIcon.setOnClickListener(onClickListener);
        }
    }

    /**
     * Margins are applied first, then the close icon. Unless PersonalSetting asks to keep the icon
     * from the layout, it is replaced with the ttdp_close drawable. A null params, or one with
     * mIsHideClose false, leaves the button VISIBLE, while mIsHideClose true makes it INVISIBLE.
     */
    public void applyParams(DPWidgetDrawParams params) {
        setCustomMargin(params);
        if (!PersonalSetting.getInstance().useLayoutCloseIcon()) {
            Drawable drawable = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_close, "drawable", "ttdp_close"));
            closeButton.setImageDrawable(drawable);
        }
        if (params != null && params.mIsHideClose) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each margin in params is given in dp and converted with ScreenUtils.dp2px. A negative value,
     * or null params, leaves that margin as the layout set it. setLayoutParams is still called so
     * the view requests a new layout. The tabs get a top margin 6 dp smaller than the top row: for
     * mTitleTopMargin 20 the top row gets dp2px(20) and the tabs dp2px(14).
     */
    private void setCustomMargin(DPWidgetDrawParams params) {
        MarginLayoutParams lp = (MarginLayoutParams) ZeusTransformUtils.preCheckCast(topLayout.getLayoutParams(), MarginLayoutParams.class, "com.byted.dpsdksp");
        if (params != null) {
            if (params.mTitleTopMargin >= 0) {
                lp.topMargin = ScreenUtils.dp2px(params.mTitleTopMargin);
            }
        }
        topLayout.setLayoutParams(lp);
        // The tabs layout is the only view here checked for null before its params are read.
        if (tabsLayout != null) {
            MarginLayoutParams tabsLp = (MarginLayoutParams) ZeusTransformUtils.preCheckCast(tabsLayout.getLayoutParams(), MarginLayoutParams.class, "com.byted.dpsdksp");
            if (params != null) {
                if (params.mTitleTopMargin >= 0) {
                    tabsLp.topMargin = ScreenUtils.dp2px(params.mTitleTopMargin - 6);
                }
            }
            tabsLayout.setLayoutParams(tabsLp);
        }
        // The left margin moves only the live icon and the right margin only the search button, so
        // the two ends of the title row are set independently.
        MarginLayoutParams liveLp = (MarginLayoutParams) ZeusTransformUtils.preCheckCast(liveIcon.getLayoutParams(), MarginLayoutParams.class, "com.byted.dpsdksp");
        if (params != null) {
            if (params.mTitleLeftMargin >= 0) {
                liveLp.leftMargin = ScreenUtils.dp2px(params.mTitleLeftMargin);
            }
        }
        liveIcon.setLayoutParams(liveLp);
        MarginLayoutParams searchLp = (MarginLayoutParams) ZeusTransformUtils.preCheckCast(searchButton.getLayoutParams(), MarginLayoutParams.class, "com.byted.dpsdksp");
        if (params != null) {
            if (params.mTitleRightMargin >= 0) {
                searchLp.rightMargin = ScreenUtils.dp2px(params.mTitleRightMargin);
            }
        }
        searchButton.setLayoutParams(searchLp);
    }
}

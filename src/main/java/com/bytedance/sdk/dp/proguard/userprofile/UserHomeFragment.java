/*
 * Hosts the user's profile page: a header above a pinned two-tab pager holding favourite videos
 * and the follow list, with tab titles that show like and follow counts. initViews builds the
 * child fragments, then the tab items, then wires the views and the pager. onLoadData observes the
 * view model and starts the first load. An event-bus listener registered in onViewCreated adjusts
 * the counts and triggers reloads until onFragmentDestroy unregisters it. Resume and pause bracket
 * a stay-time report, and every count change goes through refreshTabCounts.
 */
package com.bytedance.sdk.dp.proguard.userprofile;

import android.app.Activity;
import android.app.FragmentManager;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.base.BaseViewModelFragment;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.host.core.view.scroll.DPTabPinnedLayout;
import com.bytedance.sdk.dp.host.core.view.tab.NewsPagerSlidingTab;
import com.bytedance.sdk.dp.host.core.view.tab.NewsViewPager;
import com.bytedance.sdk.dp.host.core.view.tab.TabFragmentPagerAdapter;
import com.bytedance.sdk.dp.host.core.view.tab.TabItem;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.EventTracker;
import com.bytedance.sdk.dp.proguard.event.HomeRefreshEvent;
import com.bytedance.sdk.dp.proguard.feed.FavoriteVideoFragment;
import com.bytedance.sdk.dp.proguard.feed.UserFollowFragment;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.proguard.model.DetailResponse;
import com.bytedance.sdk.dp.proguard.report.VideoEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 用户主页面
 */
public class UserHomeFragment extends BaseViewModelFragment<DPHomePageViewModel, DPWidgetUserProfileParam> {

    /**
     * Wrapped plugin context taken from the root view; it is assigned at the start of initViews
     * and read by initTabData and refreshTabCounts for string resources.
     */
    private Context hostContext;

    private FrameLayout titleBar;
    private View headerLayout;
    private NewsPagerSlidingTab slidingTab;
    private NewsViewPager viewPager;

    /**
     * fragments and tabItems run in parallel: index 0 is the favourite-video page and index 1 the
     * follow page. The pager provider and refreshTabCounts both rely on that order.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    private final ArrayList<TabItem> tabItems = new ArrayList<>();

    /**
     * Counts shown in the tab titles; they are seeded from the view model, then moved by one for
     * each like, unlike, follow or unfollow event.
     */
    private int likeCount = 0;
    private int followCount = 0;

    /**
     * Elapsed-realtime timestamp of the last resume, or -1 when no stay is being timed.
     */
    private long startTime = -1;
    private String sceneName;
    /**
     * Read by initFragments and onViewCreated, so setFromPage only takes effect if it is called
     * before those run.
     */
    private String fromPage = null;

    @Override
    public Object getLayoutId() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_home_page, "layout", "ttdp_frag_home_page");
    }

    @Override
    public void initViews(View root) {
        hostContext = ZeusTransformUtils.wrapperContext(ZeusTransformUtils.getContext(root, "com.byted.dpsdksp"),
                "com.byted.dpsdksp");
        // Fragments are built before the tabs and the pager so that the provider can hand out
        // instances matching each index. hostContext has to be assigned first, because initTabData
        // reads resources from it.
        initFragments();
        initTabData();

        titleBar = (FrameLayout) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_user_home_page_title_bar,
                "id", "ttdp_user_home_page_title_bar"));
        FrameLayout headerCloseFl = (FrameLayout) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_back_image_layout,
                "id", "ttdp_back_image_layout"));
        headerLayout = findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_header_layout, "id", "ttdp_header_layout"));
        DPTabPinnedLayout scrollerLayout = (DPTabPinnedLayout) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_scroller_layout,
                "id", "ttdp_scroller_layout"));
        // The collapsed title bar appears once the scroll offset reaches the header's measured
        // height: with a 400 px header, dy 399 hides it and dy 400 shows it.
        scrollerLayout.setScrollListener(new DPTabPinnedLayout.ScrollListener() {
            @Override
            public void onScroll(int dy) {
                int titleBarTop = headerLayout.getMeasuredHeight();
                titleBar.setVisibility(dy >= titleBarTop ? View.VISIBLE : View.GONE);
            }
        });

        ImageView closeIv = (ImageView) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_back, "id", "ttdp_back"));
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        ImageView closeInTitleBarIv = (ImageView) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_back_in_title_bar,
                "id", "ttdp_back_in_title_bar"));
        closeInTitleBarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        slidingTab = (NewsPagerSlidingTab) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_pager_sliding_tab,
                "id", "ttdp_pager_sliding_tab"));
        initTabStyle();
        viewPager = (NewsViewPager) findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_user_home_page_view_pager,
                "id", "ttdp_user_home_page_view_pager"));
        initViewPager();
        slidingTab.setViewPager(viewPager);
        // mHideCloseIcon makes both back buttons INVISIBLE rather than GONE, so they keep their
        // layout space.
        headerCloseFl.setVisibility(widgetParam.mHideCloseIcon ? View.INVISIBLE : View.VISIBLE);
        closeInTitleBarIv.setVisibility(widgetParam.mHideCloseIcon ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        EventBus.getInstance().register(eventListener);
        super.onViewCreated(view, savedInstanceState);
        // The enter event counts as the user's own page only when fromPage is "fromDrawFragment";
        // the page name is always "me_tab".
        ProfileEventLogger.logPageEnter(widgetParam, TextUtils.equals(fromPage, "fromDrawFragment"),
                "me_tab", commonParams);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If the host activity is already destroyed or finishing, it is finished and
        // super.initData is skipped, so base initialisation never runs for a dying page.
        // isDestroyed exists only from API 17, which is why the version is checked first.
        Activity activity = getHostActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                activity.finish();
                return;
            }
            if (activity.isFinishing()) {
                activity.finish();
                return;
            }
        }

        super.initData(savedInstanceState);
    }

    @Override
    public void onLoadData() {
        // The observer is attached before loadData so that the first response is delivered. A null
        // response keeps the previous counts but still refreshes the titles. Otherwise getWidth is
        // taken as the like count and getHeight as the follow count.
        viewModel.detailData.observe(getLifecycleOwner(), new Observer<DetailResponse>() {
            @Override
            public void onChanged(DetailResponse detailResponse) {
                if (detailResponse != null) {
                    likeCount = detailResponse.getWidth();
                    followCount = detailResponse.getHeight();
                }
                refreshTabCounts();
            }
        });
        viewModel.loadData();
        // Uses the same fallback as ProfileEventLogger.getCategoryName, so sceneName is non-null
        // after this point.
        sceneName = SceneUtils.findPreferredValue(widgetParam.mScene);
        if (TextUtils.isEmpty(sceneName)) {
            sceneName = "hotsoon_video_detail_draw";
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Starts timing a visible stay; elapsedRealtime is monotonic, so changes to the wall clock
        // do not distort the duration.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Reports only when a resume was timed and sceneName is known, and sceneName is not set
        // before onLoadData. Example: resumed at 10000 ms and paused at 25500 ms reports 15500 ms.
        // Resetting startTime to -1 means a second pause without a resume reports nothing.
        if (sceneName != null && startTime > 0) {
            long duration = SystemClock.elapsedRealtime() - startTime;
            VideoEventReporter.reportStayOtherPage(
                    sceneName, "me_tab", widgetParam.mScene, duration, commonParams);
            startTime = -1;
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        EventBus.getInstance().unregister(eventListener);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    private void initTabStyle() {
        slidingTab.setTextSize(ScreenUtils.sp2px(14));
        slidingTab.setTabTextColorNormal(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_80, "color", "ttdp_white_80")));
        slidingTab.setTabTextColorSelected(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_e6, "color", "ttdp_white_e6")));
        slidingTab.setRoundCornor(true);
        slidingTab.setEnableIndicatorAnim(false);
        slidingTab.setEnableScroll(false);
        slidingTab.setThreShold(2);
        slidingTab.setBottomDividerColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_transparent_color, "color",
                        "ttdp_transparent_color")));
        slidingTab.setTabContainerGravity(Gravity.CENTER);
        slidingTab.setIndicatorColor(Color.parseColor("#FACE15"));
        slidingTab.setIndicatorHeight(ScreenUtils.dp2px(2));
        // The indicator width depends on the strip's measured width, which is known only at first
        // draw: a 720 px strip gives 360f. The listener removes itself so this runs once, and
        // returning false cancels the draw of that single frame.
        slidingTab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                slidingTab.setIndicatorWidth(slidingTab.getMeasuredWidth() / 2f);
                slidingTab.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void initViewPager() {
        TabFragmentPagerAdapter pagerAdapter;
        // The adapter needs the fragment manager that matches the host fragment type. For
        // framework fragments, getChildFragmentManager exists only from API 17, so older versions
        // fall back to getFragmentManager.
        if (isSupportFragment()) {
            pagerAdapter = new TabFragmentPagerAdapter(getHostActivity(), supportFragment.getChildFragmentManager(),
                    tabFragmentProvider);
        } else {
            FragmentManager fragmentManager = Build.VERSION.SDK_INT >= 17
                    ? frameworkFragment.getChildFragmentManager() : frameworkFragment.getFragmentManager();
            pagerAdapter = new TabFragmentPagerAdapter(getHostActivity(), fragmentManager, tabFragmentProvider);
        }
        viewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the tab count (two here) keeps every page alive while the
        // user switches tabs.
        if (!tabItems.isEmpty()) {
            viewPager.setOffscreenPageLimit(tabItems.size());
            pagerAdapter.setTabItems(tabItems);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Titles are first formatted with an empty string in place of the count; refreshTabCounts
     * later reformats them with the numbers.
     */
    private void initTabData() {
        tabItems.add(new TabItem(new NewsPagerSlidingTab.Tab("favouriteVideo",
                ZeusTransformUtils.getResources(hostContext, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_my_favorite_video_count, "string",
                                "ttdp_home_page_my_favorite_video_count"), ""))));
        tabItems.add(new TabItem(new NewsPagerSlidingTab.Tab("followList",
                ZeusTransformUtils.getResources(hostContext, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_my_focus_count, "string",
                                "ttdp_home_page_my_focus_count"), ""))));
    }

    /**
     * Each child gets its own param copied from this page's scene, size, draw listener and
     * luck-view flag, with its own page type, plus the shared commonParams.
     */
    private void initFragments() {
        FavoriteVideoFragment favoriteFragment = new FavoriteVideoFragment(true, fromPage);
        favoriteFragment.initialize();
        favoriteFragment.initParams(DPWidgetUserProfileParam.get()
                .pageType(DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE)
                .scene(widgetParam.mScene)
                .width(widgetParam.mWidth)
                .height(widgetParam.mHeight)
                .listener(widgetParam.mIDPDrawListener)
                .setDisableLuckView(widgetParam.mDisableLuckView), commonParams);
        fragments.add(favoriteFragment);

        UserFollowFragment focusFragment = new UserFollowFragment(true, fromPage);
        focusFragment.initialize();
        focusFragment.initParams(DPWidgetUserProfileParam.get()
                .pageType(DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE)
                .scene(widgetParam.mScene)
                .width(widgetParam.mWidth)
                .height(widgetParam.mHeight)
                .listener(widgetParam.mIDPDrawListener)
                .setDisableLuckView(widgetParam.mDisableLuckView), commonParams);
        fragments.add(focusFragment);
    }

    private final TabFragmentPagerAdapter.FragmentProvider tabFragmentProvider =
            new TabFragmentPagerAdapter.FragmentProvider() {
        @Override
        public BaseFragment createFragment(boolean preLoading, int index) {
            return fragments.get(index);
        }
    };

    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Like events change only likeCount, and follow events change only followCount. Any
            // other action type falls through, and the titles are refreshed anyway. A
            // HomeRefreshEvent reloads the view model instead, and the new counts arrive through
            // the observer in onLoadData.
            if (event instanceof EventTracker) {
                EventTracker userActionEvent = (EventTracker) event;
                switch (userActionEvent.getActionType()) {
                    case LIKE:
                        likeCount += 1;
                        break;
                    case UN_LIKE:
                        // A count can drop below zero here: an unlike at 0 gives -1.
                        likeCount -= 1;
                        break;
                    case FOLLOW:
                        followCount += 1;
                        break;
                    case UN_FOLLOW:
                        followCount -= 1;
                        break;
                }
                refreshTabCounts();
            } else if (event instanceof HomeRefreshEvent) {
                if (viewModel != null) {
                    viewModel.loadData();
                }
            }
        }
    };

    /**
     * Negative counts are skipped, so the previous title stays. Otherwise a likeCount of 12 is
     * passed as "12" into the title format and set on the Tab at index 0; followCount goes to
     * index 1 the same way.
     */
    private void refreshTabCounts() {
        if (likeCount >= 0) {
            String title = ZeusTransformUtils.getResources(hostContext, "com.byted.dpsdksp")
                    .getString(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_my_favorite_video_count, "string",
                            "ttdp_home_page_my_favorite_video_count"), String.valueOf(likeCount));
            tabItems.get(0).getTab().setTitle(title);
        }

        if (followCount >= 0) {
            String title = ZeusTransformUtils.getResources(hostContext, "com.byted.dpsdksp")
                    .getString(ZeusTransformUtils.mapRes(R.string.ttdp_home_page_my_focus_count, "string",
                            "ttdp_home_page_my_focus_count"), String.valueOf(followCount));
            tabItems.get(1).getTab().setTitle(title);
        }
    }
}

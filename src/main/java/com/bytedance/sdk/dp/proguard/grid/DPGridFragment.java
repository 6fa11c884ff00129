/*
 * Shows a two-column feed of video items: a staggered double-feed when mCardStyle is 2, an evenly
 * spaced grid otherwise, with pull-to-refresh, load-more, ads and exposure logging. initData
 * resolves the category and builds the AdConfig, initView wires the refresh layout, error view,
 * adapter and layout manager, and the lifecycle callbacks register listeners and start a refresh
 * when the list is empty. Loads are requested from the GridPresenter through loadRefresh and
 * loadMore, and onDataLoaded, the GridDataListener callback, fills the adapter and toggles the
 * error and progress views. gridParams, category and adParams are shared state, and updateCategory
 * pushes all three into the presenter, the ad config and the adapter together.
 */
package com.bytedance.sdk.dp.proguard.grid;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPLuck;
import com.bytedance.sdk.dp.DPToastType;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.core.LuckInfo;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.act.NetworkListener;
import com.bytedance.sdk.dp.host.act.NetworkMonitor;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.view.DPErrorView;
import com.bytedance.sdk.dp.host.core.view.dislike.DPDislikeRelativeLayout;
import com.bytedance.sdk.dp.host.core.view.dislike.DislikeDialogManager;
import com.bytedance.sdk.dp.host.core.view.refresh.DPDmtRefreshView;
import com.bytedance.sdk.dp.host.core.view.refresh.DPRefreshLayout;
import com.bytedance.sdk.dp.host.core.view.rv.LoadMoreScrollListener;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.adapter.BaseItemAdapter;
import com.bytedance.sdk.dp.proguard.decoration.GridDividerDecoration;
import com.bytedance.sdk.dp.proguard.event.ItemSwapEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.event.ShowEvent;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.ExposureTracker;
import com.bytedance.sdk.dp.proguard.report.VideoEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.NetworkUtils;
import com.bytedance.sdk.dp.utils.ScreenUtils;
import com.bytedance.sdk.dp.utils.DrawHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements GridDataListener to receive loaded pages, and DrawHandlerCallback so the main-thread
 * handler can deliver the delayed network-error message back to handleMsg.
 */
public class DPGridFragment extends BaseFragment implements GridAdContract.GridDataListener, DrawHandler.DrawHandlerCallback {
    /**
     * Widget settings from setGridParams; initData, initAdConfig, initView and several listeners
     * dereference it without a null check, so it must be set before the fragment initialises.
     */
    private DPWidgetGridParams gridParams;
    /**
     * Set by updateCategory from the scene's preferred value, falling back to "hotsoon_video" when
     * that lookup is empty.
     */
    private String category;

    private DPRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private DPErrorView errorView;
    private RecyclerView recyclerView;

    private AdConfig adParams;
    private GridAdAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Item and view holder of the cell last clicked; kept so that a LikeReporter event with the
     * same group id can rewrite that cell's like text.
     */
    private FeedItem pendingItem;
    private CommonViewHolder pendingHolder;
    /**
     * Elapsed-realtime timestamp taken in onFragmentStart; -1 means no visit is being timed, so
     * onFragmentStop reports at most one stay per start. Example: start at 10000 ms and stop at
     * 25000 ms reports 15000 ms, then the field resets to -1.
     */
    private long resumeTime = -1;

    /**
     * Created once in initData and reused afterwards; it reports activation on scroll start, and
     * its pending reports are cancelled on stop and on view destruction.
     */
    private ActivateTracker feedReporter;
    private final ExposureTracker exposureTracker = new ExposureTracker();

    /**
     * Bound to the main looper with this fragment as callback, so message 100 posted by the
     * network listener shows its toast on the UI thread and can be withdrawn with removeMessages
     * before it fires.
     */
    private DrawHandler handler = new DrawHandler(Looper.getMainLooper(), this);

    private GridAdAdapter.GridItemListener itemClickListener = new GridAdAdapter.GridItemListener() {
        @Override
        public void onItemClick(View anchor, int position, FeedItem item) {
            // A null anchor removes the cell at once, with no dialog, dislike report or toast.
            if (anchor == null) {
                adapter.removeItem(position);
                return;
            }
            // Removal, the dislike report and the toast all wait for the dialog's callback;
            // nothing happens if it never fires.
            DislikeDialogManager.getInstance().show(getHostActivity(), anchor, new DPDislikeRelativeLayout.OutsideTouchCallback() {
                @Override
                public void call() {
                    adapter.removeItem(position);
                    VideoEventReporter.reportRtDislike(category, gridParams.mScene, null, item, 1, 0, "list");
                    ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(InnerManager.getContext(), "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_dislike_toast,"string","ttdp_dislike_toast")));
                }
            });
        }
    };

    /**
     * Registered by setPendingItem after a cell is clicked; it handles like updates and item swaps
     * coming from the event bus.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, LikeReporter.class)) {
                LikeReporter likeReporter = (LikeReporter) ZeusTransformUtils.preCheckCast(event, LikeReporter.class, "com.byted.dpsdksp");
                // Only the last clicked cell is touched, and only when the event's group id
                // matches it; the text is built from pendingItem's own like count, formatted by
                // formatCount with 2 as its second argument, plus a suffix.
                if (pendingItem != null && pendingHolder != null) {
                    if (likeReporter.getGroupId() == pendingItem.getGroupId()) {
                        pendingHolder.setText2(ZeusTransformUtils.mapRes(R.id.ttdp_grid_item_like,"id","ttdp_grid_item_like"), ClipboardUtils.formatCount(pendingItem.getLikeCount(), 2) + "赞");
                    }
                }

            } else if (ZeusTransformUtils.instanceOf(event, ItemSwapEvent.class)) {
                FeedItem oldItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getOldItem();
                FeedItem newItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getNewItem();
                // Without an old item there is nothing to locate, so the event is dropped.
                if (oldItem == null) {
                    return;
                }
                if (adapter != null) {
                    int position = -1;
                    List adapterItems = adapter.getItems();
                    // Linear scan for the first FeedItem whose group id equals the old item's;
                    // entries that are not FeedItem are skipped.
                    for (int i = 0; i < adapterItems.size(); i++) {
                        Object tempItem = adapterItems.get(i);
                        if (ZeusTransformUtils.instanceOf(tempItem, FeedItem.class)) {
                            FeedItem feedItem = (FeedItem) ZeusTransformUtils.preCheckCast(tempItem, FeedItem.class, "com.byted.dpsdksp");
                            if (oldItem.getGroupId() == feedItem.getGroupId()) {
                                // In the double-feed style the entry is taken out of the list
                                // directly so the new item can be inserted at the same index
                                // below; other styles go through removeItem and get no
                                // replacement.
                                if (gridParams.mCardStyle == 2) {
                                    adapter.getItems().remove(i);
                                    adapter.notifyItemRemoved(i);
                                } else {
                                    adapter.removeItem(i);
                                }
                                position = i;
                                break;
                            }
                        }
                    }

                    // position stays -1 when nothing matched, and a null new item is never
                    // inserted.
                    if (position >= 0 && newItem != null && gridParams.mCardStyle == 2) {
                        adapter.insert(position, newItem);
                    }
                    // Runs even when no match was found, forcing a full rebind of every visible
                    // cell.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Only onItemRangeChanged is overridden, so the progress bar reacts to range-change
     * notifications only; insert and remove notifications reach the observer's default methods,
     * which do nothing.
     */
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Skipped once the host activity is gone or finishing, so views of a closing screen
            // are left alone.
            if (adapter != null && getHostActivity() != null && !getHostActivity().isFinishing()) {
                if (adapter.getItemCount() > 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Keeps the error view and tips in step with connectivity; registered in onFragmentStart and
     * also called directly from onFragmentResume.
     */
    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int previous, int current) {
            // Offline: the full error view is shown only when previous is 0 and hidden otherwise,
            // and a network-error toast is scheduled 2000 ms later.
            if (!NetworkUtils.isActive(ZeusTransformUtils.getContext(DPGridFragment.this, "com.byted.dpsdksp"))) {
                if (previous != 0) {
                    errorView.show(false);
                } else {
                    errorView.show(true);
                }
                handler.sendEmptyMessageDelayed(100, 2000);
                return;
            }

            // Back online: the scheduled toast is withdrawn, so a drop shorter than two seconds
            // never produces it.
            handler.removeMessages(100);
            errorView.show(false);
            // Any network type other than 1 shows the no-wifi tip, and this also happens on every
            // resume call.
            if (current != 1) {
                ToastHelper.show(getHostActivity(), ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_wifi_tip,"string","ttdp_str_no_wifi_tip")));
            }
            // An unchanged type stops here, which is how the resume call avoids the reload below.
            if (previous == current) {
                return;
            }
            // After a real change an empty list is reloaded; the second isActive check repeats the
            // one at the top.
            if (adapter != null && adapter.getItemCount() <= 0) {
                if (NetworkUtils.isActive(ZeusTransformUtils.getContext(DPGridFragment.this, "com.byted.dpsdksp"))) {
                    ((GridPresenter) ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);
                }
            }
        }
    };

    /**
     * Registered on each resume; every ShowEvent re-resolves the category and pushes it to the
     * presenter, the ad config and the adapter.
     */
    private final EventListener loginListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, ShowEvent.class)) {
                updateCategory();
            }
        }
    };

    /**
     * Only message 100 is acted on; any other message is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 100) {
            ToastHelper.showToastWithType(getHostActivity(),
                    ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                            .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_network_error,"string","ttdp_str_network_error")),
                    DPToastType.NETWORK_ERROR);
        }
    }

    /**
     * Must run before the fragment initialises, since later steps read the fields directly;
     * replacing it afterwards also changes the hash that destroy releases ads under.
     */
    public void setGridParams(DPWidgetGridParams params) {
        gridParams = params;
    }

    /**
     * Delegates to buildPresenter, so the presenter gets whatever gridParams, category and
     * adParams hold at that moment; updateCategory and onFragmentResume resend newer values later.
     */
    @Override
    public BaseContract.Presenter createPresenter() {
        return buildPresenter();
    }

    /**
     * 获取一个presenter，每次都会重新创建
     */
    public GridPresenter buildPresenter() {
        GridPresenter presenter = new GridPresenter();
        presenter.setGridParams(gridParams, category);
        presenter.setAdConfig(adParams);
        return presenter;
    }

    @Override
    public Object getLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_grid,"layout","ttdp_frag_grid");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // gridParams must be set through setGridParams before onCreate, because it is read here
        // without a null check. updateCategory() runs before initAdConfig() so that the AdConfig built there and the
        // ActivateTracker below get the resolved category.
        updateCategory();
        initAdConfig();
        // Source label for activation reports: "video_double_feed" for card style 2, "nine_block"
        // for every other style.
        String source;
        if (gridParams.mCardStyle == 2) {
            source = "video_double_feed";
        } else {
            source = "nine_block";
        }
        // The null check keeps the first tracker if initData runs again, so its category and
        // source stay those of the first call.
        if (feedReporter == null) {
            feedReporter = new ActivateTracker(getContext(), category, source, null);
        }
    }

    /**
     * Resolves the category and propagates it to each holder that already exists; holders still
     * null pick it up when built, because initAdConfig, buildPresenter and the adapter constructor
     * read the field.
     */
    private void updateCategory() {
        category = SceneUtils.findPreferredValue(gridParams == null ? "" : gridParams.mScene);
        // Empty covers both a missing scene, looked up as "", and a scene with no preferred value.
        if (TextUtils.isEmpty(category)) {
            category = "hotsoon_video";
        }
        if (adParams != null) {
            adParams.setCategory(category);
        }
        if (presenter != null) {
            ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).setGridParams(gridParams, category);
            ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).setAdConfig(adParams);
        }
        if (adapter != null) {
            adapter.refresh(gridParams, category, adParams);
        }
    }

    /**
     * Builds the AdConfig used for grid ads, then registers and preloads it with AdManager.
     */
    private void initAdConfig() {
        String codeIdSuffix = gridParams == null ? "" : gridParams.mGridAdCodeId;
        // This hash is the widget key that destroy later passes to AdManager.release.
        int gridHash = gridParams == null ? 0 : gridParams.hashCode();
        // Each ad slot starts at half the screen width converted to dp; height stays 0 for the
        // grid style.
        int width = ScreenUtils.px2dp(ScreenUtils.getScreenWidth(InnerManager.getContext()) / 2.0F);
        int height = 0;
        // Double-feed cards lose 22 dp of width and get a fixed height ratio; for instance a
        // half-width of 180 dp becomes width 158 and height (int)(158 × 1.6149733) = 255.
        if (gridParams != null && gridParams.mCardStyle == 2) {
            width = width - 22;
            height = (int) (width * 1.6149733F);
        }

        adParams = AdConfig.create(gridParams == null ? "" : gridParams.mScene)
                .setCodeId(codeIdSuffix)
                .setExtra(null)
                .setWidgetHash(gridHash)
                .setCategory(category)
                .setWidth(width)
                .setLuckEnabled(!gridParams.mDisableLuckView && LuckInfo.sCallback != null)
                .setHeight(height);
        // Registered with type 2 and the caller's ad listener before the preload call, which
        // receives 0 as its second argument.
        AdManager.getInstance().register(2, adParams, gridParams == null ? null : gridParams.mAdListener);
        AdManager.getInstance().preload(adParams, 0);
    }

    @Override
    public void initView(View contentView) {
        // The same mDisableLuckView flag also gates the ad config's luck setting and the luck
        // click listener below.
        if (!gridParams.mDisableLuckView) {
            addOverlay(LuckInfo.createLuckView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), DPLuck.SCENE_GRID));
        }
        refreshLayout = (DPRefreshLayout) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_refresh,"id","ttdp_grid_refresh")), DPRefreshLayout.class, "com.byted.dpsdksp");
        refreshLayout.setIsCanSecondFloor(false);
        // Pull-to-refresh follows mEnableRefresh, while the load listener below is attached in
        // every case.
        refreshLayout.setRefreshEnable(gridParams.mEnableRefresh);
        if (gridParams.mEnableRefresh) {
            refreshLayout.setRefreshHeight(ScreenUtils.dp2px(50.0F));
            refreshLayout.setPullToRefreshHeight(ScreenUtils.dp2px(55.0F));
            refreshLayout.setRefreshOffset(ScreenUtils.dp2px(22.0F));
            refreshLayout.setRefreshView(new DPDmtRefreshView(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
            refreshLayout.setOnRefreshListener(new DPRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Offline pulls get a toast and both spinners are reset here, since no load is
                    // started that would reach onDataLoaded and stop them.
                    if (NetworkUtils.isActive(InnerManager.getContext())) {
                        ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);
                        GridLogger.getInstance().logRefreshPull(gridParams, category);
                    } else {
                        ToastHelper.show(getHostActivity(),
                                ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_refresh_error_retry,"string","ttdp_str_refresh_error_retry")));
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }
            });
        }
        // The layout's own load trigger calls loadMore(false), whereas the scroll listener below
        // calls loadMore(true).
        refreshLayout.setOnLoadListener(new DPRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadMore(false);
            }
        });

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ZeusTransformUtils.preCheckCast(refreshLayout.getLayoutParams(), FrameLayout.LayoutParams.class, "com.byted.dpsdksp");
        // Double-feed gets 10 dp side margins on the refresh layout; the grid style uses none and
        // adds GridDividerDecoration further down.
        if (gridParams.mCardStyle == 2) {
            layoutParams.leftMargin = ScreenUtils.dp2px(10.0F);
            layoutParams.rightMargin = ScreenUtils.dp2px(10.0F);
        } else {
            layoutParams.leftMargin = ScreenUtils.dp2px(0.0F);
            layoutParams.rightMargin = ScreenUtils.dp2px(0.0F);
        }
        refreshLayout.setLayoutParams(layoutParams);

        progressBar = (ProgressBar) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_progress,"id","ttdp_grid_progress")), ProgressBar.class, "com.byted.dpsdksp");
        errorView = (DPErrorView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_error_view,"id","ttdp_grid_error_view")), DPErrorView.class, "com.byted.dpsdksp");
        // Retry hides the error view and refreshes only when online; offline it shows a tip and
        // leaves the error view up.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isActive(InnerManager.getContext())) {
                    errorView.show(false);
                    ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);
                } else {
                    ToastHelper.show(getHostActivity(),
                            ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                                    .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_no_network_tip,"string","ttdp_str_no_network_tip")));
                }
            }
        });

        recyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_grid_recycler_view,"id","ttdp_grid_recycler_view")), RecyclerView.class, "com.byted.dpsdksp");
        // The adapter takes adParams and category as they are now; later changes reach it through
        // adapter.refresh in updateCategory.
        adapter = new GridAdAdapter(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"),
                itemClickListener,
                gridParams,
                recyclerView,
                adParams,
                category);
        recyclerView.setAdapter(adapter);
        // GAP_HANDLING_NONE keeps the staggered manager from moving items to close gaps by itself,
        // and a zero move duration makes position changes instant; span assignments are
        // invalidated on scroll-state changes and on start instead.
        if (gridParams.mCardStyle == 2) {
            layoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            ((StaggeredGridLayoutManager)ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setMoveDuration(0);
            }
        } else {
            // Two equal columns for the grid style, spaced by the divider decoration.
            layoutManager = new GridLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), 2);
            recyclerView.addItemDecoration(new GridDividerDecoration(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")));
        }
        recyclerView.setLayoutManager(layoutManager);
        // getPreloadThreshold returns 4, the margin LoadMoreScrollListener uses to decide when
        // onLoadMore fires.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadMore(true);
            }

            @Override
            public void onScrollStart() {
                super.onScrollStart();
                // Scrolling reports activation for the scene through the tracker built in
                // initData.
                if (feedReporter != null) {
                    feedReporter.reportActivate(gridParams.mScene);
                }
            }

            @Override
            public int getPreloadThreshold() {
                return 4;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Clears the staggered manager's cached span assignments and requests a layout
                // whenever the scroll state changes.
                if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
                    ((StaggeredGridLayoutManager)ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).invalidateSpanAssignments();
                }
            }
        });

        adapter.setOnItemListener(new BaseItemAdapter.OnItemListener() {
            @Override
            public void onItemClicked(View view, Object data, CommonViewHolder holder, int position) {
                // Clicks on entries that are not FeedItem do nothing.
                if (!ZeusTransformUtils.instanceOf(data, FeedItem.class)) {
                    return;
                }
                FeedItem feedItem = (FeedItem)ZeusTransformUtils.preCheckCast(data, FeedItem.class, "com.byted.dpsdksp");
                LG.d("DPGridFragment", "click grid item, start author detail page");
                // Double-feed and grid open the play screen through different entry points with
                // identical arguments.
                if (gridParams.mCardStyle == 2) {
                    DPDrawPlayActivity.startFromDoubleFeed(feedItem,
                            gridParams.mDrawAdCodeId,
                            gridParams.mDrawNativeAdCodeId,
                            gridParams.mScene,
                            gridParams.mListener,
                            gridParams.mAdListener,
                            gridParams.mReportTopPadding, gridParams.mDisableLuckView);
                } else {
                    DPDrawPlayActivity.startFromGrid(feedItem,
                            gridParams.mDrawAdCodeId,
                            gridParams.mDrawNativeAdCodeId,
                            gridParams.mScene,
                            gridParams.mListener,
                            gridParams.mAdListener,
                            gridParams.mReportTopPadding, gridParams.mDisableLuckView);
                }

                // Registers the bus listener so a later LikeReporter event for this group id
                // updates this cell's like text.
                setPendingItem(feedItem, holder);
                Map<String, Object> params = new HashMap<>();
                params.put("group_id", feedItem.getGroupId());
                // The host listener and the luck grid listener get the same map holding only
                // group_id; the luck one is called only when the luck view is allowed.
                if (gridParams != null && gridParams.mListener != null) {
                    gridParams.mListener.onDPGridItemClick(params);
                }
                if (LuckInfo.sGridListener != null && (gridParams == null || !gridParams.mDisableLuckView)) {
                    // 事件回调
                    LuckInfo.sGridListener.onDPGridItemClick(params);
                }

            }

            @Override
            public boolean onItemLongClicked(View view, Object data, CommonViewHolder holder, int position) {
                return false;
            }
        });

        adapter.registerAdapterDataObserver(emptyObserver);
        // 间隔1s以上，触发view可见
        exposureTracker.setInterval(1000);

        // Exposures reported by the tracker are logged with the item, its enter and exit times,
        // the category and the scene.
        exposureTracker.attach(recyclerView, new ExposureTracker.ExposureListener() {
            @Override
            public void onExposure(FeedItem item, long enterTime, long exitTime) {
                GridLogger.getInstance().logClientShow(category, item, enterTime, exitTime, gridParams == null ? "" : gridParams.mScene);
            }
        });
    }

    /**
     * The listener registered here is unregistered only in onFragmentDestroyView.
     */
    private void setPendingItem(FeedItem feedItem, CommonViewHolder holder) {
        pendingItem = feedItem;
        pendingHolder = holder;
        EventBus.getInstance().register(eventListener);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Registered on every resume and removed in onFragmentDestroyView.
        EventBus.getInstance().register(loginListener);

        // Resends the current settings so the presenter uses any category or ad config changed
        // since it was built.
        if (presenter != null) {
            ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).setGridParams(gridParams, category);
            ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).setAdConfig(adParams);
        }
        int type = NetworkUtils.getNetworkType(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"));
        // Passing the same type as both previous and current updates the error view and tips, but
        // the listener's own reload is skipped. The refresh just below runs on resume only when the list is empty.
        networkListener.onNetworkChanged(type, type);

        if (adapter != null && adapter.getItemCount() <= 0) {
            ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);
        }

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Exposure timing resumes only while the fragment is shown, and the host listener hears
        // onDPClientShow with null on every show.
        exposureTracker.resume();
        if (gridParams != null && gridParams.mListener != null) {
            gridParams.mListener.onDPClientShow(null);
        }

    }

    @Override
    public void onHide() {
        super.onHide();
        exposureTracker.pause();
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // Network changes are watched only between start and stop.
        NetworkMonitor.register(networkListener);
        if (feedReporter != null) {
            feedReporter.setSource(gridParams.mScene);
        }

        // Start also refreshes an empty list, but only when online and a presenter exists.
        if (NetworkUtils.isActive(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"))) {
            if (adapter != null && adapter.getItemCount() <= 0) {
                if (presenter != null) {
                    ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);
                }
            }
        }

        if (category != null && gridParams != null) {
            VideoEventReporter.reportAppEvoke(category, null, gridParams.mScene, "click_category", "", "others", null);
        }

        if (ZeusTransformUtils.instanceOf(layoutManager, StaggeredGridLayoutManager.class)) {
            ((StaggeredGridLayoutManager)ZeusTransformUtils.preCheckCast(layoutManager, StaggeredGridLayoutManager.class, "com.byted.dpsdksp")).invalidateSpanAssignments();
        }

        // Timing starts only when gridParams exists, matching the check onFragmentStop makes
        // before reporting.
        if (gridParams != null) {
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        NetworkMonitor.unregister(networkListener);
        if (feedReporter != null) {
            feedReporter.cancelPending();
        }
        if (gridParams != null && category != null) {
            if (resumeTime > 0) {
                long stayTime = SystemClock.elapsedRealtime() - resumeTime;
                // "grid" is sent only for card style 1; every other style is reported as
                // "video_double_feed", while initData's source label keys on style 2.
                VideoEventReporter.reportStayOtherPage(
                        category,
                        gridParams.mCardStyle == 1 ? "grid" : "video_double_feed",
                        gridParams.mScene,
                        stayTime, null);
                resumeTime = -1;
            }
        }
    }

    @Override
    public void onDataLoaded(int code, boolean refresh, boolean loadMore, List dataList) {
        dataList = (List) ZeusTransformUtils.wrapperContextForParams(dataList, List.class, "com.byted.dpsdksp");
        // Codes -4 and -1 show a retry toast unless the call came from load-more, so failed pages
        // while scrolling stay silent.
        if (code == -4 || code == -1) {
            if (!loadMore) {
                ToastHelper.show(getHostActivity(),
                        ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                                .getString(ZeusTransformUtils.mapRes(R.string.ttdp_str_network_error_retry,"string","ttdp_str_network_error_retry")));
            }
        }

        // Exceptions from the host listener are logged and swallowed, so the spinners below are
        // still stopped.
        if (refresh) {
            if (gridParams != null && gridParams.mListener != null) {
                try {
                    gridParams.mListener.onDPRefreshFinish();
                    LG.d("DPGridFragment", "onDPRefreshFinish");
                } catch (Throwable throwable) {
                    LG.e("DPGridFragment", "error occurred: IDPGridListener.onDPRefreshFinish()", throwable);
                }
            }
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // A null or empty result keeps the current items even on refresh; a non-empty refresh
        // replaces them and jumps back to the top.
        if (dataList != null && !dataList.isEmpty()) {
            if (refresh) {
                adapter.clearItems();
            }
            adapter.addItems(dataList);
            if (refresh) {
                recyclerView.scrollToPosition(0);
            }
        }
        if (adapter != null) {
            // The error view follows emptiness of the adapter, so a successful but empty load also
            // shows it, and the progress bar is hidden then.
            boolean empty = adapter.getItemCount() <= 0;
            errorView.show(empty);
            if (empty) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh() {
        // Host-requested refresh is ignored once the activity is gone or finishing.
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(false);

    }

    @Override
    public void scrollToTop() {
        if (layoutManager != null) {
            // scrollToPosition jumps to the first item without animating.
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void backRefresh() {
        // Besides showing a tip, this is the one path that passes true to loadRefresh.
        if (getHostActivity() == null || getHostActivity().isFinishing() || presenter == null) {
            return;
        }
        ToastHelper.show(getHostActivity(),
                ZeusTransformUtils.getResources(DPGridFragment.this, "com.byted.dpsdksp")
                        .getString(ZeusTransformUtils.mapRes(R.string.ttdp_back_tip,"string","ttdp_back_tip")));
        ((GridPresenter)ZeusTransformUtils.preCheckCast(presenter, GridPresenter.class, "com.byted.dpsdksp")).loadRefresh(true);
    }

    @Override
    public void onFragmentDestroyView() {
        super.onFragmentDestroyView();
        // Undoes the registrations made in onFragmentResume, onFragmentStart, setPendingItem and
        // initView; the network unregister repeats the one in onFragmentStop.
        EventBus.getInstance().unregister(loginListener);
        NetworkMonitor.unregister(networkListener);
        EventBus.getInstance().unregister(eventListener);
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(emptyObserver);
        }
        if (feedReporter != null) {
            feedReporter.cancelPending();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (gridParams != null) {
            // The key must match the hashKey given to AdConfig in initAdConfig(), which was
            // gridParams.hashCode() at onCreate time. Replacing gridParams through setGridParams
            // after onCreate would make the two keys differ.
            AdManager.getInstance().release(gridParams.hashCode());
        }
    }

}

/*
 * Shows the user's favorited videos in a three-column grid and keeps that list in step with bus
 * events. Pages arrive on likeListLiveData, and invalid items are split off into invalidVideos
 * before the rest of the page reaches the adapter. The footer then shows a load-more hint, a
 * no-more hint, or a prompt to clear the invalid items through clearInvalidVideos. Scrolling to
 * the last position while hasMore is true fetches the next page, and a failed first load swaps the
 * grid for a tappable retry hint. The event listener is registered in onViewCreated and
 * unregistered in onFragmentDetach, and it adds, removes or updates items on like, comment and
 * refresh events.
 */
package com.bytedance.sdk.dp.proguard.feed;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.base.BaseViewModelFragment;
import com.bytedance.sdk.dp.host.core.base.BaseViewModel;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.host.core.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.api.AdCardParser;
import com.bytedance.sdk.dp.proguard.decoration.GridDividerDecoration;
import com.bytedance.sdk.dp.proguard.model.AdCardItem;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.EventTracker;
import com.bytedance.sdk.dp.proguard.event.HomeRefreshEvent;
import com.bytedance.sdk.dp.proguard.event.LikeReporter;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.helper.LikeCache;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.image.ImageLoadController;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.VideoListModel;
import com.bytedance.sdk.dp.proguard.report.ExposureTracker;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.userfavorite.BaseListAdapter;
import com.bytedance.sdk.dp.proguard.userfavorite.FavoriteVideoAdapter;
import com.bytedance.sdk.dp.proguard.userprofile.FavInvalidDialog;
import com.bytedance.sdk.dp.proguard.userprofile.ProfileEventLogger;
import com.bytedance.sdk.dp.proguard.userprofile.TextSpanHelper;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * widgetParam, commonParams, viewModel, context and rootView are used here but not declared, so
 * they come from the base fragment.
 */
public class FavoriteVideoFragment extends BaseViewModelFragment<DPHomePageViewModel, DPWidgetUserProfileParam> {
    private FavoriteVideoAdapter adapter;
    private DPDmtLoadingLayout loadingLayout;
    private FrameLayout networkErrorHint;
    private RecyclerView recyclerView;

    /**
     * When true, the adapter is marked embedded and applyVideoSize does nothing. When source is
     * also "fromDrawFragment", the footer can show the clickable no-more hint.
     */
    boolean autoLoad = false;
    /**
     * Compared against "fromDrawFragment" to choose whether watch actions close this fragment or
     * launch DPDrawPlayActivity, and whether the header's draw entry is visible.
     */
    String source = null;

    /**
     * 无效的视频列表
     */
    final List<AdCardItem> invalidVideos = new ArrayList<>();

    /**
     * Set only by markLoaded; while it stays false, every onViewCreated logs a page-enter event.
     */
    private boolean loaded = false;

    /**
     * Copied from the Boolean extra of each like-list result and kept unchanged when the extra is
     * not a Boolean. It gates paging in the scroll listener and picks the footer text.
     */
    boolean hasMore;
    /**
     * Attached to the recycler in initViews, then paused and resumed together with the fragment.
     */
    private final ExposureTracker impressionTracker = new ExposureTracker();

    public FavoriteVideoFragment() {
    }

    public FavoriteVideoFragment(boolean autoLoad, String source) {
        this.autoLoad = autoLoad;
        this.source = source;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.ttdp_frag_basic_recycler_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with the unregister in onFragmentDetach, so the listener outlives view recreation
        // until detach.
        EventBus.getInstance().register(eventListener);
        super.onViewCreated(view, savedInstanceState);
        if (!loaded) {
            // The second argument is true only when source is "fromDrawFragment"; the page name
            // passed is "my_like".
            ProfileEventLogger.logPageEnter(widgetParam, TextUtils.equals(source, "fromDrawFragment"), "my_like", commonParams);
        }
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) findView(R.id.ttdp_favorite_video_recycler_view);
        recyclerView.addItemDecoration(new GridDividerDecoration(getContext(), 0, 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The idle state resumes image loading and checks for paging; any other scroll
                // state pauses image loading.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoadController.resume(context);
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        if (layoutManager != null && adapter != null) {
                            int last = layoutManager.findLastVisibleItemPosition();
                            // The next page is requested only when the last visible position is
                            // the adapter's final one, which the span lookup makes a full-width
                            // row, and hasMore is true. Paging passes false, while the initial
                            // load and the retry pass true.
                            if (last == adapter.getItemCount() - 1 && hasMore) {
                                viewModel.loadLikeList(false);
                            }
                        }
                        return;
                    default:
                        ImageLoadController.pause(context);
                        break;

                }
            }
        });
        loadingLayout = (DPDmtLoadingLayout) findView(R.id.ttdp_loading_layout);
        networkErrorHint = (FrameLayout) findView(R.id.ttdp_network_error_hint);
        // An anonymous subclass lets the footer and header read this fragment's hasMore,
        // invalidVideos, autoLoad and source at bind time.
        adapter = new FavoriteVideoAdapter(viewModel, widgetParam, commonParams) {
            @Override
            public void bindFooter(BaseListAdapter.FooterViewHolder holder) {
                // Footer priority: more pages first, then no invalid items, then the invalid-item
                // prompt.
                if (hasMore) {
                    holder.hintText.setText(R.string.ttdp_author_loadmore_yes);
                    holder.actionIcon.setVisibility(View.GONE);
                    return;
                }
                if (invalidVideos.isEmpty()) {
                    if (autoLoad && TextUtils.equals(source, "fromDrawFragment")) {
                        TextSpanHelper.setNoMoreHint(holder.hintText, new TextSpanHelper.ClickCallback() {
                            @Override
                            public void onClick(View view) {
                                if (TextUtils.equals(source, "fromDrawFragment")) {
                                    FavoriteVideoFragment.this.close();
                                } else {
                                    DPDrawPlayActivity.launch(null, null, null, widgetParam.mScene, widgetParam.mIDPDrawListener, null, widgetParam.mDisableLuckView);
                                }
                            }
                        });
                        holder.actionIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.hintText.setText(R.string.ttdp_no_more_video_hint1);
                        holder.actionIcon.setVisibility(View.GONE);
                    }
                } else {
                    // The hint receives the current count of invalid items, and tapping it opens
                    // the confirmation dialog.
                    TextSpanHelper.setInvalidHint(holder.hintText, invalidVideos.size(), new TextSpanHelper.ClickCallback() {
                        @Override
                        public void onClick(View view) {
                            FavInvalidDialog.show(FavoriteVideoFragment.this.getActivityContext(), new FavInvalidDialog.ClickCallback() {
                                @Override
                                public void onConfirm(View view) {
                                    // Confirming after the list has already been emptied, for
                                    // example by an earlier successful clear, sends no request.
                                    if (invalidVideos.isEmpty()) {
                                        return;
                                    }
                                    // The accumulated list itself is passed; it is emptied only
                                    // when clearLiveData later reports success.
                                    viewModel.clearInvalidVideos(invalidVideos);
                                }
                            });
                        }
                    });

                    holder.actionIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void bindHeader(BaseListAdapter.HeaderViewHolder holder) {
                super.bindHeader(holder);
                // The draw entry in the header shows only for the "fromDrawFragment" source.
                holder.drawEntryView.setVisibility(TextUtils.equals(source, "fromDrawFragment") ? View.VISIBLE : View.GONE);
            }
        };
        adapter.setOnWatchVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same decision as the footer's no-more click: close when embedded from the draw
                // fragment, otherwise open the draw player with the widget's scene, listener and
                // luck-view flag.
                if (TextUtils.equals(source, "fromDrawFragment")) {
                    FavoriteVideoFragment.this.close();
                } else {
                    DPDrawPlayActivity.launch(null, null, null, widgetParam.mScene, widgetParam.mIDPDrawListener, null, widgetParam.mDisableLuckView);
                }
            }
        });

        if (autoLoad) {
            adapter.markEmbedded();
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Three columns. Position 0 spans the full width when data is empty, and the last
                // position always does. For example, with 10 positions and data present, positions
                // 0 to 8 take one column each and position 9 takes all three.
                if (adapter.isDataEmpty() && position == 0) {
                    return 3;
                }
                if (position == adapter.getItemCount() - 1) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Each exposed item is logged with the start and end times the tracker measured.
        impressionTracker.attach(recyclerView, new ExposureTracker.ExposureListener() {
            @Override
            public void onExposure(FeedItem adCardItem, long startTime, long endTime) {
                ProfileEventLogger.logFavoriteShow(widgetParam, adCardItem, startTime, endTime, commonParams);
            }
        });

        setupNetworkErrorHint();
    }

    @Override
    public void onLoadData() {
        // 清理无效视频
        invalidVideos.clear();
        // On success this empties invalidVideos, rebinds the last position so the footer drops the
        // clear prompt, and sends HomeRefreshEvent. The footer rebind is skipped when the adapter
        // has no data.
        viewModel.clearLiveData.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<VideoListModel>>() {
            @Override
            public void onChanged(BaseViewModel.Result<VideoListModel> aListResult) {
                if (aListResult == null) {
                    return;
                }
                if (aListResult.getStatus() == BaseViewModel.Status.SUCCESS) {
                    invalidVideos.clear();
                    ToastHelper.show(getActivityContext(), "清理成功");
                    if (adapter != null && !adapter.isDataEmpty()) {
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                    // 发送清理事件
                    new HomeRefreshEvent().send();
                } else {
                    ToastHelper.show(getActivityContext(), "清理失败");
                }
            }
        });

        viewModel.likeListLiveData.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<List<AdCardItem>>>() {
            @Override
            public void onChanged(BaseViewModel.Result<List<AdCardItem>> aListResult) {
                if (aListResult == null) {
                    return;
                }
                // The error hint replaces the grid only when a load fails while nothing is shown
                // yet. A failure with items already displayed falls into the else branch, where a
                // null data list is skipped by moveInvalidVideos and removeVideos.
                if (aListResult.getStatus() == BaseViewModel.Status.FAILED
                        && adapter != null
                        && adapter.isDataEmpty()) {
                    // 当前还没有数据，请求失败，显示网络异常重试
                    recyclerView.setVisibility(View.GONE);
                    networkErrorHint.setVisibility(View.VISIBLE);
                } else {
                    // Visibility is checked first, so repeated results do not set the same state
                    // again.
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (networkErrorHint.getVisibility() != View.GONE) {
                        networkErrorHint.setVisibility(View.GONE);
                    }

                    List<AdCardItem> data = aListResult.getData();
                    // Must run before updateItems, because it removes invalid items from this
                    // result list in place. A page of 5 with 2 invalid items gives the adapter 3
                    // and grows invalidVideos by 2.
                    moveInvalidVideos(data);
                    final Object obj = aListResult.getExtra();
                    if (obj instanceof Boolean) {
                        // Set before updateItems so the footer bound during the update already
                        // sees the new value.
                        hasMore = (Boolean) obj;
                    }
                    adapter.updateItems(data);
                    // Every group id in the appended page is marked liked in the like cache the
                    // player reads, after invalid items have already been moved out.
                    removeVideos(data);
                }
            }
        });

        // Observers are registered before the first request, so its result is delivered to them;
        // applyVideoSize then sizes the root view.
        viewModel.loadLikeList(true);
        applyVideoSize();
    }

    /**
     * Mutates the caller's list through iterator.remove, so the list must be modifiable.
     * invalidVideos keeps growing across pages until a successful clear or the next onLoadData
     * empties it.
     */
    private void moveInvalidVideos(List<AdCardItem> videos) {
        List<AdCardItem> removeVideos = videos;
        if (removeVideos == null || removeVideos.isEmpty()) {
            return;
        }
        Iterator<AdCardItem> iterator = removeVideos.iterator();
        while (iterator.hasNext()) {
            AdCardItem item = iterator.next();
            if (item.isInvalid()) {
                invalidVideos.add(item);
                iterator.remove();
            }
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE rather than GONE keeps the loading layout's space in the layout.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFragmentDetach() {
        super.onFragmentDetach();
        EventBus.getInstance().unregister(eventListener);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Stops exposure timing while the fragment is paused; resume restarts it.
        impressionTracker.pause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        impressionTracker.resume();
    }

    /**
     * Once called, later onViewCreated calls skip the page-enter log.
     */
    void markLoaded() {
        this.loaded = true;
    }

    /**
     * Calls LikeCache.addShareFlag with each item's group id; a null or empty list does nothing.
     */
    private void removeVideos(List<AdCardItem> removeVideos) {
        if (removeVideos == null || removeVideos.isEmpty()) {
            return;
        }
        for (AdCardItem item : removeVideos) {
            LikeCache.getInstance().addShareFlag(item.getGroupId());
        }
    }

    private void applyVideoSize() {
        int width = widgetParam.mWidth;
        int height = widgetParam.mHeight;
        // Applies only when not embedded and both dimensions are positive, converting dp to
        // pixels. For example, 300 by 400 dp become dp2px(300) by dp2px(400), and new params are
        // created when the root has none.
        if (!autoLoad && width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ScreenUtils.dp2px(width), ScreenUtils.dp2px(height));
            } else {
                lp.width = ScreenUtils.dp2px(width);
                lp.height = ScreenUtils.dp2px(height);
            }
            rootView.setLayoutParams(lp);
        }
    }

    private void setupNetworkErrorHint() {
        String hint = context.getResources().getString(R.string.ttdp_network_error_hint);
        SpannableString ss = new SpannableString(hint);
        // setSpan below starts at index 5, so the hint string must be at least 5 characters long
        // or the call throws.
        int length = ss.length();
        // 从第 5 个字符起的文字可点击重新加载
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Retrying reloads the first page through the same observer path, which restores
                // the grid on success.
                viewModel.loadLikeList(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The clickable part is drawn white with no underline.
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.ttdp_white_color));
            }
        }, 5, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Requires the hint's first child to be a TextView.
        TextView textView = (TextView) networkErrorHint.getChildAt(0);
        textView.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the retry text
        // is not clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // A linear search finds the item by group id. If it is absent and the event is a like,
            // a copy parsed from the event item's JSON is added and a LIKE action is sent. If it
            // is present and the event is an unlike, the item is removed and UN_LIKE is sent. The
            // other two combinations change nothing.
            if (event instanceof LikeReporter) {
                LikeReporter e = (LikeReporter) event;
                if (adapter != null) {
                    List<AdCardItem> dataList = adapter.getDataList();
                    int pos = -1;
                    for (int i = 0, size = dataList.size(); i < size; i++) {
                        AdCardItem dramaListItem = dataList.get(i);
                        if (dramaListItem.getGroupId() == e.getGroupId()) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos == -1) {
                        // The item is null when the event carries no item or parsing returns null;
                        // then nothing is added.
                        AdCardItem item = e.getItem() == null ? null : AdCardParser.parse(e.getItem().toJson());
                        if (item != null && e.isLike()) {
                            adapter.addItem(item);
                            EventTracker.obtain().setType(EventTracker.Action.LIKE).send();
                        }
                        return;
                    }

                    if (!e.isLike()) {
                        adapter.removeItem(pos);
                        EventTracker.obtain().setType(EventTracker.Action.UN_LIKE).send();
                    }
                }
            } else if (event instanceof CommentEvent) {
                CommentEvent e = (CommentEvent) event;
                if (adapter == null) {
                    return;
                }
                // Events with an empty user id are ignored.
                if (TextUtils.isEmpty(e.getUserId())) {
                    return;
                }
                List<AdCardItem> dataList = adapter.getDataList();
                // 倒序遍历，移除后不影响尚未处理的下标
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    AdCardItem c = dataList.get(i);
                    if (c != null && c.getAuthor() != null && TextUtils.equals(e.getUserId(), c.getAuthor().getUserId())) {
                        // The follow state is updated on every item by this author before any
                        // optional removal.
                        AdUtils.updateFollow(c.getFeed(), e);
                        if (e.shouldRemove()) {
                            adapter.removeItem(i);
                        }
                    }
                }
            } else if (event instanceof RefreshEvent) {
                // Only blocking refresh events that name an author are handled. Positions are
                // collected first and removed from the highest down, so matches at 2 and 5 remove
                // 5 and then 2.
                if (((RefreshEvent) event).block && !TextUtils.isEmpty(((RefreshEvent) event).authorId)) {
                    List<AdCardItem> dataList = adapter.getDataList();
                    if (dataList.isEmpty()) {
                        return;
                    }
                    List<Integer> removePos = new ArrayList<>();
                    for (int pos = 0, size = dataList.size(); pos < size; pos++) {
                        AdCardItem item = dataList.get(pos);
                        AuthorInfo author = item.getAuthor();
                        if (author != null && TextUtils.equals(author.getUserId(), ((RefreshEvent) event).authorId)) {
                            removePos.add(pos);
                        }
                    }
                    if (!removePos.isEmpty()) {
                        // 从后往前移除，避免前面的移除使后面的下标错位
                        for (int i = removePos.size() - 1; i >= 0; i--) {
                            adapter.removeItem(removePos.get(i));
                        }
                    }
                }
            }
        }
    };
}

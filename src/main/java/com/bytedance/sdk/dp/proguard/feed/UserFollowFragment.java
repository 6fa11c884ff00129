/*
 * Shows the user's follow list in a RecyclerView fed by DPHomePageViewModel, asking for the next
 * page when scrolling stops on the last item. onLoadData observes the view model's followList,
 * switches between the list and a network-error view, records hasMore from each result's extra and
 * passes the authors to the adapter, then starts the first load. A bus listener registered in
 * onViewCreated and removed in onFragmentDestroy keeps the list in step with follow changes and
 * block refreshes raised elsewhere. The embedded and source flags choose the footer text, whether
 * the header's draw entry shows, whether the root view is resized, and whether watch-video clicks
 * close this page or launch the draw player.
 */
package com.bytedance.sdk.dp.proguard.feed;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.base.BaseViewModelFragment;
import com.bytedance.sdk.dp.host.core.base.BaseViewModel;
import com.bytedance.sdk.dp.host.core.buhomepage.viewmodel.DPHomePageViewModel;
import com.bytedance.sdk.dp.host.core.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.EventTracker;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.image.ImageLoadController;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.userfavorite.BaseListAdapter;
import com.bytedance.sdk.dp.proguard.userfavorite.UserFocusAdapter;
import com.bytedance.sdk.dp.proguard.userprofile.ProfileEventLogger;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关注列表 Fragment
 */
public class UserFollowFragment extends BaseViewModelFragment<DPHomePageViewModel, DPWidgetUserProfileParam> {

    private RecyclerView recyclerView;
    private UserFocusAdapter followAdapter;
    private DPDmtLoadingLayout loadingLayout;
    private FrameLayout networkErrorLayout;
    /**
     * Whether the last result said more pages exist; it changes only when a result's extra is a
     * Boolean, and both the scroll listener and the footer read it.
     */
    boolean hasMore;
    /**
     * True when hosted inside another page: the adapter is marked embedded, applyWidgetSize skips
     * resizing, and together with source it selects the clickable no-more footer.
     */
    boolean embedded = false;
    /**
     * Compared with "fromDrawFragment" in several places; a null source matches nothing, so it
     * behaves like any other source.
     */
    String source = null;
    /**
     * Set by markProfileLoaded; when it is already true as onViewCreated runs, the page-enter
     * event is not logged.
     */
    private boolean profileLoaded = false;

    /**
     * Leaves embedded false and source null, so the footer shows the plain no-more hint and
     * watch-video clicks launch the draw player.
     */
    public UserFollowFragment() {
    }

    public UserFollowFragment(boolean embedded, String source) {
        this.embedded = embedded;
        this.source = source;
    }

    @Override
    public Object getLayoutId() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_basic_recycler_view, "layout", "ttdp_frag_basic_recycler_view");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with the unregister in onFragmentDestroy, so follow and refresh events reach the
        // adapter between those two calls.
        EventBus.getInstance().register(followListener);
        super.onViewCreated(view, savedInstanceState);
        // The flag passed to the logger is true only when source is "fromDrawFragment".
        if (!profileLoaded) {
            ProfileEventLogger.logPageEnter((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp"), TextUtils.equals(source, "fromDrawFragment"), "my_follow", commonParams);
        }
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_favorite_video_recycler_view, "id", "ttdp_favorite_video_recycler_view")), RecyclerView.class, "com.byted.dpsdksp");
        loadingLayout = (DPDmtLoadingLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_loading_layout, "id", "ttdp_loading_layout")), DPDmtLoadingLayout.class, "com.byted.dpsdksp");
        networkErrorLayout = (FrameLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_network_error_hint, "id", "ttdp_network_error_hint")), FrameLayout.class, "com.byted.dpsdksp");
        // Change animations are switched off so that update(index) in the event listener rebinds
        // an author row in place without the default cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(ZeusTransformUtils.getContext(view, "com.byted.dpsdksp")));
        if (ZeusTransformUtils.instanceOf(recyclerView.getItemAnimator(), SimpleItemAnimator.class)) {
            ((SimpleItemAnimator) ZeusTransformUtils.preCheckCast(recyclerView.getItemAnimator(), SimpleItemAnimator.class, "com.byted.dpsdksp")).setSupportsChangeAnimations(false);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Image loading pauses while the list moves and resumes when it settles; more rows
                // are requested only at rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // load more
                    ImageLoadController.resume(context);
                    LinearLayoutManager manager = (LinearLayoutManager) ZeusTransformUtils.preCheckCast(recyclerView.getLayoutManager(), LinearLayoutManager.class, "com.byted.dpsdksp");
                    if (manager != null) {
                        int last = manager.findLastVisibleItemPosition();
                        // The next page is requested when the last visible position is the
                        // adapter's final position and the previous result reported more. For
                        // example, with 21 items, position 20 must be visible. This passes false,
                        // whereas the first load and the retry link pass true.
                        if (last == followAdapter.getItemCount() - 1 && hasMore) {
                            ((DPHomePageViewModel) ZeusTransformUtils.preCheckCast(viewModel, DPHomePageViewModel.class, "com.byted.dpsdksp")).loadFollowList(false);
                        }
                    }
                } else {
                    ImageLoadController.pause(context);
                }
            }
        });
        // The adapter receives the view model, the widget param and commonParams; only its footer
        // and header binding are changed here.
        followAdapter = new UserFocusAdapter((DPHomePageViewModel) ZeusTransformUtils.preCheckCast(viewModel, DPHomePageViewModel.class, "com.byted.dpsdksp"), (DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp"), (Map) ZeusTransformUtils.wrapperContextForParams(commonParams, java.util.Map.class, "com.byted.dpsdksp")) {
            @Override
            public void bindFooter(BaseListAdapter.FooterViewHolder footerViewHolder) {
                // Three footer states. With more pages, it shows the load-more text. With no more
                // pages while embedded and opened from the draw fragment, it shows the clickable
                // hint and the action icon. Any other no-more case shows the plain hint with the
                // icon hidden.
                if (!hasMore) {
                    if (embedded && TextUtils.equals(source, "fromDrawFragment")) {
                        showNoMoreFollowHint(footerViewHolder.hintText);
                        footerViewHolder.actionIcon.setVisibility(View.VISIBLE);
                    } else {
                        footerViewHolder.hintText.setText(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_video_hint1, "string", "ttdp_no_more_video_hint1"));
                        footerViewHolder.actionIcon.setVisibility(View.GONE);
                    }
                } else {
                    footerViewHolder.hintText.setText(ZeusTransformUtils.mapRes(R.string.ttdp_author_loadmore_yes, "string", "ttdp_author_loadmore_yes"));
                    footerViewHolder.actionIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void bindHeader(BaseListAdapter.HeaderViewHolder headerViewHolder) {
                super.bindHeader(headerViewHolder);
                // The header's draw entry is shown only when the page was opened from the draw
                // fragment.
                headerViewHolder.drawEntryView.setVisibility(TextUtils.equals(source, "fromDrawFragment") ? View.VISIBLE : View.GONE);
            }

        };
        followAdapter.setOnWatchVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the draw fragment, the click only closes this page. Otherwise, the draw
                // player is launched with the widget param's scene, listener and luck-view flag,
                // and null for the other arguments.
                if (TextUtils.equals(source, "fromDrawFragment")) {
                    close();
                } else {
                    DPDrawPlayActivity.launch(null,
                            null,
                            null,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mScene,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mIDPDrawListener,
                            null,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mDisableLuckView);
                }
            }
        });
        // Marked before the adapter is attached to the list.
        if (embedded) {
            followAdapter.markEmbedded();
        }
        recyclerView.setAdapter(followAdapter);
        // Builds the retry link once; after this, the observer in onLoadData only toggles the
        // error view's visibility.
        showNetworkErrorHint();
    }

    /**
     * Attaches the followList observer with the fragment's lifecycle owner, then requests the
     * first page with true, which is the same call the retry link makes.
     */
    @Override
    public void onLoadData() {
        ((DPHomePageViewModel) ZeusTransformUtils.preCheckCast(viewModel, DPHomePageViewModel.class, "com.byted.dpsdksp")).followList.observe(getLifecycleOwner(), new Observer<BaseViewModel.Result<List<AuthorInfo>>>() {
            @Override
            public void onChanged(@Nullable BaseViewModel.Result<List<AuthorInfo>> listData) {
                // A null result is ignored and leaves the list, the error view and hasMore
                // unchanged.
                if (listData == null) {
                    return;
                }
                // The error view replaces the list only when the load failed and the adapter has
                // nothing to show. A failure while authors are already listed keeps them on screen
                // and still falls through to updateItems with the result's data.
                if (listData.getStatus() == BaseViewModel.Status.FAILED && followAdapter != null && followAdapter.isDataEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Visibility is set only when it differs, so the first good result after an
                    // error brings the list back and hides the error view.
                    if (recyclerView.getVisibility() != View.VISIBLE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (networkErrorLayout.getVisibility() != View.GONE) {
                        networkErrorLayout.setVisibility(View.GONE);
                    }
                }
                List<AuthorInfo> info = listData.getData();
                Object obj = listData.getExtra();
                // When extra is not a Boolean, for example null, hasMore keeps its previous value.
                if (ZeusTransformUtils.instanceOf(obj, Boolean.class)) {
                    hasMore = (Boolean) ZeusTransformUtils.preCheckCast(obj, Boolean.class, "com.byted.dpsdksp");
                }
                followAdapter.updateItems(info);
            }
        });
        ((DPHomePageViewModel) ZeusTransformUtils.preCheckCast(viewModel, DPHomePageViewModel.class, "com.byted.dpsdksp")).loadFollowList(true);
        applyWidgetSize();
    }

    @Override
    public void showLoading() {
        // INVISIBLE rather than GONE keeps the loading layout's space in the layout while it is
        // hidden.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        EventBus.getInstance().unregister(followListener);
    }

    /**
     * Must run before onViewCreated to suppress the page-enter log; calling it afterwards has no
     * effect on that log.
     */
    void markProfileLoaded() {
        this.profileLoaded = true;
    }

    /**
     * Applies mWidth and mHeight, in dp, to the root view as pixels, but only when not embedded
     * and both values are positive. A width of 0, for example, leaves the root at the size the
     * layout gave it. If the root has no layout params yet, new ones are created instead of
     * changing the existing ones.
     */
    private void applyWidgetSize() {
        int width = ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mWidth;
        int height = ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mHeight;
        if (!embedded && width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dp2px(width), ScreenUtils.dp2px(height));
            } else {
                layoutParams.width = ScreenUtils.dp2px(width);
                layoutParams.height = ScreenUtils.dp2px(height);
            }
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Turns the text from offset 7 to the end of the no-more-follow string into a white,
     * un-underlined link. The string must be at least 7 characters long or setSpan throws. A click
     * does what the watch-video button does.
     */
    private void showNoMoreFollowHint(TextView noMoreHintTv) {
        String hintStr = ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_no_more_follow_hint2, "string", "ttdp_no_more_follow_hint2"));
        SpannableString spannableString = new SpannableString(hintStr);
        int hintLength = spannableString.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (TextUtils.equals(source, "fromDrawFragment")) {
                    close();
                } else {
                    DPDrawPlayActivity.launch(null,
                            null,
                            null,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mScene,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mIDPDrawListener,
                            null,
                            ((DPWidgetUserProfileParam) ZeusTransformUtils.preCheckCast(widgetParam, DPWidgetUserProfileParam.class, "com.byted.dpsdksp")).mDisableLuckView);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The default ClickableSpan draw state underlines and uses the link colour; both
                // are overridden here so the link reads as plain white text.
                ds.setUnderlineText(false);
                ds.setColor(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color")));
            }
        }, 7, hintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noMoreHintTv.setText(spannableString);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it, the
        // span would only change how the text is drawn.
        noMoreHintTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same pattern for the error view: the text from offset 5 to the end becomes a link that
     * requests a fresh first page through loadFollowList(true), and the observer then decides
     * whether the list or the error view shows.
     */
    private void showNetworkErrorHint() {
        String hintStr = ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_network_error_hint, "string", "ttdp_network_error_hint"));
        SpannableString spannableString = new SpannableString(hintStr);
        int hintLength = spannableString.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((DPHomePageViewModel) ZeusTransformUtils.preCheckCast(viewModel, DPHomePageViewModel.class, "com.byted.dpsdksp")).loadFollowList(true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_color, "color", "ttdp_white_color")));
            }
        }, 5, hintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The error layout's first child has to be the TextView, otherwise this cast fails.
        TextView networkErrorTv = (TextView) ZeusTransformUtils.preCheckCast(networkErrorLayout.getChildAt(0), TextView.class, "com.byted.dpsdksp");
        networkErrorTv.setText(spannableString);
        networkErrorTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Handles two bus events. A CommentEvent adds, refreshes or removes one author by user id. A
     * blocking RefreshEvent removes every row whose user id matches.
     */
    private final EventListener followListener = new EventListener() {

        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, CommentEvent.class)) {
                CommentEvent videoEvent = (CommentEvent) ZeusTransformUtils.preCheckCast(event, CommentEvent.class, "com.byted.dpsdksp");
                AuthorInfo eventInfo = videoEvent.getAuthor();
                String authorId = videoEvent.getUserId();
                // The event counts as a follow whenever it is not marked as an unfollow.
                boolean isFollow = !((CommentEvent) ZeusTransformUtils.preCheckCast(event, CommentEvent.class, "com.byted.dpsdksp")).isUnfollow();

                if (followAdapter != null) {
                    List<AuthorInfo> items = followAdapter.getDataList();
                    // Linear search for the first row with the event's user id; -1 means the
                    // author is not listed.
                    int index = -1;
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(i), AuthorInfo.class, "com.byted.dpsdksp");
                        if (TextUtils.equals(authorId, item.getUserId())) {
                            index = i;
                            break;
                        }
                    }
                    // An unlisted author who was just followed is added, using FollowManager's
                    // record when the event carries no author, and the list then scrolls to
                    // position 0. An unlisted author who was unfollowed changes nothing.
                    if (index == -1 && isFollow) {
                        if (eventInfo == null) {
                            eventInfo = FollowManager.getInstance().getAuthor(authorId);
                        }
                        followAdapter.addItem(eventInfo);
                        recyclerView.smoothScrollToPosition(0);
                        EventTracker.obtain().setType(EventTracker.Action.FOLLOW).send();
                    } else if (index != -1) {
                        AdUtils.updateFollow((AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(index), AuthorInfo.class, "com.byted.dpsdksp"), videoEvent);
                        followAdapter.update(index);
                        if (isFollow) {
                            EventTracker.obtain().setType(EventTracker.Action.FOLLOW).send();
                        } else {
                            EventTracker.obtain().setType(EventTracker.Action.UN_FOLLOW).send();
                            followAdapter.removeItem(index);
                        }
                    }
                }
            } else if (ZeusTransformUtils.instanceOf(event, RefreshEvent.class)) {
                // Acts only on block refreshes that name an author, and collects every matching
                // position rather than just the first.
                if (((RefreshEvent) ZeusTransformUtils.preCheckCast(event, RefreshEvent.class, "com.byted.dpsdksp")).block && !TextUtils.isEmpty(((RefreshEvent) ZeusTransformUtils.preCheckCast(event, RefreshEvent.class, "com.byted.dpsdksp")).authorId)) {
                    List<AuthorInfo> items = followAdapter.getDataList();
                    if (items.isEmpty()) {
                        return;
                    }
                    int size = items.size();
                    List<Integer> remove = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        AuthorInfo item = (AuthorInfo) ZeusTransformUtils.preCheckCast(items.get(i), AuthorInfo.class, "com.byted.dpsdksp");
                        if (TextUtils.equals(item.getUserId(), ((RefreshEvent) ZeusTransformUtils.preCheckCast(event, RefreshEvent.class, "com.byted.dpsdksp")).authorId)) {
                            remove.add(i);
                        }
                    }
                    if (!remove.isEmpty()) {
                        // From the last position back, so each removal leaves the positions still to remove in place.
                        for (int i = remove.size() - 1; i >= 0; i--) {
                            followAdapter.removeItem((Integer) ZeusTransformUtils.preCheckCast(remove.get(i), Integer.class, "com.byted.dpsdksp"));
                        }
                    }
                }
            }
        }
    };
}

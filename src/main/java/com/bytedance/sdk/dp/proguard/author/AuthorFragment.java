/*
 * Shows an author's profile page: a header with avatar, name, an expandable description, stats and
 * a follow button, a horizontal row of mix summaries, and a grid of the author's videos, all
 * inside a vertical scroller with a parallax cover image. setAuthor and setParams must run before
 * the presenter is created and before initView, because createPresenter copies the author id, feed
 * item, user info, source extra and extra params into a new AuthorFeedPresenter, and initView
 * reads author and drawParams directly. loadData asks that presenter for data, and results return
 * through onFeedLoaded, onMoreLoaded, setHasMore and setTotalCount. The shared isBlocked flag is
 * set from loaded items or from a block request, and it decides the list layout, the menu entries,
 * whether scroll handling runs and whether a follow is allowed. Follow changes from the button,
 * from bus events and from blocking all end in refreshFollowState, which redraws the header button
 * and the hover bar.
 */
package com.bytedance.sdk.dp.proguard.author;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.base.BaseContract;
import com.bytedance.sdk.dp.host.core.base.BaseFragment;
import com.bytedance.sdk.dp.host.core.privacy.DPPrivacySettingActivity;
import com.bytedance.sdk.dp.host.core.view.DPAuthorErrorView;
import com.bytedance.sdk.dp.host.core.view.DPAuthorHoverView;
import com.bytedance.sdk.dp.host.core.view.DPAuthorTipView;
import com.bytedance.sdk.dp.host.core.view.DPOverScrollLayout;
import com.bytedance.sdk.dp.host.core.view.loading.DPDmtLoadingLayout;
import com.bytedance.sdk.dp.host.core.view.rv.LoadMoreScrollListener;
import com.bytedance.sdk.dp.host.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.proguard.adapter2.MultiTypeAdapter;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.api.UserBlockApi;
import com.bytedance.sdk.dp.proguard.decoration.GridDividerDecoration;
import com.bytedance.sdk.dp.proguard.dialog.BaseMoreDialog;
import com.bytedance.sdk.dp.proguard.dialog.MoreDialog;
import com.bytedance.sdk.dp.proguard.model.AuthorInfo;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.model.MixSummary;
import com.bytedance.sdk.dp.proguard.event.CommentEvent;
import com.bytedance.sdk.dp.proguard.event.RefreshEvent;
import com.bytedance.sdk.dp.proguard.follow.FailureCallback;
import com.bytedance.sdk.dp.proguard.follow.FollowManager;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.helper.FollowStateStore;
import com.bytedance.sdk.dp.proguard.helper.ToastHelper;
import com.bytedance.sdk.dp.proguard.image.ImageLoader;
import com.bytedance.sdk.dp.proguard.recycler.BaseItem;
import com.bytedance.sdk.dp.proguard.recycler.ItemFactory;
import com.bytedance.sdk.dp.proguard.recycler.ItemViewFinder;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.response.UserBlockResponse;
import com.bytedance.sdk.dp.proguard.result.ResponseCallback;
import com.bytedance.sdk.dp.proguard.report.ExposureTracker;
import com.bytedance.sdk.dp.proguard.report.VideoEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ClipboardUtils;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements AuthorContract.View2 so the presenter can push feed items, mix summaries, the
 * has-more flag and the total count back into this page.
 */
public class AuthorFragment extends BaseFragment implements AuthorContract.View2 {

    /**
     * Author shown on the page. The comment event listener can replace it with the event's author,
     * but authorId is not updated when that happens.
     */
    private AuthorInfo author;
    /**
     * Copied from the author in setAuthor and used for the presenter, the player launch, block
     * requests and report events.
     */
    private String authorId;
    /**
     * Item the page was opened from. It may be null, and the follow and event code checks for that
     * before reading it.
     */
    private FeedItem feedItem;
    /**
     * Must be non-null once setParams has run, because setParams, isFollowHidden, loadData and the
     * item click handlers dereference it without a check.
     */
    private AuthorPageParams drawParams;
    private String source;
    private String sourceExtra;
    private Map<String, Object> extraParams;
    /**
     * Keeps the value 1 until setParams copies pageType from the params. It is only read by the
     * enter-page log in loadData.
     */
    private int pageType = 1;

    /**
     * True when any loaded item's author is marked blocked, or after a successful block request.
     * It switches the list to the single-column adapter and turns off the scroll handling.
     */
    private boolean isBlocked = false;
    /**
     * Stays true until a feed load delivers at least one item. While it is true, an empty result
     * shows the error view instead of being ignored.
     */
    private boolean isFirstLoad = true;
    /**
     * Only written and read in setHasMore, where it picks the footer text.
     */
    private boolean hasMore = true;

    // 上报
    private long startTime = -1;
    /**
     * Tracks how long each video item stays on screen. It is attached to recyclerView in
     * initFeedList, fed scroll deltas by the scroller listener, and paused and resumed with the
     * fragment.
     */
    private final ExposureTracker statTracker = new ExposureTracker();

    private RelativeLayout titleLayout;
    private ImageView closeButton;
    private ImageView menuButton;
    private DPAuthorHoverView hoverView;
    private ImageView coverImage;
    private RecyclerView recyclerView;
    private AuthorContextAdapter feedAdapter;
    private AuthorAdapter gridAdapter;
    private View divider;

    private DPOverScrollLayout overScrollLayout;
    private MultiTypeAdapter mixAdapter;
    private RecyclerView mixRecyclerView;

    private DPDmtLoadingLayout loadingLayout;
    private DPAuthorErrorView errorView;
    private LinearLayout headerLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView descMoreView;
    private TextView followButton;
    private TextView worksView;
    private DPAuthorTipView likeTip;
    private DPAuthorTipView fansTip;
    private DPAuthorTipView followTip;
    private DPScrollerLayout scrollerLayout;
    private TextView footerStatus;

    // float, 用来视差滚动
    private float coverStartY;
    /**
     * Set only by a successful block request and run from onUserInvisible. A successful unblock
     * clears it.
     */
    private Runnable pendingRunnable = null;

    public BaseContract.Presenter onCreatePresenter() {
        // Builds a new presenter from the fields set by setAuthor and setParams.
        return createPresenter();
    }

    @Override
    public Object getLayout() {
        // The layout id is passed through ZeusTransformUtils.mapRes together with its type and
        // name, like every resource id in this class.
        return ZeusTransformUtils.mapRes(R.layout.ttdp_frag_author2, "layout", "ttdp_frag_author2");
    }

    /**
     * info must be non-null, since its user id is read right away. Call this before the presenter
     * is created so the presenter gets the author.
     */
    public void setAuthor(FeedItem item, AuthorInfo info) {
        this.feedItem = item;
        this.author = info;
        this.authorId = info.getUserId();
    }

    public void setParams(AuthorPageParams draws, String source, String sourceExtra,
            Map<String, Object> extraParams) {
        // The map is passed through ZeusTransformUtils before it is stored. The same stored map is
        // later handed to the presenter, the player and every report call.
        this.extraParams = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extraParams, Map.class, "com.byted.dpsdksp");
        this.drawParams = draws;
        this.source = source;
        this.sourceExtra = sourceExtra;
        // draws must be non-null, because its pageType is read here.
        this.pageType = draws.pageType;
    }

    /**
     * Copies the current field values into the presenter once. If setAuthor or setParams runs
     * after this, the presenter does not see the new values.
     */
    public AuthorContract.Presenter createPresenter() {
        AuthorFeedPresenter presenter = new AuthorFeedPresenter();
        presenter.setExtraParams(extraParams);
        presenter.setAuthorId(authorId);
        presenter.setEnterFrom(sourceExtra);
        presenter.setCurrentItem(feedItem);
        presenter.setUserInfo(author);
        return presenter;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Listens for comment events that carry follow changes. onFragmentDestroy unregisters the
        // same listener instance.
        EventBus.getInstance().register(eventListener);
    }

    @Override
    public void initView(View rootView) {
        // Each view is looked up by a mapped id and then cast through
        // ZeusTransformUtils.preCheckCast to its expected type.
        titleLayout = (RelativeLayout)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_title_layout, "id", "ttdp_author2_title_layout")), RelativeLayout.class, "com.byted.dpsdksp");
        closeButton = (ImageView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_title_close, "id", "ttdp_author2_title_close")), ImageView.class, "com.byted.dpsdksp");
        menuButton = (ImageView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_title_menu, "id", "ttdp_author2_title_menu")), ImageView.class, "com.byted.dpsdksp");
        hoverView = (DPAuthorHoverView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_title_hover, "id", "ttdp_author2_title_hover")), DPAuthorHoverView.class, "com.byted.dpsdksp");
        coverImage = (ImageView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_title_cover, "id", "ttdp_author2_title_cover")), ImageView.class, "com.byted.dpsdksp");
        recyclerView = (RecyclerView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_recycler, "id", "ttdp_author2_recycler")), RecyclerView.class, "com.byted.dpsdksp");

        overScrollLayout = (DPOverScrollLayout)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttpd_author2_draw_mix_layout, "id", "ttpd_author2_draw_mix_layout")), DPOverScrollLayout.class, "com.byted.dpsdksp");
        mixRecyclerView = (RecyclerView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_recycler_mix, "id", "ttdp_author2_recycler_mix")), RecyclerView.class, "com.byted.dpsdksp");

        loadingLayout = (DPDmtLoadingLayout)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_loading, "id", "ttdp_author2_loading")), DPDmtLoadingLayout.class, "com.byted.dpsdksp");
        errorView = (DPAuthorErrorView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_error, "id", "ttdp_author2_error")), DPAuthorErrorView.class, "com.byted.dpsdksp");
        headerLayout = (LinearLayout)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_layout, "id", "ttdp_author2_header_layout")), LinearLayout.class, "com.byted.dpsdksp");
        avatarView = (ImageView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_avatar, "id", "ttdp_author2_header_avatar")), ImageView.class, "com.byted.dpsdksp");
        nameView = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_name, "id", "ttdp_author2_header_name")), TextView.class, "com.byted.dpsdksp");
        descView = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_desc, "id", "ttdp_author2_header_desc")), TextView.class, "com.byted.dpsdksp");
        descMoreView = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_desc_more, "id", "ttdp_author2_header_desc_more")), TextView.class, "com.byted.dpsdksp");
        followButton = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_btn_follow, "id", "ttdp_author2_header_btn_follow")), TextView.class, "com.byted.dpsdksp");

        worksView = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_works, "id", "ttdp_author2_header_works")), TextView.class, "com.byted.dpsdksp");
        likeTip = (DPAuthorTipView) ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_tip_like, "id", "ttdp_author2_header_tip_like")), DPAuthorTipView.class, "com.byted.dpsdksp");
        fansTip = (DPAuthorTipView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_tip_fans, "id", "ttdp_author2_header_tip_fans")), DPAuthorTipView.class, "com.byted.dpsdksp");
        followTip = (DPAuthorTipView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_header_tip_follow, "id", "ttdp_author2_header_tip_follow")), DPAuthorTipView.class, "com.byted.dpsdksp");
        scrollerLayout = (DPScrollerLayout)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_scroller_layout, "id", "ttdp_author2_scroller_layout")), DPScrollerLayout.class, "com.byted.dpsdksp");
        footerStatus = (TextView)ZeusTransformUtils.preCheckCast(findView(ZeusTransformUtils.mapRes(R.id.ttdp_author2_footer_status, "id", "ttdp_author2_footer_status")), TextView.class, "com.byted.dpsdksp");
        divider = findView(ZeusTransformUtils.mapRes(R.id.ttdp_divider, "id", "ttdp_divider"));

        // Expanding the description hides the "more" link and raises the line limit to 100. The
        // scroller is then re-measured, because the header has grown taller.
        descMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descMoreView.setVisibility(View.GONE);
                descView.setMaxLines(100);
                scrollerLayout.updateLayout();
            }
        });

        // The header follow button and the hover bar's follow action share followClickListener, so
        // both run the same checks.
        followButton.setOnClickListener(followClickListener);
        footerStatus.setVisibility(View.GONE);

        // The hover title and works count start hidden. The scroll listener shows them once the
        // header has scrolled far enough.
        hoverView.setTitleVisible(false);
        hoverView.setWorksVisible(false);
        hoverView.setListener(new DPAuthorHoverView.AuthorHoverListener() {
            @Override
            public void onClose(View v) {
                // The host activity may already be gone, so closing is skipped when it is null.
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }

            @Override
            public void onFollow(View v) {
                followClickListener.onClick(v);
            }

            @Override
            public void onMenu(View v) {
                menuClickListener.onClick(v);
            }
        });

        // Tapping the error view retries: the lists are hidden, the spinner is shown, and the
        // presenter reloads the feed. Because isFirstLoad is still true, an empty result brings
        // the error view back.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                mixRecyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).refresh();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            }
        });

        menuButton.setOnClickListener(menuClickListener);

        // The avatar is decoded as RGB_565 at 45dp square and cropped to a circle. The default
        // head drawable is shown until the image loads.
        ImageLoader.with(getHostActivity()).load(author.getAvatarUrl())
                .config(Bitmap.Config.RGB_565)
                .resize(ScreenUtils.dp2px(45.0F), ScreenUtils.dp2px(45.0F))
                .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_head, "drawable", "ttdp_head"))
                .circleCrop()
                .into(avatarView);

        // The spinner stays visible until bindFeedItems runs or the first empty load shows the
        // error view.
        loadingLayout.setVisibility(View.VISIBLE);

        bindScrollListener();
        initFeedList();
        initMixList();

        // The cover is decoded at half the screen width and half the cover height, then
        // center-cropped into the view. On a 1080px-wide screen with a 600px cover height, that is
        // a 540 by 300 bitmap.
        ImageLoader.with(getHostActivity()).load(author.getCoverUrl())
                .config(Bitmap.Config.RGB_565)
                .placeholder(ZeusTransformUtils.mapRes(R.drawable.ttdp_author_header_bg, "drawable", "ttdp_author_header_bg"))
                .resize(ScreenUtils.getScreenWidth(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp")) / 2, ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.ttdp_author2_cover_height, "dimen", "ttdp_author2_cover_height")) / 2)
                .centerCrop()
                .into(coverImage);

        // Posted so the Y value is read after layout. Reading it earlier would give the parallax a
        // wrong origin.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                coverStartY = coverImage.getY();
            }
        });

        nameView.setText(author.getName());
        descView.setText(author.getDescription());
        // Posted so the TextView has a Layout to measure. The "more" link shows when the text
        // needs more than 4 lines, or exactly 4 with the last one cut by an ellipsis. For example,
        // 5 lines shows it, 4 lines with 3 ellipsized characters on line index 3 shows it, and 3
        // lines hides it.
        descView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = descView.getLayout();
                boolean overflow = false;
                if (layout != null) {
                    int lineCount = layout.getLineCount();

                    if (lineCount > 4 || (lineCount == 4 && layout.getEllipsisCount(lineCount - 1) > 0)) {
                        overflow = true;
                    }
                }
                descMoreView.setVisibility(overflow ? View.VISIBLE : View.GONE);
            }
        });

        // An empty description hides the text view. The posted overflow check above still runs and
        // finds no overflow.
        if (TextUtils.isEmpty(author.getDescription())) {
            descView.setVisibility(View.GONE);
        }

        // Both are drawn from the author passed to setAuthor. Only the follow state is redrawn
        // later, so the stats are not refreshed when an event replaces the author.
        refreshFollowState();
        bindAuthorStats();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Restarts exposure timing and marks the start of this visible period for the stay-time
        // report in onFragmentPause.
        statTracker.resume();
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        statTracker.pause();
        // Stay time is reported only when a source was given and a period was started. For
        // example, a resume at 10,000 ms and a pause at 25,000 ms reports 15,000 ms. startTime
        // then goes back to -1, so a second pause without a resume reports nothing.
        if (source != null) {
            if (startTime > 0) {
                long duration = SystemClock.elapsedRealtime() - startTime;
                VideoEventReporter.reportStayOtherPage(source, "profile", sourceExtra, duration, extraParams);
                startTime = -1;
            }
        }
    }

    private void bindScrollListener() {
        scrollerLayout.setOnVerticalScrollChangeListener(new DPScrollerLayout.OnVerticalScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollY, int oldScrollY, int diff) {
                // On a blocked page, the scroll does not feed exposure tracking, trigger loads,
                // toggle the hover parts or move the cover.
                if (isBlocked) {
                    return;
                }

                // Only the vertical delta is passed, because the feed list scrolls with the outer
                // scroller instead of on its own.
                statTracker.onScroll(recyclerView, 0, scrollY - oldScrollY);

                // Reaching the bottom of the scroller asks the presenter to refresh. This is
                // called on every scroll event that ends at the bottom.
                if (scrollerLayout.isScrollBottom()) {
                    ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).refresh();
                }

                // The hover title appears once the page has scrolled more than 100dp.
                hoverView.setTitleVisible(scrollY > ScreenUtils.dp2px(100.0F));

                // The works count appears in the hover bar once the header's works row would pass
                // under the hover title. For example, a header bottom of 900, a title height of
                // 120 and a works height of 60 give a threshold of 720, so a scrollY of 721 shows
                // it.
                int threshold = headerLayout.getBottom() - hoverView.getTitleHeight() - worksView.getHeight();
                hoverView.setWorksVisible(scrollY > threshold);

                // The cover moves up at half the scroll speed to make the parallax. A scrollY of
                // 200 places it 100px above coverStartY.
                float y = coverStartY - (scrollY / 2f);
                coverImage.setY(y);
            }
        });
    }

    private void bindAuthorStats() {
        // Each count is formatted by ClipboardUtils.formatCount with the argument 2 and shown
        // under its Chinese label for likes, fans and following.
        likeTip.setKeyValue("获赞", ClipboardUtils.formatCount(author.getLikeCount(), 2));
        fansTip.setKeyValue("粉丝", ClipboardUtils.formatCount(author.getFansCount(), 2));
        followTip.setKeyValue("关注", ClipboardUtils.formatCount(author.getFollowCount(), 2));
    }

    private void refreshFollowState() {
        // Picks the background, text and text color from the author's followed flag. The button is
        // hidden when the draw params ask to hide follow, and the hover bar is given the same
        // flag.
        boolean followed = AdUtils.isFollowed(author);
        int bgResId = followed ? ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow_yes, "drawable", "ttdp_shape_author2_follow_yes")
                : ZeusTransformUtils.mapRes(R.drawable.ttdp_shape_author2_follow, "drawable", "ttdp_shape_author2_follow");
        followButton.setBackgroundResource(bgResId);

        String text = followed ? "已关注" : "+关注";
        followButton.setText(text);

        int textColor = followed ? ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getColor(ZeusTransformUtils.mapRes(R.color.ttdp_white_e6, "color", "ttdp_white_e6")) : Color.WHITE;
        followButton.setTextColor(textColor);

        int visibility = isFollowHidden() ? View.GONE : View.VISIBLE;
        followButton.setVisibility(visibility);
        hoverView.bindAuthor(author, isFollowHidden());
    }

    private void initFeedList() {
        // Only FeedItem objects get a view holder (AuthorVideoViewHolder). The factory returns
        // null for any other type.
        feedAdapter = new AuthorContextAdapter(new ItemFactory() {
            @Override
            public BaseItem<?> create(Object object) {
                if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                    FeedItem key = (FeedItem)ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                    return new AuthorVideoViewHolder(key, recyclerView);
                }
                return null;
            }
        });
        feedAdapter.setItemEventListener(new MultiTypeAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, Object data, ItemViewFinder finder, int position) {
                // Collects every FeedItem in the adapter and opens the player at the tapped item's
                // index, so the player can page through the author's loaded videos.
                int index = feedAdapter.indexOf(data);
                List<FeedItem> items = new ArrayList<>();
                for (Object object : feedAdapter.getItems()) {
                    if (ZeusTransformUtils.instanceOf(object, FeedItem.class)) {
                        items.add((FeedItem)ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp"));
                    }
                }
                DPDrawPlayActivity.startFromAuthor(items, authorId, drawParams.drawParams, index, feedItem, extraParams);
            }

            @Override
            public boolean onItemLongClick(View view, Object data, ItemViewFinder finder, int position) {
                return false;
            }
        });

        // Set as the adapter only while the page is blocked. feedAdapter is used otherwise.
        gridAdapter = new AuthorAdapter();

        // The divider decoration is added once here and stays for both adapters.
        recyclerView.addItemDecoration(new GridDividerDecoration(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), 0, 1));

        // Each finished exposure is logged with its start and end times, the source and the extra
        // params.
        statTracker.attach(recyclerView, new ExposureTracker.ExposureListener() {
            @Override
            public void onExposure(FeedItem item, long start, long end) {
                // 发送作者页视频曝光
                AuthorLog.logClientShow(source, item, start, end, sourceExtra, extraParams);
            }
        });
    }

    private void initMixList() {
        // Only MixSummary objects get a view holder. The factory returns null for any other type.
        mixAdapter = new MultiTypeAdapter(new ItemFactory() {
            @Override
            public BaseItem<?> create(Object object) {
                if (ZeusTransformUtils.instanceOf(object, MixSummary.class)) {
                    MixSummary key = (MixSummary)ZeusTransformUtils.preCheckCast(object, MixSummary.class, "com.byted.dpsdksp");
                    return new AuthorMixItemHolder(key);
                }
                return null;
            }
        });
        mixAdapter.setItemEventListener(new MultiTypeAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, Object data, ItemViewFinder finder, int position) {
                if (ZeusTransformUtils.instanceOf(data, MixSummary.class)) {
                    // Opens the player for the tapped mix using its id, name and total count,
                    // along with the draw params.
                    DPDrawPlayActivity.startFromMix(((MixSummary)ZeusTransformUtils.preCheckCast(data, MixSummary.class, "com.byted.dpsdksp")).getMixId(), ((MixSummary)ZeusTransformUtils.preCheckCast(data, MixSummary.class, "com.byted.dpsdksp")).getMixName(), ((MixSummary)ZeusTransformUtils.preCheckCast(data, MixSummary.class, "com.byted.dpsdksp")).getTotal(), drawParams.drawParams);
                }
            }

            @Override
            public boolean onItemLongClick(View view, Object data, ItemViewFinder finder, int position) {
                return false;
            }
        });

        // The mix summaries scroll horizontally in a row above the video grid.
        mixRecyclerView.setLayoutManager(new LinearLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), LinearLayoutManager.HORIZONTAL, false));
        mixRecyclerView.setAdapter(mixAdapter);
        // Scrolling near the end of the mix row asks the presenter for more, and the results come
        // back through onMoreLoaded.
        mixRecyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).loadMore();
            }
        });

        overScrollLayout.setScrollListener(new DPOverScrollLayout.ScrollListener() {
            @Override
            public void onScroll(int translation, boolean finished) {
                // A pull past the end of the mix row loads more only when it reaches at least 20dp
                // and the gesture has finished. At 3x density (60px), a translation of -75 when
                // finished loads, -40 does nothing, and -75 while still dragging does nothing.
                if (translation < 0 && Math.abs(translation) >= ScreenUtils.dp2px(20.0F)) {
                    if (finished) {
                        ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).loadMore();
                    }
                }
            }
        });
    }

    /**
     * The grid has 3 spans, and every position takes spanCount of them. So spanCount 1 puts three
     * items in each row, and spanCount 3 gives each item a full row.
     */
    private GridLayoutManager createGridLayoutManager(final int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanCount;
            }
        });
        return layoutManager;
    }

    @Override
    public void loadData() {
        super.loadData();
        ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).onShow();
        ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).loadMore();
        ((AuthorContract.Presenter)ZeusTransformUtils.preCheckCast(presenter, AuthorContract.Presenter.class, "com.byted.dpsdksp")).refresh();

        // Logs the entry with the source from the draw params as well as the source field, so both
        // values must be set by setParams.
        AuthorLog.logEnterPage(feedItem, pageType,
                drawParams.source, sourceExtra, source, extraParams);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Matches the register call in initData so the bus no longer holds this fragment.
        EventBus.getInstance().unregister(eventListener);
    }

    @Override
    public void onFeedLoaded(int refreshType, List<?> data) {
        // On the first load, an empty or null result shows the error view. After items have
        // arrived once, an empty result leaves the page as it is. A non-empty result recomputes
        // isBlocked from the new items before binding, so one load can switch the layout either
        // way.
        List<Object> items = (List<Object>)ZeusTransformUtils.wrapperContextForParams(data, List.class, "com.byted.dpsdksp");
        if (isFirstLoad) {
            if (items == null || items.isEmpty()) {
                // 无数据，失败
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                // 成功
                checkBlockedItems(items);
                // A new ArrayList copy is appended, so the adapter does not hold the presenter's
                // list.
                bindFeedItems(new ArrayList<>(items));
            }
        } else {
            if (items == null || items.isEmpty()) {
                // 无数据，不做处理
            } else {
                checkBlockedItems(items);
                bindFeedItems(new ArrayList<>(items));
            }
        }
        // The scroller is re-measured after every result, because the list height may have
        // changed.
        scrollerLayout.updateLayout();
        // Cleared only once a load has delivered items.
        if (items != null && !items.isEmpty()) {
            isFirstLoad = false;
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Shows one of two footer strings depending on the flag. bindFeedItems hides the footer
        // again on the next bind.
        this.hasMore = hasMore;
        String text = this.hasMore ? ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_author_loadmore_yes, "string", "ttdp_author_loadmore_yes")) : ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_author_loadmore_no, "string", "ttdp_author_loadmore_no"));
        footerStatus.setText(text);
        footerStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTotalCount(int count) {
        // The null checks allow this to be called before initView has looked the views up.
        if (worksView != null) {
            String text = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_author_works_count, "string", "ttdp_author_works_count"), String.valueOf(count));
            worksView.setText(text);
        }
        if (hoverView != null) {
            hoverView.setWorksCount(count);
        }
    }

    @Override
    public void onMoreLoaded(int refreshType, List data) {
        List<Object> items = (List<Object>)ZeusTransformUtils.wrapperContextForParams(data, List.class, "com.byted.dpsdksp");
        // Only results with refreshType 0 and at least one item are appended. For example,
        // refreshType 1 with 5 items is ignored. The row is hidden only if it holds nothing yet,
        // so items already loaded stay visible.
        if (refreshType != 0 || items == null || items.isEmpty()) {
            if (mixAdapter.getItemCount() <= 0) {
                mixRecyclerView.setVisibility(View.GONE);
            }
            return;
        }

        // addItems appends to the mix row, which then becomes visible.
        mixAdapter.addItems(items);
        mixRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();

        LG.i("DPAuthorFragment", "DPAuthorFragment onFragmentInvisible, Time = " + System.currentTimeMillis());

        // Runs the refresh event saved by a successful block, so the bus is notified only once
        // this page is no longer visible to the user.
        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }

    private boolean isFollowHidden() {
        // Follow is hidden only when draw params are present and their mIsHideFollow flag is set.
        DPWidgetDrawParams params = drawParams.drawParams;
        return params != null && params.mIsHideFollow;
    }

    /**
     * isBlocked becomes true as soon as one FeedItem has a non-null author marked blocked, and
     * becomes false when none has. For example, items A (not blocked) and B (blocked) give true,
     * and an empty list gives false.
     */
    private void checkBlockedItems(List<?> items) {
        items = (List<?>)ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        for (Object object : items) {
            if (ZeusTransformUtils.instanceOf(object, FeedItem.class)
                    && ((FeedItem)ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).getAuthor() != null
                    && ((FeedItem)ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp")).getAuthor().isBlocked()) {
                // 更新 blocked 状态
                isBlocked = true;
                return;
            }
        }
        isBlocked = false;
    }

    /**
     * A null list adds nothing and only rebinds the layout, which is how the block callback
     * switches modes. The adapter is swapped only when it differs, but a new layout manager is set
     * on every call.
     */
    private void bindFeedItems(List<Object> items) {
        items = (List<Object>)ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        if (items != null) {
            feedAdapter.addItems(items);
        }

        if (isBlocked) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            footerStatus.setVisibility(View.GONE);

            // Blocked mode uses gridAdapter, gives each item a full row, and hides the divider and
            // the mix row.
            if (recyclerView.getAdapter() != gridAdapter) {
                recyclerView.setAdapter(gridAdapter);
            }
            recyclerView.setLayoutManager(createGridLayoutManager(3));
            divider.setVisibility(View.GONE);
            mixRecyclerView.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            footerStatus.setVisibility(View.GONE);

            // Normal mode uses feedAdapter with three items per row and shows the divider and the
            // mix row.
            if (recyclerView.getAdapter() != feedAdapter) {
                recyclerView.setAdapter(feedAdapter);
            }
            recyclerView.setLayoutManager(createGridLayoutManager(1));
            divider.setVisibility(View.VISIBLE);
            mixRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu offers privacy settings, block and unblock. Report, dislike, copy link,
            // share and download are turned off below.
            MoreDialog dialog = MoreDialog.create(getHostActivity());
            dialog.setListener(new BaseMoreDialog.MoreDialogListener() {
                @Override
                public void onItemClick(String type) {
                    switch (type) {
                        case "privacy_setting":
                            // 隐私设置入口
                            DPPrivacySettingActivity.start(source, sourceExtra);
                            break;
                        case "block":
                            // Blocking goes through a confirmation dialog. Only the confirm button
                            // sends the request, which pairs false with BlockCallback(true).
                            // Unblock pairs true with BlockCallback(false).
                            if (author != null) {
                                BlockAuthorDialog dialog = BlockAuthorDialog.create(ZeusTransformUtils.getContext(v, "com.byted.dpsdksp"), author, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserBlockApi.requestUserBlock(author.getUserId(), false, new BlockCallback(true));
                                    }
                                });
                                dialog.setBlock(true);
                                dialog.show();
                            }
                            break;
                        case "unblock":
                            if (author != null) {
                                BlockAuthorDialog dialog = BlockAuthorDialog.create(ZeusTransformUtils.getContext(v, "com.byted.dpsdksp"), author, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserBlockApi.requestUserBlock(author.getUserId(), true, new BlockCallback(false));
                                    }
                                });
                                dialog.setBlock(false);
                                dialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setShowReport(false);
            dialog.setShowDislike(false);
            dialog.setShowCopyLink(false);
            dialog.setShowShare(false);
            dialog.setShowDownload(false);

            // Block is turned off when the page is already blocked, and unblock is turned off
            // otherwise, so the menu matches the current state.
            if (isBlocked) {
                dialog.setShowBlock(false);
            } else {
                dialog.setShowUnblock(false);
            }

            dialog.show();
        }
    };

    private final View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = ZeusTransformUtils.getContext(v, "com.byted.dpsdksp");
            // Checks run in this order: blocked and not followed (toast and stop), offline
            // handling, and a request already in flight. After that, an unfollow asks for
            // confirmation first, while a follow is applied at once.
            boolean followed = AdUtils.isFollowed(author);
            if (!followed && isBlocked) {
                ToastHelper.show(context, ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_follow_when_author_blocked, "string", "ttdp_follow_when_author_blocked")));
                return;
            }

            // When FollowManager reports that it handled the offline case for this tap, nothing
            // else happens.
            if (FollowManager.getInstance().handleOffline(getHostActivity(), !followed)) {
                return;
            }

            if (FollowManager.getInstance().isRequesting(author.getUserId())) {
                // 请求进行中，不再请求
                return;
            }

            if (followed) {
                // 取消关注
                FollowAuthorDialog dialog = FollowAuthorDialog.create(getHostActivity(), author, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        author.setFollowed(false);
                        refreshFollowState();
                        FollowManager.getInstance().cacheAuthor(author);
                        long groupId = feedItem == null ? 0 : feedItem.getGroupId();
                        FollowManager.getInstance().unfollow(groupId, author.getUserId(), 25, source);
                    }
                });
                dialog.show();

            } else {
                // 添加关注
                author.setFollowed(true);
                refreshFollowState();
                FollowManager.getInstance().cacheAuthor(author);
                long groupId = feedItem == null ? 0 : feedItem.getGroupId();
                FollowManager.getInstance().followWithCallback(groupId, author.getUserId(), 25, source, new FailureCallback() {
                    @Override
                    public void onFailed(int code) {
                        // A code of 0 shows no toast. Any other code shows the follow-failed
                        // message if the activity still exists.
                        if (code != 0) {
                            Activity context = getHostActivity();
                            if (context != null) {
                                ToastHelper.show(context, ZeusTransformUtils.getResources(context, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_follow_failed_tips, "string", "ttdp_follow_failed_tips")));
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Registered in initData and unregistered in onFragmentDestroy. Only CommentEvent instances
     * are handled.
     */
    private final EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, CommentEvent.class)) {
                CommentEvent commentEvent = (CommentEvent)ZeusTransformUtils.preCheckCast(event, CommentEvent.class, "com.byted.dpsdksp");
                // getUserId() must not be null here, since equals is called on it. Events for
                // the feed item's author sync that item. Otherwise the page author is replaced
                // when the event carries one, or its follow flag is set unless the event is marked
                // ignore. The button is redrawn in every case.
                if (feedItem != null && feedItem.getAuthor() != null
                        && commentEvent.getUserId().equals(feedItem.getAuthor().getUserId())) {
                    AdUtils.updateFollow(feedItem, commentEvent);
                } else if (author != null) {
                    if (commentEvent.getAuthor() != null) {
                        // 更新个人主页关注
                        author = commentEvent.getAuthor();
                    } else if (!commentEvent.isIgnore()) {
                        author.setFollowed(!commentEvent.isUnfollow());
                    }
                }
                refreshFollowState();
            }
        }
    };

    /**
     * Carries the direction of the request, true for block and false for unblock, so one class can
     * handle both outcomes.
     */
    private final class BlockCallback implements ResponseCallback {
        private final boolean block;

        private BlockCallback(boolean block) {
            this.block = block;
        }

        @Override
        public void onSuccess(Object data) {
            // The response is cast to UserBlockResponse before it is handled.
            onBlockSuccess((UserBlockResponse)ZeusTransformUtils.preCheckCast(data, UserBlockResponse.class, "com.byted.dpsdksp"));
        }

        @Override
        public void onError(int code, String message, Object data) {
            onBlockFailed(code, message, (UserBlockResponse)ZeusTransformUtils.preCheckCast(data, UserBlockResponse.class, "com.byted.dpsdksp"));
        }

        public void onBlockSuccess(UserBlockResponse response) {
            // The page's blocked state follows the direction of the request that succeeded.
            // Passing a null list makes bindFeedItems switch the layout without adding items.
            isBlocked = block;
            bindFeedItems((List<Object>)ZeusTransformUtils.wrapperContextForParams(null, List.class, "com.byted.dpsdksp"));

            Activity activity = getHostActivity();
            if (activity != null) {
                String msg = block ?
                        ZeusTransformUtils.getResources(activity, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_block_author_success, "string", "ttdp_block_author_success")) :
                        ZeusTransformUtils.getResources(activity, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_unblock_author_success, "string", "ttdp_unblock_author_success"));
                ToastHelper.show(activity, msg);
            }

            // When blocking, the refresh event is not sent now. onUserInvisible runs it once
            // the page is no longer visible. Unblocking clears it, so nothing is sent.
            if (isBlocked) {
                // 拉黑时，页面不可见后发送刷新事件，已关注则取消关注
                pendingRunnable = (Runnable)ZeusTransformUtils.wrapperContextForParams(new Runnable() {
                    @Override
                    public void run() {
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.block = block;
                        refreshEvent.authorId = authorId;
                        refreshEvent.send();
                    }
                }, Runnable.class, "com.byted.dpsdksp");
                // A successful block also clears a follow of this author, locally.
                if (isBlocked && AdUtils.isFollowed(author)) {
                    cancelFollow();
                }
            } else {
                pendingRunnable = (Runnable)ZeusTransformUtils.wrapperContextForParams(null, Runnable.class, "com.byted.dpsdksp");
            }

            // Reports the action under a name that depends on the direction, with the author id
            // attached.
            EventBuilder builder = EventBuilder.create(source, block ? "rt_blacklist" : "rt_cancel_blacklist", sourceExtra, null);
            builder.put("author_id", authorId);
            builder.send();
        }

        /**
         * A failed request only shows a toast chosen by direction, and isBlocked is left
         * unchanged.
         */
        public void onBlockFailed(int code, String msg, UserBlockResponse response) {
            Activity activity = getHostActivity();
            if (activity != null) {
                String msgString = block ?
                        ZeusTransformUtils.getResources(activity, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_block_author_failed, "string", "ttdp_block_author_failed")) :
                        ZeusTransformUtils.getResources(activity, "com.byted.dpsdksp").getString(ZeusTransformUtils.mapRes(R.string.ttdp_unblock_author_failed, "string", "ttdp_unblock_author_failed"));
                ToastHelper.show(activity, msgString);
            }
        }
    }

    /**
     * Changes only local state: it clears the flag, caches the author, removes the user from
     * FollowStateStore and redraws the button. It does not call FollowManager.unfollow.
     */
    private void cancelFollow() {
        if (author == null) {
            return;
        }

        author.setFollowed(false);
        FollowManager.getInstance().cacheAuthor(author);
        FollowStateStore.getInstance().removeFollowing(author.getUserId());
        refreshFollowState();
    }
}

/*
 * Builds a horizontally scrolling card row of video items. The factory wraps its inputs, bindData
 * stores them, and init then inflates the layout, frames the card list with header and footer
 * entries and prepares the activation tracker. Item taps, title taps and swipes past the end of
 * the row all use subListFrom to choose feed items, then startDrawPlay opens DPDrawPlayActivity.
 * While the view is attached, an event-bus listener follows playback, swaps and inserts, keeping
 * cardItems and the adapter's list aligned by index. Both scroll listeners share swipe progress
 * through swipeProgress and broadcast it as ProgressEvents.
 */
package com.bytedance.sdk.dp.proguard.videocard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.host.core.view.DPOverScrollLayout;
import com.bytedance.sdk.dp.host.core.view.dislike.DPDislikeRelativeLayout;
import com.bytedance.sdk.dp.host.core.view.dislike.DislikeDialogManager;
import com.bytedance.sdk.dp.host.core.view.rv.DPHorizontalRecyclerView;
import com.bytedance.sdk.dp.host.core.view.rv.HorizontalScrollListener;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.adapter.BaseItemAdapter;
import com.bytedance.sdk.dp.proguard.decoration.LinearDividerDecoration;
import com.bytedance.sdk.dp.proguard.event.InsertEvent;
import com.bytedance.sdk.dp.proguard.event.ItemSwapEvent;
import com.bytedance.sdk.dp.proguard.event.ProgressEvent;
import com.bytedance.sdk.dp.proguard.event.VideoStateManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.helper.AdUtils;
import com.bytedance.sdk.dp.proguard.model.CardEmptyItem;
import com.bytedance.sdk.dp.proguard.model.CardFooterItem;
import com.bytedance.sdk.dp.proguard.model.CardHeaderItem;
import com.bytedance.sdk.dp.proguard.model.FeedExtraItem;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.tracker.ActivateTracker;
import com.bytedance.sdk.dp.proguard.viewholder.CommonViewHolder;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoCardView extends FrameLayout {
    private AdConfig callback;
    private ActivateTracker crossCardLoader;
    private String sceneCode;
    /**
     * Caller's feed list, read only in subListFrom, which returns null when this list is null or
     * empty.
     */
    private List<Object> sourceItems;
    /**
     * Card entries in adapter order. After addEdgeItems, index 0 is a CardHeaderItem and the last
     * index a CardFooterItem, so an index here is the same position in the adapter. Edits to one
     * list are mirrored in the other at the same index; the CardEmptyItem placeholder is only ever
     * added to the adapter.
     */
    private List<Object> cardItems;
    private VideoCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private DPHorizontalRecyclerView recyclerView;
    private TextView titleView;
    private ImageView dislikeView;
    private RelativeLayout titleLayout;
    private DPOverScrollLayout overScrollLayout;
    private DPWidgetVideoCardParams cardParams;
    /**
     * Index in cardItems of the item last reported playing or last clicked; the playback listener
     * uses it to scroll the row.
     */
    private int currentPosition;
    private int cardStyle;
    /**
     * Latest swipe fraction written by either scroll listener. At the end of a gesture, a value of
     * 0.5 or more opens the player, after which it is reset to 0.
     */
    private float swipeProgress;

    /**
     * Registered only between attach and detach, so playback, swap and insert events reach this
     * card only while it is on screen.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, VideoStateManager.class)) {
                FeedItem playingItem = ((VideoStateManager) ZeusTransformUtils.preCheckCast(event,
                        VideoStateManager.class, "com.byted.dpsdksp")).getItem();
                // If the playing item is not in this card, currentPosition keeps its previous
                // value and the row scrolls back to it.
                if (cardItems.indexOf(playingItem) != -1) {
                    currentPosition = cardItems.indexOf(playingItem);
                }
                if (layoutManager != null) {
                    // Near the end the row jumps to its last entry instead of centring the item.
                    // With 10 entries (header, 8 videos, footer), a playing item at index 8 gives
                    // 8 >= 8, so the position becomes 9 and the end scroll runs after 1000 ms.
                    if (currentPosition >= cardItems.size() - 2) {
                        currentPosition = cardItems.size() - 1;
                        scrollToEndDelayed(1000, 0f);
                    } else {
                        // Otherwise the playing item is placed at the fixed item-offset dimension
                        // from the left edge.
                        layoutManager.scrollToPositionWithOffset(currentPosition,
                                ((int) ZeusTransformUtils.getResources(VideoCardView.this, "com.byted.dpsdksp")
                                        .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_video_card_item_offset,
                                                "dimen", "ttdp_video_card_item_offset"))));
                    }
                }
            } else if (ZeusTransformUtils.instanceOf(event, ItemSwapEvent.class)) {
                replaceItem((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class,
                        "com.byted.dpsdksp"));
            } else if (ZeusTransformUtils.instanceOf(event, InsertEvent.class)) {
                insertItem((InsertEvent) ZeusTransformUtils.preCheckCast(event, InsertEvent.class,
                        "com.byted.dpsdksp"));
            }
        }
    };

    /**
     * Runs only when called with a null view and a non-empty list. It removes the entry at pos
     * from the adapter and from cardItems at the same index, then posts an ItemSwapEvent on the
     * bus so that listeners, including this view's replaceItem while attached, react to the
     * removal.
     */
    private VideoCardAdapter.ItemSelectListener removeListener = new VideoCardAdapter.ItemSelectListener() {
        @Override
        public void onItemSelected(View view, int pos) {
            if (view != null || adapter == null || cardItems == null
                    || cardItems.isEmpty()) {
                return;
            }
            // remove item
            adapter.removeItem(pos);
            cardItems.remove(pos);

            // post an item swap event
            EventBus.getInstance().post(new ItemSwapEvent());
        }
    };

    /**
     * Leaves every field unset. Without a following bindData call the view has no children and no
     * adapter, so callers go through create.
     */
    public VideoCardView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "com.byted.dpsdksp"));
    }

    /**
     * Entry point. It wraps the context and both lists before building the view; the view then
     * keeps and later mutates the cardItems list it is handed, because addEdgeItems adds the
     * header and footer to it.
     */
    @SuppressWarnings("unchecked")
    public static View create(Context context,
                              DPWidgetVideoCardParams cardParams,
                              List<Object> sourceItems,
                              List<Object> cardItems,
                              int cardStyle,
                              AdConfig callback,
                              String sceneCode) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "com.byted.dpsdksp");
        List<Object> wrappedSourceItems = (List<Object>) ZeusTransformUtils.wrapperContextForParams(sourceItems,
                List.class, "com.byted.dpsdksp");
        List<Object> wrappedCardItems = (List<Object>) ZeusTransformUtils.wrapperContextForParams(cardItems,
                List.class, "com.byted.dpsdksp");
        VideoCardView view = new VideoCardView(wrappedContext);
        view.bindData(wrappedSourceItems, wrappedCardItems, cardParams,
                cardStyle, callback, sceneCode);
        return view;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LG.d("onAttachedToWindow");
        EventBus.getInstance().register(eventListener);
        // Fires onDPClientShow on every attach, so a view that is detached and re-attached reports
        // a show again.
        if (cardParams != null && cardParams.mListener != null) {
            cardParams.mListener.onDPClientShow(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LG.d("onDetachedFromWindow");
        EventBus.getInstance().unregister(eventListener);
    }

    /**
     * Order matters. bindViews creates the adapter that addEdgeItems fills, and all three steps
     * read fields set by bindData just before.
     */
    private void init() {
        bindViews();
        addEdgeItems();
        ensureCrossCardLoader();
    }

    /**
     * Inflates the card layout into this view and wires the list, the title and the dislike
     * button. It reads cardParams, callback, cardStyle and sceneCode, so bindData must have set
     * them first.
     */
    private void bindViews() {
        ZeusTransformUtils.inflate(InnerManager.getContext(),
                ZeusTransformUtils.mapRes(R.layout.ttdp_video_card_view, "layout", "ttdp_video_card_view"),
                this, "com.byted.dpsdksp");
        overScrollLayout = (DPOverScrollLayout) ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_scroll_layout, "id", "ttdp_scroll_layout")),
                DPOverScrollLayout.class, "com.byted.dpsdksp");
        recyclerView = (DPHorizontalRecyclerView) ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_video_card_rv, "id", "ttdp_video_card_rv")),
                DPHorizontalRecyclerView.class, "com.byted.dpsdksp");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_video_card_title_tv, "id", "ttdp_video_card_title_tv")),
                TextView.class, "com.byted.dpsdksp");
        dislikeView = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_video_card_dislike, "id", "ttdp_video_card_dislike")),
                ImageView.class, "com.byted.dpsdksp");
        titleLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(
                ZeusTransformUtils.mapRes(R.id.ttdp_video_card_title_layout, "id", "ttdp_video_card_title_layout")),
                RelativeLayout.class, "com.byted.dpsdksp");
        layoutManager = new LinearLayoutManager(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"),
                LinearLayoutManager.HORIZONTAL, false);
        adapter = new VideoCardAdapter(ZeusTransformUtils.getContext(this, "com.byted.dpsdksp"), cardParams,
                callback, removeListener, recyclerView, cardStyle, sceneCode);

        // A null cardParams keeps the title visible.
        if (cardParams != null && cardParams.mIsHideTitle) {
            titleLayout.setVisibility(GONE);
        }

        // The arrow icon is given explicit 16dp bounds, because setCompoundDrawables draws a
        // drawable only at the bounds it already has.
        Drawable drawable = ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getDrawable(ZeusTransformUtils.mapRes(R.drawable.ttdp_more_left, "drawable", "ttdp_more_left"));
        drawable.setBounds(0, 0, ScreenUtils.dp2px(16.0F), ScreenUtils.dp2px(16.0F));
        titleView.setCompoundDrawables(null, null, drawable, null);

        // Spacing between cards is the transparent colour drawn at the divider-width dimension.
        LinearDividerDecoration dividerDecoration = new LinearDividerDecoration(
                LinearLayoutManager.HORIZONTAL);
        dividerDecoration.setDividerColor(ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getColor(ZeusTransformUtils.mapRes(R.color.ttdp_transparent_color, "color",
                        "ttdp_transparent_color")));
        dividerDecoration.setDividerSize((int) ZeusTransformUtils.getResources(this, "com.byted.dpsdksp")
                .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_video_card_item_divider_width, "dimen",
                        "ttdp_video_card_item_divider_width")));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);

        // Style 3 is the only style with a caller-chosen height, given in dp and converted to
        // pixels, for example 200 becomes dp2px(200). Other styles keep the layout's height.
        if (cardStyle == 3 && cardParams.mCardHeight > 0) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) ZeusTransformUtils.preCheckCast(recyclerView.getLayoutParams(),
                            LinearLayout.LayoutParams.class, "com.byted.dpsdksp");
            layoutParams.height = ScreenUtils.dp2px(cardParams.mCardHeight);
            recyclerView.setLayoutParams(layoutParams);
        }

        // Handles pulling the row past its end. Positive orientations are ignored; a pull of a
        // negative amount gives progress |orientation| / dp2px(40), so pulling half of 40dp gives
        // 0.5.
        overScrollLayout.setScrollListener(new DPOverScrollLayout.ScrollListener() {
            @Override
            public void onScroll(int orientation, boolean lastChange) {
                if (orientation > 0) {
                    return;
                }
                int maxOrientation = ScreenUtils.dp2px(40.0F);
                float progress = Math.abs(orientation) /
                        (float) maxOrientation;
                swipeProgress = progress;
                // While the finger moves, the progress is only broadcast. The decision to open the
                // player is made on the final change of the gesture.
                if (!lastChange) {
                    ProgressEvent.obtain().setProgress(progress).send();
                    return;
                }
                // A release at half the 40dp limit or more opens the player with the items from
                // the last video onward, and position 16. The progress indicator is cleared after
                // 1000 ms.
                if (swipeProgress >= 0.5f && lastChange) {
                    startDrawPlay(subListFrom(null), 16);
                    swipeProgress = 0;
                    if (cardParams != null && cardParams.mListener != null) {
                        cardParams.mListener.onDPLSwipeEnter();
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressEvent.obtain().setProgress(0f).send();
                        }
                    }, 1000);
                }
            }
        });

        // Snaps the row to a card when scrolling stops, and turns dragging beyond the last card
        // into the same swipe-to-open gesture.
        recyclerView.addOnScrollListener(new HorizontalScrollListener() {
            @Override
            public void onScrollIdle(boolean leftOuter, int firstVisiblePosition) {
                super.onScrollIdle(leftOuter, firstVisiblePosition);
                // totalPosition is the footer's index. Close to it, the row is pinned to the end
                // so that the footer starts 20dp from the right edge, instead of snapping a card
                // to the offset.
                int totalPosition = layoutManager.getItemCount() - 1;
                if (leftOuter) {
                    // After a leftward settle, a first visible index two before the footer pins to
                    // the end: with 10 entries, totalPosition 9 and first 7 gives 7 + 2 == 9. Any
                    // other index snaps that card back into place with an animation.
                    if (firstVisiblePosition + 2 == totalPosition) {
                        layoutManager.scrollToPositionWithOffset(totalPosition,
                                ScreenUtils.getScreenWidth(InnerManager.getContext()) - ScreenUtils.dp2px(20.0F));
                    } else {
                        animateScrollTo(firstVisiblePosition,
                                (int) ZeusTransformUtils.getResources(VideoCardView.this, "com.byted.dpsdksp")
                                        .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_video_card_item_offset,
                                                "dimen", "ttdp_video_card_item_offset")));
                    }
                } else {
                    // After a rightward settle the next card is snapped in. If that next card is
                    // the footer or the last entry before it, the row is pinned to the end
                    // instead.
                    if (firstVisiblePosition + 1 == totalPosition ||
                            firstVisiblePosition + 1 == totalPosition - 1) {
                        layoutManager.scrollToPositionWithOffset(totalPosition,
                                ScreenUtils.getScreenWidth(InnerManager.getContext()) - ScreenUtils.dp2px(20.0F));
                    } else {
                        animateScrollTo(firstVisiblePosition + 1,
                                (int) ZeusTransformUtils.getResources(VideoCardView.this, "com.byted.dpsdksp")
                                        .getDimension(ZeusTransformUtils.mapRes(R.dimen.ttdp_video_card_item_offset,
                                                "dimen", "ttdp_video_card_item_offset")));
                    }
                }
            }

            @Override
            public void onScrollOffset(int offset, boolean lastChange) {
                super.onScrollOffset(offset, lastChange);
                // Distance the footer has been dragged in from its resting place 20dp inside the
                // right edge. A non-final change divides it by 65dp, so a drag of 32.5dp gives
                // progress 0.5.
                float maxOffset = ScreenUtils.getScreenWidth(ZeusTransformUtils.getContext(VideoCardView.this,
                        "com.byted.dpsdksp")) - offset - ScreenUtils.dp2px(20.0F);
                float progress = 0;
                // On release below the threshold, the row springs back to its resting end position
                // at once with progress 0. The local progress stays 0 on release, so the threshold
                // test below uses the value stored during the drag.
                if (lastChange) {
                    if (swipeProgress < 0.5f) {
                        scrollToEndDelayed(0, 0);
                    }
                } else {
                    progress = maxOffset / ScreenUtils.dp2px(65.0F);
                    swipeProgress = progress;
                    ProgressEvent.obtain().setProgress(progress).send();
                }

                // Same opening path as the overscroll listener, but the row returns to its end
                // position after 1000 ms instead of only clearing the indicator.
                if (swipeProgress >= 0.5f && lastChange) {
                    startDrawPlay(subListFrom(null), 16);
                    swipeProgress = 0;
                    if (cardParams != null && cardParams.mListener != null) {
                        cardParams.mListener.onDPLSwipeEnter();
                    }
                    scrollToEndDelayed(1000, progress);
                }
            }
        });

        adapter.setOnItemListener(new BaseItemAdapter.OnItemListener() {
            @Override
            public void onItemClicked(View view, Object o, CommonViewHolder holder, int pos) {
                // A null holder ignores the tap.
                if (holder == null) {
                    return;
                }
                if (ZeusTransformUtils.instanceOf(o, FeedItem.class)) {
                    FeedItem item = (FeedItem) ZeusTransformUtils.preCheckCast(o, FeedItem.class,
                            "com.byted.dpsdksp");
                    // pos counts the header at adapter index 0, so pos - 1 is the item's index
                    // among the cards, capped at 15; adapter position 20 gives 15. The item list
                    // itself starts at the tapped item.
                    int cardPos = Math.min(pos - 1, 15);
                    startDrawPlay(subListFrom(item), cardPos);
                    currentPosition = cardItems.indexOf(item);
                    if (cardParams != null && cardParams.mListener != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("group_id", item.getGroupId());
                        cardParams.mListener.onDPItemClick(map);
                    }
                } else if (ZeusTransformUtils.instanceOf(o, CardEmptyItem.class)) {
                    // Tapping the empty placeholder opens the player with no item list.
                    startDrawPlay(null, Math.min(pos - 1, 15));
                }
            }

            @Override
            public boolean onItemLongClicked(View view, Object o, CommonViewHolder holder, int pos) {
                return false;
            }
        });

        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDrawPlay(subListFrom(null), 16);
            }
        });

        dislikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dislike menu needs an activity and a dislike listener from the params;
                // without either, the tap does nothing.
                if (cardParams == null || cardParams.mActivity == null ||
                        cardParams.mDislikeListener == null) {
                    return;
                }
                DislikeDialogManager.getInstance().show(cardParams.mActivity, v,
                        new DPDislikeRelativeLayout.OutsideTouchCallback() {
                            @Override
                            public void call() {
                                // When the dislike callback fires, the listener gets the localized
                                // dislike text as the selected reason.
                                cardParams.mDislikeListener.onSelected(ZeusTransformUtils.getResources(
                                        VideoCardView.this, "com.byted.dpsdksp").getString(
                                        ZeusTransformUtils.mapRes(R.string.ttdp_dislike_index_dislike_text,
                                                "string", "ttdp_dislike_index_dislike_text")));
                            }
                        });
            }
        });
    }

    /**
     * With no cards, no header or footer is added and the adapter keeps its current contents.
     * Otherwise the header and footer are added to cardItems itself, so this must run once only.
     */
    private void addEdgeItems() {
        if (cardItems == null || cardItems.isEmpty()) {
            return;
        }
        adapter.clearItems();
        cardItems.add(0, new CardHeaderItem());
        cardItems.add(new CardFooterItem());
        adapter.addItems(cardItems);
    }

    /**
     * Created once per view. The code depends on cardStyle, and any unlisted style uses the same
     * code as style 1.
     */
    private void ensureCrossCardLoader() {
        if (crossCardLoader == null) {
            String code;
            switch (cardStyle) {
                case 1:
                    code = "cross_card_1_4";
                    break;
                case 2:
                    code = "cross_card_2_4";
                    break;
                case 3: {
                    code = "cross_card_custom";
                    break;
                }
                default:
                    code = "cross_card_1_4";
            }
            crossCardLoader = new ActivateTracker(null, sceneCode, code, null);
        }
    }

    /**
     * Chooses which feed items the player receives. It returns null if either list is empty, or if
     * no item is given and the card holds no FeedItem. A null item means the last FeedItem in the
     * card.
     */
    private List<FeedItem> subListFrom(FeedItem item) {
        List<FeedItem> feedItems = new ArrayList<>();
        if (cardItems == null || cardItems.isEmpty()) {
            return null;
        }
        if (sourceItems == null || sourceItems.isEmpty()) {
            return null;
        }
        if (item == null) {
            for (Object itemObj : cardItems) {
                if (ZeusTransformUtils.instanceOf(itemObj, FeedItem.class)) {
                    feedItems.add((FeedItem) ZeusTransformUtils.preCheckCast(itemObj, FeedItem.class,
                            "com.byted.dpsdksp"));
                }
            }
            if (feedItems.isEmpty()) {
                return null;
            }
            item = (FeedItem) ZeusTransformUtils.preCheckCast(feedItems.get(feedItems.size() - 1),
                    FeedItem.class, "com.byted.dpsdksp");
        }
        // In single mode the player receives only the chosen item.
        if (AdUtils.isSingleMode(3)) {
            List<FeedItem> singleItem = new ArrayList<>();
            singleItem.add(item);
            return singleItem;
        } else {
            List<FeedItem> subItems = new ArrayList<>();
            // Otherwise it keeps each FeedItem in card order, leaving out ads unless ads are
            // enabled, and returns the run from the chosen item to the end. With videos A, B, C
            // and item B, the result is B, C.
            for (Object obj : cardItems) {
                if (ZeusTransformUtils.instanceOf(obj, FeedItem.class)) {
                    if (AdUtils.isAdEnabled(3)) {
                        subItems.add((FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class,
                                "com.byted.dpsdksp"));
                    } else {
                        if (!((FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class,
                                "com.byted.dpsdksp")).isAd()) {
                            subItems.add((FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class,
                                    "com.byted.dpsdksp"));
                        }
                    }
                }
            }
            return subItems.subList(subItems.indexOf(item), subItems.size());
        }
    }

    @SuppressWarnings("unchecked")
    private void startDrawPlay(List<FeedItem> items, int pos) {
        List<FeedItem> feedItems = (List<FeedItem>) ZeusTransformUtils.wrapperContextForParams(items, List.class,
                "com.byted.dpsdksp");
        crossCardLoader.reportActivate(cardParams.mScene);
        DPDrawPlayActivity.start(feedItems,
                cardParams.mVideoCardInnerAdCodeId,
                cardParams.mVideoCardInnerNativeAdCodeId,
                pos,
                cardParams.mScene,
                cardParams.mListener,
                cardParams.mAdListener,
                cardParams.mReportTopPadding, cardStyle,
                cardParams.mDisableLuckView);
        CardEventReporter.reportClick("video_short_card",
                cardParams.mComponentPosition,
                cardParams.mScene, (feedItems == null || feedItems.isEmpty()) ? null
                        : (FeedItem) ZeusTransformUtils.preCheckCast(feedItems.get(0), FeedItem.class,
                        "com.byted.dpsdksp"), null);
    }

    @SuppressWarnings("unchecked")
    private void bindData(List<Object> sourceItems, List<Object> cardItems,
                          DPWidgetVideoCardParams cardParams, int cardStyle, AdConfig callback,
                          String sceneCode) {
        // Both lists are stored as wrapped, and cardItems is then changed in place by addEdgeItems
        // during init.
        this.sourceItems = (List<Object>) ZeusTransformUtils.wrapperContextForParams(sourceItems, List.class,
                "com.byted.dpsdksp");
        this.cardItems = (List<Object>) ZeusTransformUtils.wrapperContextForParams(cardItems, List.class,
                "com.byted.dpsdksp");
        this.callback = callback;
        this.cardParams = cardParams;
        this.cardStyle = cardStyle;
        this.sceneCode = sceneCode;
        init();
    }

    /**
     * Animates the card at pos from its current screen x to offset over 200 ms at a constant rate.
     * Each frame re-applies scrollToPositionWithOffset. It does nothing if that card is not
     * currently laid out.
     */
    private void animateScrollTo(final int pos, final int offset) {
        if (layoutManager == null) {
            return;
        }
        View view = layoutManager.findViewByPosition(pos);
        if (view == null) {
            return;
        }
        int[] posArray = new int[2];
        view.getLocationOnScreen(posArray);
        ValueAnimator animator = ValueAnimator.ofInt(posArray[0], offset);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(), Integer.class,
                        "com.byted.dpsdksp");
                layoutManager.scrollToPositionWithOffset(pos, value);
            }
        });
        animator.start();
    }

    /**
     * After delay ms, broadcasts progress and places the last entry so that it starts 20dp from
     * the right edge of the screen, the row's resting end position.
     */
    private void scrollToEndDelayed(long delay, final float progress) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressEvent.obtain().setProgress(progress).send();
                layoutManager.scrollToPositionWithOffset(layoutManager.getItemCount() - 1,
                        ScreenUtils.getScreenWidth(InnerManager.getContext()) - ScreenUtils.dp2px(20.0F));
            }
        }, delay);
    }

    /**
     * A swap with no old item only adds the empty placeholder at index 1, just after the header,
     * once no video or extra entries remain.
     */
    private void replaceItem(ItemSwapEvent event) {
        FeedItem item = event.getOldItem();
        FeedItem newItem = event.getNewItem();
        if (item == null) {
            if (hasNoVideos()) {
                adapter.insert(1, new CardEmptyItem());
            }
            return;
        }
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        int pos = -1;
        List<Object> items = adapter.getItems();
        // Finds the first FeedItem in the adapter whose group id equals, by ==, that of the old
        // item. If none is found, nothing changes.
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if (ZeusTransformUtils.instanceOf(obj, FeedItem.class) &&
                    ((FeedItem) ZeusTransformUtils.preCheckCast(obj, FeedItem.class,
                            "com.byted.dpsdksp")).getGroupId() == item.getGroupId()) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }
        // The entry is removed from both lists at the same index, which relies on cardItems
        // matching the adapter's order.
        adapter.removeItem(pos);
        cardItems.remove(pos);

        // The replacement takes the same index in both lists. Without a replacement, the
        // placeholder is shown if the card is now empty of videos.
        if (newItem != null) {
            adapter.insert(pos, newItem);
            cardItems.add(pos, newItem);
        } else {
            if (hasNoVideos()) {
                adapter.insert(1, new CardEmptyItem());
            }
        }
    }

    /**
     * Inserts only into a card with no video or extra entries; in any other card the event is
     * ignored. The item goes to index 1, just after the header, replacing the placeholder if one
     * is there. Reading index 1 assumes the header and footer are present.
     */
    private void insertItem(InsertEvent event) {
        FeedItem feedItem = event.getItem();
        if (feedItem == null) {
            return;
        }
        if (hasNoVideos()) {
            if (ZeusTransformUtils.instanceOf(adapter.getItems().get(1), CardEmptyItem.class)) {
                adapter.removeItem(1);
            }
            adapter.insert(1, feedItem);
            cardItems.add(1, feedItem);
        }
    }

    /**
     * True when the adapter holds no FeedItem or FeedExtraItem, for example only the header, the
     * footer and a placeholder.
     */
    private boolean hasNoVideos() {
        for (Object obj : adapter.getItems()) {
            if (ZeusTransformUtils.instanceOf(obj, FeedItem.class) ||
                    ZeusTransformUtils.instanceOf(obj, FeedExtraItem.class)) {
                return false;
            }
        }
        return true;
    }

}

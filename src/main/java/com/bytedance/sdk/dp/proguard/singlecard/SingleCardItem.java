/*
 * Wraps one feed item as a single-card element: it answers text queries from the item, builds its
 * card view lazily, and reports shows. The constructor registers a bus listener. On an
 * ItemSwapEvent naming the current group id, that listener swaps in the replacement item. On an
 * InsertEvent it takes any non-null item. In both cases it rebinds the card view if one already
 * exists. destroy must be called to release the ad resources keyed by the params and to unregister
 * that listener; until then the bus keeps this element reachable.
 */
package com.bytedance.sdk.dp.proguard.singlecard;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.event.InsertEvent;
import com.bytedance.sdk.dp.proguard.event.ItemSwapEvent;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;

class SingleCardItem extends BaseElement {

    private FeedItem item;
    private DPWidgetVideoSingleCardParams params;
    private String channel;
    private SingleCardView cardView;
    /**
     * 0 selects the video_pop event name in reportShow; the same value is passed to every bind of
     * the card view.
     */
    private int mode = 0;

    public SingleCardItem(int mode, FeedItem item, DPWidgetVideoSingleCardParams params, String channel) {
        this.mode = mode;
        this.item = item;
        this.params = params;
        this.channel = channel;
        // itemListener is a field initializer, so it is already assigned here even though it is
        // declared below the constructor; field initializers run before the constructor body.
        EventBus.getInstance().register(itemListener);
    }

    @Override
    public View getView() {
        // Built once, on the first request, with the item current at that time; later item changes
        // reach it through bind in the listener, not through a new view.
        if (cardView == null) {
            cardView = SingleCardView.create(params, item, mode, channel);
        }
        return cardView;
    }

    @Override
    public String getTitle() {
        if (item == null) {
            return "";
        }
        return item.getTitle();
    }

    @Override
    public String getUserName() {
        if (item == null || item.getAuthor() == null) {
            return "";
        }
        return item.getAuthor().getName();
    }

    @Override
    public int getCommentCount() {
        if (item == null) {
            return 0;
        }
        return item.getCommentCount();
    }

    @Override
    public long getPublishTime() {
        if (item == null) {
            return 0;
        }
        // The 1000L literal makes the product long, so a value of 3,000,000 gives 3,000,000,000,
        // which would overflow an int.
        return item.getPublishTime() * 1000L;
    }

    @Override
    public void reportShow() {
        super.reportShow();
        // Mode 0 reports under video_pop and any other mode under video_single_card; the view's
        // reportClick uses the same split.
        CardEventReporter.reportShow(
                mode == 0 ? "video_pop" : "video_single_card",
                params.mComponentPosition, params.mScene, item, null
        );
    }

    @Override
    public void destroy() {
        if (params != null) {
            // Releases the ad entries keyed by the params hash code; skipped when params is null,
            // since there is then no key.
            AdManager.getInstance().release(((Object)params).hashCode());
        }
        // Without this the bus keeps holding the listener, and through it this element and its
        // view, after destruction.
        EventBus.getInstance().unregister(itemListener);
    }

    private EventListener itemListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, ItemSwapEvent.class)) {

                FeedItem oldItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getOldItem();
                FeedItem newItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getNewItem();
                if (oldItem == null) {
                    return;
                }
                // Only the card showing the old group id swaps: an event with old id 42 replaces
                // an item with group id 42 and leaves a card on 7 untouched. A null current item
                // never matches.
                if (item != null && oldItem.getGroupId() == item.getGroupId()) {

                    // The item is replaced before the view check, so a view built later by getView
                    // shows the new item.
                    item = newItem;
                    if (cardView == null) {
                        return;
                    }
                    if (newItem == null) {
                        // A null replacement rebinds with no item and no channel, so the card
                        // shows its empty view.
                        cardView.bind(mode, null, params, null);
                    } else {
                        // The channel passed on rebind is the new item's category, not the channel
                        // given to the constructor.
                        cardView.bind(mode, item, params, item.getCategory());
                    }
                }
            } else if (ZeusTransformUtils.instanceOf(event, InsertEvent.class)) {
                FeedItem newItem = ((InsertEvent) ZeusTransformUtils.preCheckCast(event, InsertEvent.class, "com.byted.dpsdksp")).getItem();
                // Unlike the swap case there is no group id match, so any non-null inserted item
                // replaces this card's item.
                if (newItem != null) {
                    item = newItem;
                    if (cardView == null) {
                        return;
                    }
                    cardView.bind(mode, item, params, item.getCategory());
                }
            }
        }
    };

}

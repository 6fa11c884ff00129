/*
 * Wraps one feed item as a banner element. It hands out native data for API use, builds the banner
 * view lazily, reports shows and releases ad resources. The constructor registers a listener on
 * the shared event bus, so destroy must run to unregister it. Through that listener, a swap event
 * whose old item has the held item's group id replaces the held item. An insert event replaces it
 * whenever the inserted item is non-null. Either case rebinds the view once it exists.
 */
package com.bytedance.sdk.dp.proguard.banner;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;
import com.bytedance.sdk.dp.proguard.event.InsertEvent;
import com.bytedance.sdk.dp.proguard.event.ItemSwapEvent;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;

import java.util.ArrayList;
import java.util.List;

class BannerCard extends BaseElement {

    private FeedItem data;
    private DPWidgetBannerParams params;
    private String category;
    private BannerView presenter;

    public BannerCard(FeedItem item, DPWidgetBannerParams params, String category) {
        this.data = item;
        this.params = params;
        this.category = category;
        EventBus.getInstance().register(dataListener);
    }

    /**
     * Returns a new list on each call, with one entry, or an empty list when no item is held.
     */
    @Override
    public List<IDPNativeData> getApiDatas() {
        List<IDPNativeData> list = new ArrayList<>();
        if (data != null) {
            list.add(new BannerNativeData(data, category, params));
        }
        return list;
    }

    public View getView() {
        // The view is built once from the item held at that moment. Later item changes reach it
        // only through bind calls made by the event listener.
        if (presenter == null) {
            presenter = BannerView.create(params, data, category);
        }
        return presenter;
    }

    @Override
    public String getTitle() {
        if (data == null) {
            return "";
        }
        return data.getTitle();
    }

    @Override
    public String getUserName() {
        if (data == null || data.getAuthor() == null) {
            return "";
        }
        return data.getAuthor().getName();
    }

    @Override
    public int getCommentCount() {
        if (data == null) {
            return 0;
        }
        return data.getCommentCount();
    }

    @Override
    public long getPublishTime() {
        if (data == null) {
            return 0;
        }
        // The item's publish time is multiplied by 1000, so a stored value of 120 is returned as
        // 120000.
        return data.getPublishTime() * 1000L;
    }

    @Override
    public void destroy() {
        if (params != null) {
            // Releases ad resources keyed by the params object's hash code.
            AdManager.getInstance().release(params.hashCode());
        }
        EventBus.getInstance().unregister(dataListener);
    }

    @Override
    public void reportShow() {
        super.reportShow();
        CardEventReporter.reportShow("video_banner", params.mComponentPosition, params.mScene, data, null);
    }

    private EventListener dataListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (ZeusTransformUtils.instanceOf(event, ItemSwapEvent.class)) {
                FeedItem oldItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getOldItem();
                FeedItem curItem = ((ItemSwapEvent) ZeusTransformUtils.preCheckCast(event, ItemSwapEvent.class, "com.byted.dpsdksp")).getNewItem();
                if (oldItem == null) {
                    return;
                }
                // Matching is by group id, not object identity. A swap to a null item stores null
                // and clears the view by binding null item, params and source.
                if (data != null && oldItem.getGroupId() == data.getGroupId()) {
                    data = curItem;
                    if (presenter == null) {
                        return;
                    }
                    if (curItem == null) {
                        presenter.bind(null, params, null);
                    } else {
                        presenter.bind(data, params, data.getSource());
                    }
                }
            } else if (ZeusTransformUtils.instanceOf(event, InsertEvent.class)) {
                FeedItem item = ((InsertEvent) ZeusTransformUtils.preCheckCast(event, InsertEvent.class, "com.byted.dpsdksp")).getItem();
                // Insert events carry no target id, so any non-null inserted item replaces this
                // card's item.
                if (item != null) {
                    data = item;
                    if (presenter != null) {
                        presenter.bind(data, params, data.getSource());
                    }
                }
            }
        }
    };
}

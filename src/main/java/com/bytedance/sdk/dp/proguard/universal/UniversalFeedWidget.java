/*
 * A widget with no view that exposes fetched feed items as native data objects. start builds a
 * UniversalPresenter, links it to this widget and its params, and begins a load. On success the
 * presenter stores the valid items through setItems and passes this widget to the callback, after
 * which getApiDatas wraps each item for the host. reportShow and destroy use the same params for
 * show events and ad release.
 */
package com.bytedance.sdk.dp.proguard.universal;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPComponentPosition;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseWidget;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class UniversalFeedWidget extends BaseWidget {

    private UniversalPresenter presenter;
    private String source;
    private DPWidgetUniversalParams params;
    private List<FeedItem> items;
    /**
     * Wrapped at construction and passed to the first load in start.
     */
    private IDPWidgetFactory.Callback callback;

    public UniversalFeedWidget(String source, DPWidgetUniversalParams params, IDPWidgetFactory.Callback callback) {
        this.callback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        this.source = source;
        this.params = params;
    }

    public void start() {
        // A new presenter is created on each start. refresh uses this field, so start must have
        // run before refresh.
        presenter = new UniversalPresenter();
        presenter.setFeed(this);
        presenter.setParams(params);
        presenter.load(callback);
    }

    public View getView() {
        // no view; data is delivered through getApiDatas()
        return null;
    }

    public void setItems(List<FeedItem> items) {
        this.items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
    }

    @Override
    public List<IDPNativeData> getApiDatas() {
        // Builds new UniversalNativeData objects on every call. Before any items arrive it returns
        // an empty list rather than null.
        List<IDPNativeData> list = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                list.add(new UniversalNativeData((FeedItem) ZeusTransformUtils.preCheckCast(item, FeedItem.class, "com.byted.dpsdksp"), source, params));
            }
        }
        return list;
    }

    @Override
    public void refresh() {
        super.refresh();
        presenter.load(null);
    }


    @Override
    public void reportShow() {
        super.reportShow();
        DPComponentPosition position = params.mComponentPosition;
        String scene = params.mScene;
        FeedItem item = null;
        // Only the first item is reported; with no items, the show event is sent with a null item.
        if (items != null && !items.isEmpty()) {
            item = (FeedItem) ZeusTransformUtils.preCheckCast(items.get(0), FeedItem.class, "com.byted.dpsdksp");
        }
        CardEventReporter.reportShow("video_universal_interface", position, scene, item, null);
    }

    @Override
    public void destroy() {
        if (params != null) {
            // Release is keyed by the params object's hash code; with null params nothing is
            // released.
            AdManager.getInstance().release(params.hashCode());
        }
    }
}

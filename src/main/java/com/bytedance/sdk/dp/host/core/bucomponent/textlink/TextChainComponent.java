/*
 * Drives the text-link widget. start creates a TextChainLoader that knows this component and its
 * params, then asks it to load with the stored callback. setItems stores a new item list and
 * rebinds the view if one exists. getView builds the view lazily from the items held at that
 * moment. getApiDatas exposes each item as a TextChainItemComponent. refresh reuses the loader
 * from start, so start must run before refresh.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import android.view.View;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.IDPNativeData;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本链接 Component
 */
public class TextChainComponent extends BaseElement {

    private String scene;
    private DPWidgetTextChainParams params;
    /**
     * The callback is wrapped in the constructor and kept until start hands it to the loader.
     */
    private IDPWidgetFactory.Callback callback;
    private TextChainLoader loader;
    private List<FeedItem> items;
    private DPTextChainView chainView;

    public TextChainComponent(String scene, DPWidgetTextChainParams params,
            IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback cb = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        this.scene = scene;
        this.params = params;
        this.callback = cb;
    }

    public void start() {
        // Each call to start creates a new loader and replaces the previous one.
        loader = new TextChainLoader();
        loader.setComponent(this);
        loader.setParams(this.params);
        loader.load(this.callback);
    }

    public void setItems(List<FeedItem> items) {
        this.items = (List) ZeusTransformUtils.wrapperContextForParams(items, List.class, "com.byted.dpsdksp");
        // Before getView has run there is no view, so the items are only stored and getView picks
        // them up later.
        if (this.chainView != null) {
            chainView.bind(this.items, params, scene);
        }
    }

    public View getView() {
        // The view is created once; later item lists reach it only through setItems.
        if (this.chainView == null) {
            this.chainView = DPTextChainView.create(this.params, this.items, scene);
        }
        return this.chainView;
    }

    @Override
    public List<IDPNativeData> getApiDatas() {
        List<IDPNativeData> list = new ArrayList<>();
        // With null items the result is an empty list. Otherwise there is one entry per item, and
        // all entries share this component's scene and params.
        if (items != null) {
            for (Object object : items) {
                FeedItem data = (FeedItem) ZeusTransformUtils.preCheckCast(object, FeedItem.class, "com.byted.dpsdksp");
                list.add(new TextChainItemComponent(data, scene, params));
            }
        }
        return list;
    }

    @Override
    public void refresh() {
        super.refresh();
        // This loads with a null callback, unlike start, which passes the caller's callback. The
        // call throws if start has not created the loader yet.
        loader.load((IDPWidgetFactory.Callback) null);
    }

    @Override
    public void reportShow() {
        super.reportShow();
        // The first item is reported as the shown feed, or null when there are no items yet.
        CardEventReporter.reportShow("video_text_chain",
                params.mComponentPosition,
                params.mScene,
                items == null || items.isEmpty() ? null
                        : (FeedItem) ZeusTransformUtils.preCheckCast(items.get(0), FeedItem.class, "com.byted.dpsdksp"),
                null);
    }

    @Override
    public void destroy() {
        // When params is null, nothing is released.
        if (params != null) {
            AdManager.getInstance().release(this.params.hashCode());
        }
    }
}

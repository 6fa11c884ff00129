/*
 * Wraps the bubble view as a BaseElement. It keeps the scene and params given at construction,
 * builds the view lazily, and reports a show event under the "video_bubble" card name. On destroy
 * it releases the AdManager entries keyed by the params' hash code.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.bubble;

import android.view.View;

import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.host.core.base.BaseElement;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;

/**
 * 入口气泡视图
 */
public class BubbleComponent extends BaseElement {

    private DPWidgetBubbleParams params;
    private DPBubbleView bubbleView;
    private String scene;

    public BubbleComponent(String scene, DPWidgetBubbleParams params) {
        this.scene = scene;
        this.params = params;
    }

    public View getView() {
        // The view is created on the first call only and reused afterwards, so it is bound to the
        // params exactly once.
        if (bubbleView == null) {
            bubbleView = DPBubbleView.create(params, scene);
        }
        return bubbleView;
    }

    @Override
    public void reportShow() {
        super.reportShow();
        CardEventReporter.reportShow("video_bubble",
                params.mComponentPosition,
                params.mScene, null, null);
    }

    @Override
    public void destroy() {
        // When params is null, nothing is released.
        if (params != null) {
            AdManager.getInstance().release(params.hashCode());
        }
    }
}

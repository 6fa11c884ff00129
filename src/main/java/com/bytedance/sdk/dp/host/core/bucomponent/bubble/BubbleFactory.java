/*
 * Delivers a ready bubble element to the caller. loadBubble wraps the callback and then calls
 * onSuccess right away with a new BubbleComponent for the fixed scene "open_sv_daoliu_card".
 * Nothing is loaded first, and if the wrapped callback is null nothing is delivered.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.bubble;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBubbleParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;

/**
 * 入口气泡 Factory
 */
public class BubbleFactory {

    /**
     * Instances come only from create().
     */
    private BubbleFactory() {
    }

    public static BubbleFactory create() {
        return new BubbleFactory();
    }

    public void loadBubble(DPWidgetBubbleParams params, IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback cb = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        if (cb != null) {
            cb.onSuccess(new BubbleComponent("open_sv_daoliu_card", params));
        }
    }
}

/*
 * Creates a text-link component for the fixed scene "open_sv_daoliu_card" and starts its loading.
 * Unlike the bubble factory, it never calls the callback itself; it passes the wrapped callback
 * into the component, and start hands it to the loader. The component is neither returned nor kept
 * here.
 */
package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;

/**
 * 文本链接 Factory
 */
public class TextChainFactory {

    private TextChainFactory() {
    }

    public static TextChainFactory create() {
        return new TextChainFactory();
    }

    public void loadComponent(DPWidgetTextChainParams params, IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback cb = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback,
                IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        TextChainComponent component = new TextChainComponent("open_sv_daoliu_card", params, cb);
        component.start();
    }
}

/*
 * Entry point that builds a UniversalFeedWidget for the given params and starts its load. The
 * launcher keeps no reference to the widget; it reaches the caller through the callback when the
 * request succeeds.
 */
package com.bytedance.sdk.dp.proguard.universal;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetUniversalParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;

public class UniversalLauncher {

    /**
     * Instances come only from newInstance.
     */
    private UniversalLauncher() {
    }

    public static UniversalLauncher newInstance() {
        return new UniversalLauncher();
    }

    public void show(DPWidgetUniversalParams params, IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback wrappedCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        // This source string equals the category UniversalPresenter uses for its request.
        UniversalFeedWidget feedWidget = new UniversalFeedWidget("open_sv_daoliu_card", params, wrappedCallback);
        feedWidget.start();
    }
}

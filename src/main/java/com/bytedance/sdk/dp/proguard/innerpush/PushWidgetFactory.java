/*
 * Starts inner-push loading. Each requestPush wraps the callback, creates a fresh PushPresenter,
 * binds it to the parameters and a fixed widget name, and asks it to load and answer through the
 * callback.
 */
package com.bytedance.sdk.dp.proguard.innerpush;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetInnerPushParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;

public class PushWidgetFactory {

    /**
     * Instances come only from create.
     */
    private PushWidgetFactory() {
    }

    public static PushWidgetFactory create() {
        return new PushWidgetFactory();
    }

    public void requestPush(DPWidgetInnerPushParams params, IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback callbackCopy = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        PushPresenter presenter = new PushPresenter();
        String widgetName = "open_sv_daoliu_card";
        presenter.bind(params, widgetName);
        presenter.loadPush(callbackCopy);
    }

}

/*
 * Entry point for loading one banner card. Each call builds a new presenter, sets its scene to
 * "open_sv_daoliu_card" and starts the load with the caller's wrapped callback.
 */
package com.bytedance.sdk.dp.proguard.banner;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetBannerParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;

public class BannerPresenterFactory {

    /**
     * Private, so instances come only from create, which returns a new factory on every call.
     */
    private BannerPresenterFactory() {
    }

    public static BannerPresenterFactory create() {
        return new BannerPresenterFactory();
    }

    public void loadCard(DPWidgetBannerParams params, IDPWidgetFactory.Callback callback) {
        IDPWidgetFactory.Callback wrappedCallback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        BannerPresenter presenter = new BannerPresenter();
        presenter.setParams(params, "open_sv_daoliu_card");
        presenter.load(wrappedCallback);
    }
}

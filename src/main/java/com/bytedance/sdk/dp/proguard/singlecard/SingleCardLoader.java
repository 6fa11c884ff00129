/*
 * Resolves the reporting scene for a single-card request and hands the params, mode and scene to a
 * new VideoSingleCardPresenter, which loads the card and answers through the callback.
 */
package com.bytedance.sdk.dp.proguard.singlecard;

import android.text.TextUtils;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;

public class SingleCardLoader {
    private String scene;

    private SingleCardLoader() {
    }

    public static SingleCardLoader create() {
        return new SingleCardLoader();
    }

    public void loadCard(DPWidgetVideoSingleCardParams cardParams, IDPWidgetFactory.Callback callback, int mode) {
        callback = (IDPWidgetFactory.Callback) ZeusTransformUtils.wrapperContextForParams(callback, IDPWidgetFactory.Callback.class, "com.byted.dpsdksp");
        // Null params are looked up as an empty scene, and an empty result falls back to
        // open_sv_daoliu_card.
        scene = SceneUtils.getCategory(cardParams == null ? "" : cardParams.mScene);
        if (TextUtils.isEmpty(scene)) {
            scene = "open_sv_daoliu_card";
        }
        VideoSingleCardPresenter presenter = new VideoSingleCardPresenter();
        presenter.setCardParams(mode, cardParams, scene);
        presenter.loadCard(callback);
    }
}

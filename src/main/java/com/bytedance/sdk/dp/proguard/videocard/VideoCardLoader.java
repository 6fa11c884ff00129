package com.bytedance.sdk.dp.proguard.videocard;

import android.text.TextUtils;

import com.bytedance.sdk.dp.DPWidgetVideoCardParams;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.dp.proguard.ad.AdConfig;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.helper.SceneUtils;

/**
 * Loads video cards for the widget factory, in three styles (1 large, 2 small, 3 custom height).
 * Each load makes its own presenter for the category the settings give the host scene (else
 * {@value #DEFAULT_CATEGORY}), with the card's ad slot (the params' video card ad code id, a feed
 * ad registered for the params and loaded ahead) so ads can take their places between the videos.
 */
public class VideoCardLoader {

    static final String DEFAULT_CATEGORY = "open_sv_daoliu_card";
    /** The ad style of the card's ads: the base feed ad. */
    static final int AD_STYLE = 2;

    private static final VideoCardLoader INSTANCE = new VideoCardLoader();

    public static VideoCardLoader getInstance() {
        return INSTANCE;
    }

    private VideoCardLoader() {
    }

    public void load(DPWidgetVideoCardParams params, IDPWidgetFactory.Callback callback, int cardStyle) {
        String category = SceneUtils.getCategory(params.mScene);
        if (TextUtils.isEmpty(category)) {
            category = DEFAULT_CATEGORY;
        }
        AdConfig adConfig = AdConfig.create(params.mScene).setCodeId(params.mVideoCardAdCodeId)
                .setCategory(category).setWidgetHash(params.hashCode());
        AdManager.getInstance().register(AD_STYLE, adConfig, params.mAdListener);
        AdManager.getInstance().preload(adConfig, 0);
        VideoCardPresenter presenter = new VideoCardPresenter();
        presenter.setParams(params);
        presenter.setAdData(adConfig, adConfig);
        presenter.setScene(category);
        presenter.loadCards(callback, cardStyle);
    }
}

package com.bytedance.sdk.dp.host.core.bucomponent.textlink;

import com.bytedance.sdk.dp.DPWidgetTextChainParams;
import com.bytedance.sdk.dp.host.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.proguard.config.InnerConfig;
import com.bytedance.sdk.dp.proguard.report.CardEventReporter;
import com.bytedance.sdk.dp.proguard.model.ApiData;
import com.bytedance.sdk.dp.proguard.nativedata.BaseItem;
import com.bytedance.sdk.dp.proguard.track.ClickTracker;

/**
 * 文本链接 item component
 */
public class TextChainItemComponent extends BaseItem {

    private DPWidgetTextChainParams params;
    private final ClickTracker reporter;

    /**
     * reporter reads this.scene, so it must be built after super() has set it.
     */
    public TextChainItemComponent(ApiData data, String scene,
            DPWidgetTextChainParams params) {
        super(data, scene);
        this.params = params;
        this.reporter = new ClickTracker(null,
                this.scene, "textlink", null);
    }

    @Override
    public void enterDetail() {
        // Without data, nothing is opened, logged or reported.
        if (data == null) {
            return;
        }
        // Same open, log and report sequence as a click on DPTextChainView, but for this item's
        // data.
        DPDrawPlayActivity.openDrawPlayWithItem(data, InnerConfig.getInstance().getDrawPlayConfig(),
                InnerConfig.getInstance().getDrawPlayOptions(),
                params.mScene, params.mListener, params.mAdListener);
        CardEventReporter.reportClick("video_text_chain",
                params.mComponentPosition,
                params.mScene, data, null);
        reporter.reportClick(params.mScene);
    }
}

package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.userprofile.UserHomeFragment;
import com.bytedance.sdk.dp.utils.InnerManager;

import java.util.Map;

/**
 * The user's home page (liked videos and followed authors) opened from the draw feed's "me" item:
 * the page takes the draw feed's scene, listener and luck-view setting, and its "watch videos"
 * entries go back to the feed.
 */
public class DPHomePageActivity extends BaseActivity {

    // Handed over from start() to the new activity instance.
    private static Map<String, Object> pendingCommonParams;
    private static DPWidgetDrawParams pendingDrawParams;

    public static void start(Map<String, Object> commonParams, DPWidgetDrawParams drawParams) {
        pendingCommonParams = commonParams;
        pendingDrawParams = drawParams;
        Intent intent = new Intent(InnerManager.getContext(), DPHomePageActivity.class);
        // Started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }

    @Override
    public void setupWindow(Window window) {
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_act_home_page, "layout", "ttdp_act_home_page");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> commonParams = pendingCommonParams;
        DPWidgetDrawParams drawParams = pendingDrawParams;
        pendingCommonParams = null;
        pendingDrawParams = null;
        DPWidgetUserProfileParam params = DPWidgetUserProfileParam.get();
        if (drawParams != null) {
            params.scene(drawParams.mScene).listener(drawParams.mListener).setDisableLuckView(drawParams.mDisableLuckView);
        }
        UserHomeFragment page = new UserHomeFragment();
        page.setFromPage("fromDrawFragment");
        page.initialize();
        page.initParams(params, commonParams);
        replaceFragment(ZeusTransformUtils.mapRes(R.id.ttdp_home_page_frame, "id", "ttdp_home_page_frame"),
                page.getFragment());
    }
}

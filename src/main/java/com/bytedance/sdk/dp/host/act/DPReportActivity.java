package com.bytedance.sdk.dp.host.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.proguard.dislike.ReportBuilder;
import com.bytedance.sdk.dp.proguard.dislike.ReportFragmentProxy;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.StatusBarUtils;

/**
 * The report page of a video as its own screen: shows a {@link ReportFragmentProxy} with the
 * builder given to {@link #start}; the page finishes the activity when the report is sent or the
 * user goes back.
 */
public class DPReportActivity extends BaseActivity {

    // Handed over from start() to the new activity instance, and kept for it while it is recreated.
    private static ReportBuilder pendingParams;

    public static void start(ReportBuilder params) {
        pendingParams = params;
        Intent intent = new Intent(InnerManager.getContext(), DPReportActivity.class);
        // Started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }

    @Override
    public void setupWindow(Window window) {
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_act_report, "layout", "ttdp_act_report");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(ZeusTransformUtils.mapRes(R.id.ttdp_report_frame, "id", "ttdp_report_frame"),
                ReportFragmentProxy.create(true).setParams(pendingParams).getFragment());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            pendingParams = null;
        }
    }
}

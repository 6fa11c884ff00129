/*
 * Dialog that shows the report link guide layout with a single button that closes it. The activity
 * is wrapped for the "com.byted.dpsdksp" context before it reaches ActivityDialog. Layouts and
 * view ids are looked up through ZeusTransformUtils.mapRes, using the generated R constant
 * together with the resource type and name. Views are found only after setContentView has run in
 * onCreate.
 */
package com.bytedance.sdk.dp.proguard.dislike;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.core.view.dislike.ActivityDialog;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.utils.ScreenUtils;

import java.util.List;

class ReportLinkGuideDialog extends ActivityDialog {

    private TextView knownButton;

    public ReportLinkGuideDialog(Activity activity, int themeResId) {
        // The activity is wrapped before the superclass receives it, so the dialog is built on the
        // wrapped context.
        super((Activity) ZeusTransformUtils.wrapperContextForParams(activity, (Class<Activity>) Activity.class, "com.byted.dpsdksp"), themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapRes resolves the layout by type and name, alongside the R constant, before it is
        // inflated.
        setContentView(ZeusTransformUtils.mapRes(R.layout.ttdp_report_dialog_link_guide, "layout", "ttdp_report_dialog_link_guide"));

        // The button can only be found after setContentView above. preCheckCast runs before the
        // cast to TextView.
        knownButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_report_link_guide_btn_known, "id", "ttdp_report_link_guide_btn_known")), TextView.class, "com.byted.dpsdksp");
        knownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Enlarges the button's tap area by 10dp, converted to pixels for the current screen.
        ScreenUtils.expandTouchArea(knownButton, ScreenUtils.dp2px(10.0F));
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        List<KeyboardShortcutGroup> wrapperList = (List<KeyboardShortcutGroup>) ZeusTransformUtils.wrapperContextForParams(data, List.class, "com.byted.dpsdksp");
        Menu wrapperMenu = (Menu) ZeusTransformUtils.wrapperContextForParams(menu, (Class<Menu>) Menu.class, "com.byted.dpsdksp");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

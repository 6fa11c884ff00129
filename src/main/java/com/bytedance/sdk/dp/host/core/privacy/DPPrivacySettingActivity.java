/*
 * Screen with a single switch for personalized recommendation, backed by the PersonalSetting value
 * where 1 means on. start() opens it with a category and scene that readIntent() stores, and the
 * switch listener reports each change as a click_private_button event carrying them. Turning the
 * switch on saves 1 at once. Turning it off first asks for confirmation in a PrivacyDialog: it
 * saves 0 only on confirm and flips the switch back on cancel.
 */
package com.bytedance.sdk.dp.host.core.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bytedance.pangle.transform.ZeusTransformUtils;
import com.bytedance.sdk.dp.host.act.BaseActivity;
import com.bytedance.sdk.dp.proguard.event.EventBuilder;
import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.utils.InnerManager;
import com.bytedance.sdk.dp.utils.StatusBarUtils;
import com.suke.widget.SwitchButton;

public class DPPrivacySettingActivity extends BaseActivity {

    SwitchButton personalizedSwitch;
    String category;
    String scene;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the start goes through InnerManager.getContext() rather
     * than a calling activity, and Android requires that flag when an activity is started from a
     * non-Activity context.
     */
    public static void start(String category, String scene) {
        Intent intent = new Intent(InnerManager.getContext(), DPPrivacySettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("category", category);
        intent.putExtra("scene", scene);
        ZeusTransformUtils.startActivity(InnerManager.getContext(), intent, "com.byted.dpsdksp");
    }

    @Override
    public void setupWindow(Window window) {
        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    public Object getContentLayout() {
        return ZeusTransformUtils.mapRes(R.layout.ttdp_activity_privacy_setting, "layout", "ttdp_activity_privacy_setting");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initViews();
    }

    /**
     * Missing extras leave category or scene null, and those nulls go straight into the events
     * sent later.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getStringExtra("category");
            scene = intent.getStringExtra("scene");
        }
    }

    private void initViews() {
        DPPrivacySettingActivity activity;
        activity = (DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(DPPrivacySettingActivity.this, DPPrivacySettingActivity.class, "com.byted.dpsdksp");

        personalizedSwitch = (SwitchButton) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_switch_personalized_recommendation, "id", "ttdp_switch_personalized_recommendation")), SwitchButton.class, "com.byted.dpsdksp");

        // Only a stored value of exactly 1 shows the switch checked; 0 or any other value shows it
        // off.
        int selected = PersonalSetting.getInstance().getPersonalRecommend();
        personalizedSwitch.setChecked(selected == 1);
        personalizedSwitch.setShadowEffect(true);
        personalizedSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The open event is sent only on a real change. Re-checking while the stored value
                // is already 1 saves 1 again without a second event, as after a cancelled dialog
                // if that re-check reaches this listener.
                if (isChecked) {
                    if (PersonalSetting.getInstance().getPersonalRecommend() != 1) {
                        EventBuilder.create(((DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(activity, DPPrivacySettingActivity.class, "com.byted.dpsdksp")).category, "click_private_button", ((DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(activity, DPPrivacySettingActivity.class, "com.byted.dpsdksp")).scene, null).put("action_type", "open").send();
                    }
                    PersonalSetting.getInstance().setPersonalRecommend(1);
                } else {
                    // The stored value stays 1 while the dialog is open and drops to 0 only in
                    // onConfirm.
                    PrivacyDialog dialog = new PrivacyDialog(activity, new PrivacyDialog.PrivacyDialogCallback() {
                        @Override
                        public void onConfirm() {
                            PersonalSetting.getInstance().setPersonalRecommend(0);
                            EventBuilder.create(((DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(activity, DPPrivacySettingActivity.class, "com.byted.dpsdksp")).category, "click_private_button", ((DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(activity, DPPrivacySettingActivity.class, "com.byted.dpsdksp")).scene, null).put("action_type", "close").send();
                        }

                        // Back press, outside touch and the cancel button all land here and
                        // restore the switch to checked, matching the value 1 that is still
                        // stored.
                        @Override
                        public void onCancel() {
                            ((DPPrivacySettingActivity) ZeusTransformUtils.wrapperContextForParams(activity, DPPrivacySettingActivity.class, "com.byted.dpsdksp")).personalizedSwitch.setChecked(true);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // The close button only finishes the screen, since each switch change has already saved
        // the setting.
        findViewById(ZeusTransformUtils.mapRes(R.id.ttdp_close, "id", "ttdp_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }
}

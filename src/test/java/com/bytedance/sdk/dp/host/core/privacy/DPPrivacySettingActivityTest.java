package com.bytedance.sdk.dp.host.core.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.bytedance.sdk.dp.proguard.res.R;
import com.bytedance.sdk.dp.proguard.setting.PersonalSetting;
import com.bytedance.sdk.dp.testing.SdkTestEnv;
import com.nativekv.NativeKV;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** The privacy screen's personalised-recommendation switch, the setting behind it and the host's view of it. */
@RunWith(RobolectricTestRunner.class)
public class DPPrivacySettingActivityTest {

    /** DPUpdateImpl's static calls, reached by reflection as the host's shell reaches them. */
    private static Object update(String name, Object... args) throws Exception {
        for (Method m : Class.forName("com.bytedance.sdk.dp.sdk_init.DPUpdateImpl").getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static SwitchButton open() {
        DPPrivacySettingActivity.start("hotsoon_video", "privacy_test");
        DPPrivacySettingActivity activity = Robolectric.buildActivity(DPPrivacySettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        return activity.findViewById(R.id.ttdp_switch_personalized_recommendation);
    }

    @Test
    public void switchKeepsTheSettingAndTurningItOffAsksFirst() throws Exception {
        SdkTestEnv.startHost(SdkTestEnv.config(null, null));
        update("setPersonalRec", true);
        SwitchButton personal = open();
        assertTrue(personal.isChecked());

        // turning it off asks first; cancelling puts the switch back and keeps the setting
        personal.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        assertEquals(true, update("getPersonRec"));
        dialog.findViewById(R.id.ttdp_tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(personal.isChecked());
        assertEquals(1, PersonalSetting.getInstance().getPersonalRecommend());

        // confirming turns it off for the host too
        personal.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ttdp_tv_settle).performClick();
        assertFalse(personal.isChecked());
        assertEquals(false, update("getPersonRec"));

        // turning it on needs no confirmation
        personal.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(true, update("getPersonRec"));

        // the host turns it off: the screen shows that, and the choice outlives the loaded store
        update("setPersonalRec", false);
        assertFalse(open().isChecked());
        NativeKV.initialize(RuntimeEnvironment.getApplication(), NativeKV.getRootDir());
        assertEquals(0, PersonalSetting.getInstance().getPersonalRecommend());
    }
}

package com.bytedance.sdk.dp.proguard.setting;

import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StoreHelper;

/**
 * The user's content settings, kept in the SDK's global store so they outlast the process. The
 * personalised-recommendation choice is 1 (on, the default until the user turns it off) or 0
 * (off); the privacy screen, the host's update calls (through the media service) and the content
 * requests all read and write it here. The same store keeps the colours of the list chrome (the
 * refresh frame and the toasts), each with its default.
 */
public class PersonalSetting {

    private static final String TAG = "PersonalSetting";
    private static final String KEY_PERSONAL_RECOMMEND = "personal_recommend";

    private static final class Holder {
        private static final PersonalSetting INSTANCE = new PersonalSetting();
    }

    public static PersonalSetting getInstance() {
        return Holder.INSTANCE;
    }

    private PersonalSetting() {
    }

    /** 1 when personalised recommendation is on, 0 when the user turned it off. */
    public int getPersonalRecommend() {
        return StoreHelper.getInstance().getGlobalStore().getInt(KEY_PERSONAL_RECOMMEND, 1);
    }

    /** Keeps the choice: 1 turns personalised recommendation on, anything else turns it off. */
    public void setPersonalRecommend(int personalRecommend) {
        int value = personalRecommend == 1 ? 1 : 0;
        StoreHelper.getInstance().getGlobalStore().putInt(KEY_PERSONAL_RECOMMEND, value);
        LG.d(TAG, "personal recommend = " + value);
    }

    /**
     * The colour (a colour string) of the news refresh frame; kept under "theme_color", default red.
     */
    public String getThemeColor() {
        return color("theme_color", "#F04142");
    }

    /** The text colour of the network error toast; kept under "error_toast_text_color". */
    public String getErrorToastTextColor() {
        return color("error_toast_text_color", "#FFFFFF");
    }

    /** The background colour of the network error toast; kept under "error_toast_bg_color". */
    public String getErrorToastBgColor() {
        return color("error_toast_bg_color", "#F04142");
    }

    /** The text colour of the update toasts; kept under "update_toast_text_color". */
    public String getUpdateToastTextColor() {
        return color("update_toast_text_color", "#1A74FF");
    }

    /** The background colour of the update toasts; kept under "update_toast_bg_color". */
    public String getUpdateToastBgColor() {
        return color("update_toast_bg_color", "#E6F3FF");
    }

    private static String color(String key, String def) {
        return StoreHelper.getInstance().getGlobalStore().getString(key, def);
    }
}
